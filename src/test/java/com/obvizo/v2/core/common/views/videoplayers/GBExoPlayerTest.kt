/*
 * Plays the first section's video and drives GBExoPlayer through lifecycle, picture-in-picture,
 * release and resume. It then checks which media source each file extension gets, and that a
 * failed player is replaced only when it had already played.
 */
package com.obvizo.v2.core.common.views.videoplayers

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.*
import com.obvizo.*
import com.obvizo.piraino.R
import com.obvizo.v2.core.common.views.videoplayers.gbexoplayer.GBExoPlayer
import com.obvizo.v2.core.sections.GBSectionActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowActivity

/**
 * Set by PiPShadow each time the activity receives new picture-in-picture params, so the test can
 * send their actions.
 */
private var pipParams: PictureInPictureParams? = null

@Implements(Activity::class) // keeps the PiP params
class PiPShadow : ShadowActivity() {
    @Implementation
    fun setPictureInPictureParams(p: PictureInPictureParams) { pipParams = p }
}

@RunWith(RobolectricTestRunner::class)
class GBExoPlayerTest {
    private val build get() = Robolectric.buildActivity(GBSectionActivity::class.java)
    private fun Activity.player() = findViewById<View>(R.id.video_exo_player).parent as GBExoPlayer
    private fun View.anyShown(vararg ids: Int) = ids.any { findViewById<View>(it).visibility == View.VISIBLE }

    @Before
    fun setUp() = settings { put("tcFormEnabled", false) }

    @Test // own sandbox: GBPiPVideoManager's receiver is in the app of its first use
    @Config(shadows = [PiPShadow::class], instrumentedPackages = ["pip.sandbox"])
    fun playsFirstSectionVideoWithPiP() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val c = build.setup()
        val a = c.get()
        val p = a.player()
        val e = p.getExoPlayer()!!
        val bar = p.findViewById<View>(R.id.exo_progress)
        idleUntil { e.playbackState == Player.STATE_READY }
        // Once ready, the video plays and loops, the progress bar shows and video_progress stays
        // hidden.
        assertTrue(e.playWhenReady && e.repeatMode == Player.REPEAT_MODE_ALL && bar.isShown && !p.anyShown(R.id.video_progress))
        c.pause()
        assertFalse(e.playWhenReady)
        c.resume()
        assertTrue(e.playWhenReady)
        p.getPiPButton().performClick()
        assertTrue(a.isInPictureInPictureMode)
        a.onPictureInPictureModeChanged(true, Configuration())
        c.pause()
        // After the switch into picture-in-picture, the controls stay hidden through the pause.
        assertFalse(bar.isShown)
        repeat(2) { // pause, play
            // The params carry a single action: the first send pauses (it = 0) and the second
            // plays (it = 1).
            pipParams!!.actions.single().actionIntent.send()
            idleUntil { e.playWhenReady == (it == 1) }
        }
        a.onPictureInPictureModeChanged(false, Configuration())
        assertTrue(bar.isShown)
        e.seekTo(3000)
        c.stop()
        // Stopping releases the player, and starting builds a new one that resumes from at least
        // the 3000 ms seek.
        assertNull(p.getExoPlayer())
        c.start()
        val last = p.getExoPlayer()!!
        assertTrue(last.currentPosition >= 3000)
        (p.parent as ViewGroup).removeView(p)
        assertTrue(p.getExoPlayer() == null && last.playbackState == Player.STATE_IDLE)
    }

    @Test
    fun choosesSourceAndRetriesOnlyWhatPlayed() {
        val p = build.create().get().player()
        val players = mapOf("mp4" to "Extractor", "mpd" to "Dash", "m3u8" to "Hls", "ism" to "Ss").map { (ext, type) ->
            p.initializePlayer("asset:///v.$ext", true)
            p.getExoPlayer()!!.also { assertEquals(type + "MediaSource", it.mediaSource!!.javaClass.simpleName) }
        }
        assertTrue(players.dropLast(1).all { it.playbackState == Player.STATE_IDLE }) // each replaced one released
        val e = p.getExoPlayer()!!
        assertNotEquals(Player.REPEAT_MODE_ALL, e.repeatMode)
        assertFalse(p.anyShown(R.id.exo_progress, R.id.exo_position, R.id.exo_duration, R.id.exo_pip_button))
        // The asset does not exist, so loading fails and the player goes idle; since it never
        // played, it is kept.
        idleUntil { e.playbackState == Player.STATE_IDLE } // no such asset
        assertFalse(p.anyShown(R.id.video_progress))
        assertSame(e, p.getExoPlayer())
        p.onPlayerStateChanged(true, Player.STATE_READY)
        p.onPlayerError(ExoPlaybackException(null))
        // A READY with play before the error marks the player as having played, so the idle that
        // follows makes a new one.
        p.onPlayerStateChanged(false, Player.STATE_IDLE)
        val retry = p.getExoPlayer()!!
        assertNotSame(e, retry)
        idleUntil { retry.playbackState == Player.STATE_IDLE }
        // The retry fails the same way but is kept, as it never reached READY itself.
        assertSame(retry, p.getExoPlayer())
        p.initializePlayer("", false)
        // An empty URL gives a player with no media source prepared.
        assertNull(p.getExoPlayer()!!.mediaSource)
    }
}
