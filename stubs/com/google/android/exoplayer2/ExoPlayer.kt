// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock.elapsedRealtime
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import kotlin.concurrent.thread

class ExoPlaybackException(message: String?) : Exception(message)
class PlaybackParameters
class Timeline

interface Player {
    interface EventListener {
        fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}
        fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        fun onPlayerError(error: ExoPlaybackException) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}
        fun onSeekProcessed() {}
    }
    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_ALL = 2
        const val DISCONTINUITY_REASON_PERIOD_TRANSITION = 0
    }
}

object ExoPlayerFactory {
    /**
     * Ignores the context and track selector and builds no renderers, unlike ExoPlayerFactory.
     */
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector?) = SimpleExoPlayer()
}

class SimpleExoPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableSetOf<Player.EventListener>()
    private var generation = 0
    private var positionBase = 0L
    private var playingSince = -1L // elapsedRealtime when playing (READY, playWhenReady) began, else -1
    var playbackState = Player.STATE_IDLE
        private set
    var mediaSource: MediaSource? = null
        private set
    var repeatMode = 0
    var playWhenReady = false
        set(v) {
            if (v != field) { positionBase = currentPosition; field = v; markPlaying(); report() }
        }
    /**
     * Position is wall-clock time since playing began and is never capped by a duration.
     * STATE_ENDED is never reached, so repeatMode changes nothing here.
     */
    val currentPosition get() = if (playingSince < 0) positionBase else positionBase + elapsedRealtime() - playingSince

    fun addListener(listener: Player.EventListener) { listeners += listener }

    fun seekTo(positionMs: Long) { positionBase = positionMs; markPlaying() }

    /**
     * Only opens the source and reads one byte to pick READY or IDLE, while ExoPlayer loads and
     * renders the media.
     */
    fun prepare(mediaSource: MediaSource) {
        this.mediaSource = mediaSource
        val token = ++generation
        moveTo(Player.STATE_BUFFERING)
        post(token) { report() }
        thread(isDaemon = true) {
            val e = try {
                mediaSource.dataSourceFactory.createDataSource().open(mediaSource.uri).use { it.read() }
                null
            } catch (e: Exception) { e }
            post(token) {
                if (e != null) notifyListeners { it.onPlayerError(ExoPlaybackException(e.message ?: "$e")) }
                moveTo(if (e == null) Player.STATE_READY else Player.STATE_IDLE)
                report()
            }
        }
    }

    fun release() { generation++; moveTo(Player.STATE_IDLE); listeners.clear() }

    private fun moveTo(state: Int) { positionBase = currentPosition; playbackState = state; markPlaying() }

    private fun markPlaying() {
        playingSince = if (playbackState == Player.STATE_READY && playWhenReady) elapsedRealtime() else -1
    }

    private fun post(token: Int, f: () -> Unit) = main.post { if (token == generation) f() }

    private fun report() = notifyListeners { it.onPlayerStateChanged(playWhenReady, playbackState) }

    private fun notifyListeners(f: (Player.EventListener) -> Unit) = listeners.toList().forEach { if (it in listeners) f(it) }
}
