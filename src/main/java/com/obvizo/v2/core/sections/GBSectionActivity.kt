/*
 * Chooses its content from the section id extra, falling back to the first section: the profile
 * section gets the account settings container, and any other section gets a GBExoPlayer. The
 * player receives its video URL and live flag on every onStart, and changes in PiP mode are
 * forwarded to GBPiPVideoManager. On a fresh start of the first section, the consent popup is
 * initialised.
 */
package com.obvizo.v2.core.sections

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.ads.core.tcfv2.Tcfv2PopupManager
import com.obvizo.v2.classicV3.core.users.profile.edit.views.EditProfileAccountSettingsContainer
import com.obvizo.v2.core.common.views.videoplayers.GBPiPVideoManager
import com.obvizo.v2.core.common.views.videoplayers.gbexoplayer.GBExoPlayer
import com.obvizo.v2.data.Settings

/** Shows one section: the profile's account settings, or a video. */
class GBSectionActivity : FragmentActivity() {

    companion object {
        const val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"
    }

    private lateinit var mSectionId: String
    private var mPlayer: GBExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: Settings.getFirstSectionId()

        if (mSectionId == Settings.getProfileSectionId()) {
            val container = EditProfileAccountSettingsContainer(this)
            setContentView(container)
            // initUI runs after setContentView, so the container is already attached when it
            // builds its views.
            container.initUI(mSectionId)
        } else {
            val player = GBExoPlayer(this)
            setContentView(player)
            player.getPiPButton().setOnClickListener { enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }
            mPlayer = player
        }

        // Starting the app: the consent form shows when it is due.
        if (savedInstanceState == null && mSectionId == Settings.getFirstSectionId()) {
            Tcfv2PopupManager.initTcfv2Popup(this, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return from the background. mPlayer is null for
        // the profile section, so nothing happens there.
        mPlayer?.initializePlayer(
            Settings.getGbsettingsSectionsVideoUrl(mSectionId), Settings.getGbsettingsSectionsVideoIsLive(mSectionId)
        )
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Observers of GBPiPVideoManager learn of the mode switch here.
        GBPiPVideoManager.setPiPAction(
            if (isInPictureInPictureMode) GBPiPVideoManager.PiPAction.ENTER_VIDEO_PIP else GBPiPVideoManager.PiPAction.EXIT_VIDEO_PIP
        )
    }
}
