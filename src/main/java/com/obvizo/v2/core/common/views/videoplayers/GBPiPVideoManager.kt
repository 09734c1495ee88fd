/*
 * Routes picture-in-picture events to observers through one LiveData of PiPAction. The section
 * activity sets enter and exit. The play or pause button in the PiP window sends a broadcast,
 * which this object's receiver turns back into a PiPAction. setVideoState must be called whenever
 * playback changes so the window shows the opposite action. The receiver is registered once, on
 * the application context, when the object is first used and only where PiP is supported.
 */
package com.obvizo.v2.core.common.views.videoplayers

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.languages.Languages

/** Picture-in-picture state shared by the section screen, the video players and the PiP window's action. */
object GBPiPVideoManager {

    enum class PiPAction { NONE, ENTER_VIDEO_PIP, EXIT_VIDEO_PIP, PLAY_VIDEO_PIP, PAUSE_VIDEO_PIP }

    enum class VideoState { VIDEO_PLAYING, VIDEO_PAUSE }

    private const val ACTION_PIP = "com.obvizo.piraino.PIP_ACTION"

    private val mPiPAction = MutableLiveData(PiPAction.NONE)

    private val mPiPActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra holds an action name written by setVideoState; a missing or unknown name
            // throws.
            setPiPAction(PiPAction.valueOf(intent.getStringExtra(ACTION_PIP)!!))
        }
    }

    init {
        if (isPiPAvailable()) {
            val context = GBApplication.getAppContext()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a receiver must declare whether it is exported. This one is not,
                // and setVideoState addresses its intent to the app's own package.
                context.registerReceiver(mPiPActionReceiver, IntentFilter(ACTION_PIP), Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(mPiPActionReceiver, IntentFilter(ACTION_PIP))
            }
        }
    }

    fun isPiPAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            GBApplication.getAppContext().packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    fun getPiPActionLiveData(): LiveData<PiPAction> = mPiPAction

    fun setPiPAction(action: PiPAction) {
        // Assigning value means this must run on the main thread; the receiver and the activity
        // callbacks both run there.
        mPiPAction.value = action
    }

    /** Gives the PiP window its one action: pause while playing, play while paused. */
    fun setVideoState(state: VideoState) {
        val activity = GBApplication.getForegroundActivity()
        if (!isPiPAvailable() || activity == null) return
        val context = GBApplication.getAppContext()
        val playing = state == VideoState.VIDEO_PLAYING
        val action = if (playing) PiPAction.PAUSE_VIDEO_PIP else PiPAction.PLAY_VIDEO_PIP
        val label = if (playing) Languages.getVideoPiPPause() else Languages.getVideoPiPPlay()
        val icon = Icon.createWithResource(context, if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        val intent = Intent(ACTION_PIP).setPackage(context.packageName).putExtra(ACTION_PIP, action.name)
        // Extras alone do not tell pending intents apart, so each action's ordinal is its request
        // code. Without it, FLAG_IMMUTABLE would return the first pending intent with its old
        // extra.
        val pendingIntent = PendingIntent.getBroadcast(context, action.ordinal, intent, PendingIntent.FLAG_IMMUTABLE)
        activity.setPictureInPictureParams(
            PictureInPictureParams.Builder().setActions(listOf(RemoteAction(icon, label, label, pendingIntent))).build()
        )
    }
}
