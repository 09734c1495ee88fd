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
    fun newSimpleInstance(context: Context, trackSelector: TrackSelector?) = SimpleExoPlayer()
}

class SimpleExoPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableSetOf<Player.EventListener>()
    private var gen = 0
    private var base = 0L
    private var since = -1L // elapsedRealtime when playing (READY, playWhenReady) began, else -1
    var playbackState = Player.STATE_IDLE
        private set
    var mediaSource: MediaSource? = null
        private set
    var repeatMode = 0
    var playWhenReady = false
        set(v) {
            if (v != field) { base = currentPosition; field = v; mark(); report() }
        }
    val currentPosition get() = if (since < 0) base else base + elapsedRealtime() - since

    fun addListener(listener: Player.EventListener) { listeners += listener }

    fun seekTo(positionMs: Long) { base = positionMs; mark() }

    fun prepare(mediaSource: MediaSource) {
        this.mediaSource = mediaSource
        val g = ++gen
        to(Player.STATE_BUFFERING)
        post(g) { report() }
        thread(isDaemon = true) {
            val e = try {
                mediaSource.dataSourceFactory.createDataSource().open(mediaSource.uri).use { it.read() }
                null
            } catch (e: Exception) { e }
            post(g) {
                if (e != null) tell { it.onPlayerError(ExoPlaybackException(e.message ?: "$e")) }
                to(if (e == null) Player.STATE_READY else Player.STATE_IDLE)
                report()
            }
        }
    }

    fun release() { gen++; to(Player.STATE_IDLE); listeners.clear() }

    private fun to(state: Int) { base = currentPosition; playbackState = state; mark() }

    private fun mark() {
        since = if (playbackState == Player.STATE_READY && playWhenReady) elapsedRealtime() else -1
    }

    private fun post(g: Int, f: () -> Unit) = main.post { if (g == gen) f() }

    private fun report() = tell { it.onPlayerStateChanged(playWhenReady, playbackState) }

    private fun tell(f: (Player.EventListener) -> Unit) = listeners.toList().forEach { if (it in listeners) f(it) }
}
