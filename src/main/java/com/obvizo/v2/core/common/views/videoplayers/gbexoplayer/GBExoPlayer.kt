/*
 * A RelativeLayout that wraps an ExoPlayer PlayerView, a buffering spinner and a
 * picture-in-picture button, and ties playback to the host activity's lifecycle. initializePlayer
 * builds a fresh player for a URL, picks a media source from the URL's inferred content type, and
 * resumes from the position saved by the last release. Activity pause, resume and stop events, and
 * PiP actions from GBPiPVideoManager's LiveData, switch playWhenReady; stop and detach release the
 * player. Player callbacks drive the spinner and controller, report play or pause to
 * GBPiPVideoManager, and rebuild the player after an error on a stream that had reached the ready
 * state.
 */
package com.obvizo.v2.core.common.views.videoplayers.gbexoplayer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

import com.obvizo.piraino.R
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.videoplayers.GBPiPVideoManager
import com.obvizo.v2.core.common.views.videoplayers.gbvideoview.GBVideoPlayer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class GBExoPlayer : RelativeLayout, Player.EventListener, LifecycleObserver {
    private val TAG = GBVideoPlayer::class.java.simpleName

    private lateinit var mExoPlayerView: PlayerView
    private var mExoPlayer: SimpleExoPlayer? = null
    private var mExoTrackSelector: TrackSelector? = null
    /**
     * Position in ms saved by releaseExoPlayer; -1 means nothing saved yet, and initializePlayer
     * seeks only when it is above 0.
     */
    private var mCurrentPosition: Long = -1
    private lateinit var mProgressBarView : ProgressBar
    private var mIsPlayerLive = false
    /**
     * Set by onPlayerError and cleared on ready or retry; together with mIsStreamPlayable it
     * decides whether the idle state triggers a rebuild.
     */
    private var mErrorState = false
    private var mIsStreamPlayable = false
    private var mPlayerUrl = ""
    /**
     * Written only by the PiP action observer; it stops the activity's pause from pausing playback
     * and keeps the controller hidden in the ready, ended and period transition callbacks.
     */
    private var mIsInPictureInPictureMode = false
    private lateinit var mPipButton: ImageButton
    /**
     * Kept so the LiveData registration in initPiPActionObserver happens once per view, however
     * often initializePlayer runs.
     */
    private var mPiPActionObserver: Observer<GBPiPVideoManager.PiPAction>? = null

    /**
     * Each constructor inflates the same layout into this view and binds the lateinit views, which
     * every other method assumes are set.
     */
    constructor(context: Context): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_exo_player, this, true)

        mExoPlayerView = this.findViewById(R.id.video_exo_player)
        mProgressBarView = this.findViewById(R.id.video_progress)
        mPipButton = this.findViewById<ImageButton>(R.id.exo_pip_button)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_exo_player, this, true)

        mExoPlayerView = this.findViewById(R.id.video_exo_player)
        mProgressBarView = this.findViewById(R.id.video_progress)
        mPipButton = this.findViewById<ImageButton>(R.id.exo_pip_button)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.gb_exo_player, this, true)

        mExoPlayerView = this.findViewById(R.id.video_exo_player)
        mProgressBarView = this.findViewById(R.id.video_progress)
        mPipButton = this.findViewById<ImageButton>(R.id.exo_pip_button)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The activity must be a LifecycleOwner or the cast throws. The observer is removed and
        // the player released on detach so a detached view no longer reacts or plays.
        val activity = Utils.getActivityFromContext(context)
        (activity as LifecycleOwner).lifecycle.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val activity = Utils.getActivityFromContext(context)
        (activity as LifecycleOwner).lifecycle.removeObserver(this)
        // Release saves the current position, so a later initializePlayer on this view resumes
        // where playback stopped.
        releaseExoPlayer()
    }

    /**
     * Takes care of pausing the player when the associated activity goes into Pause state
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPauseEvent() {
        // While in PiP mode the activity's pause leaves playback running; only ON_STOP or detach
        // ends it.
        if (!mIsInPictureInPictureMode) {
            if (mExoPlayer != null) {
                mExoPlayer!!.playWhenReady = false
            }
        }
    }

    /**
     * Takes care of releasing the exoPlayer when the associated activity goes into Stop state
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Nothing here rebuilds the player, so after a stop, onResume finds mExoPlayer null and
        // nothing plays until initializePlayer is called again.
        releaseExoPlayer()
    }

    /*
     * Takes care of playing the exoPlayer when the associated activity goes into Resume state
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (mExoPlayer != null) {
            mExoPlayer!!.playWhenReady = true
        }
    }

    /**
     * Initializes the exoPlayer with the given [playerUrl] and the [isPlayerLive]
     */
    fun initializePlayer(playerUrl: String, isPlayerLive: Boolean) {
        // Registers the PiP observer first, and only once, since the observer's null check guards
        // it.
        initPiPActionObserver()
        mPlayerUrl = playerUrl
        mIsPlayerLive = isPlayerLive
        mExoPlayerView.requestFocus()
        // One bandwidth meter feeds both the adaptive track selection and the HTTP data source, so
        // measured throughput guides track choice.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        mExoTrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        // Any earlier player is released before it is replaced, as when the error retry calls this
        // method while a player still exists; its position is not saved here.
        mExoPlayer?.release()
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(context, mExoTrackSelector)
        mExoPlayerView.player = mExoPlayer

        // With an invalid URL the new player is attached to the view but never prepared, so
        // nothing plays; background sound is still paused below.
        if (Utils.isStringValid(mPlayerUrl)) {
            // The last argument lets HTTP redirects that switch between http and https be
            // followed.
            val mediaDataSourceFactory = DefaultHttpDataSourceFactory(
                Utils.getUserAgent(context),
                bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true)

            // Wrapping the HTTP factory in DefaultDataSourceFactory lets local URIs such as file
            // or content load as well as network ones.
            val dataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter, mediaDataSourceFactory)

            val uri = Uri.parse(mPlayerUrl)
            val mediaSource = buildMediaSource(uri, dataSourceFactory)

            mExoPlayer!!.prepare(mediaSource)
            mExoPlayer!!.playWhenReady = true

            // Example: stopped at 42000 ms, the next initializePlayer seeks to 42000; with the
            // initial -1 or a saved 0 it starts from the beginning.
            if (mCurrentPosition > 0) {
                mExoPlayer!!.seekTo(mCurrentPosition)
            }

            // Each call creates a new player, so this listener is added once per player instance.
            mExoPlayer!!.addListener(this)

            if (mIsPlayerLive) {
                // Live streams get no rewind or fast-forward step and lose the seek bar, position
                // and duration views.
                mExoPlayerView.setRewindIncrementMs(-1)
                mExoPlayerView.setFastForwardIncrementMs(-1)
                mExoPlayerView.findViewById<View>(R.id.exo_progress).visibility = View.GONE
                mExoPlayerView.findViewById<View>(R.id.exo_position).visibility = View.GONE
                mExoPlayerView.findViewById<View>(R.id.exo_duration).visibility = View.GONE
            } else {
                // Non-live media repeats; see onPositionDiscontinuity for what happens when it
                // wraps.
                mExoPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
            }

            if (!GBPiPVideoManager.isPiPAvailable()) {
                mPipButton.visibility = View.GONE
            }
        }

        // Sound from GBSoundPlayerManager is paused whenever a player is initialized, whether or
        // not the URL was valid.
        if (GBSoundPlayerManager.isPlayingSound()) {
            GBSoundPlayerManager.pause()
        }
    }

    /**
     * Observes with the context cast to a LifecycleOwner, so the observation lasts as long as that
     * owner's lifecycle rather than this view's attachment.
     */
    private fun initPiPActionObserver() {
        if (GBPiPVideoManager.isPiPAvailable() && mPiPActionObserver == null) {
            mPiPActionObserver = Observer<GBPiPVideoManager.PiPAction> { pipAction ->
                when (pipAction) {
                    GBPiPVideoManager.PiPAction.ENTER_VIDEO_PIP -> {
                        // The flag is set before the controller is hidden so later callbacks also
                        // keep it hidden in the small window.
                        mIsInPictureInPictureMode = true
                        mExoPlayerView.hideController()
                    }
                    GBPiPVideoManager.PiPAction.EXIT_VIDEO_PIP -> {
                        mIsInPictureInPictureMode = false
                        mExoPlayerView.showController()
                    }
                    GBPiPVideoManager.PiPAction.PLAY_VIDEO_PIP -> {
                        mExoPlayer!!.playWhenReady = true
                    }
                    GBPiPVideoManager.PiPAction.PAUSE_VIDEO_PIP -> {
                        mExoPlayer!!.playWhenReady = false
                    }
                    else -> {

                    }
                }
            }

            GBPiPVideoManager.getPiPActionLiveData().observe(context as LifecycleOwner, mPiPActionObserver!!)
        }
    }

    /**
     * Returns null before initializePlayer and after any release.
     */
    fun getExoPlayer(): SimpleExoPlayer? {
        return mExoPlayer
    }

    fun getPiPButton(): ImageButton {
        return mPipButton
    }

    /**
     * Release the exoPlayer
     */
    private fun releaseExoPlayer() {
        // The null check makes repeated releases, such as stop followed by detach, do nothing the
        // second time, so the saved position is not overwritten.
        if (mExoPlayer != null) {
            mCurrentPosition = mExoPlayer!!.currentPosition
            mExoPlayer!!.release()
            mExoPlayer = null
            mExoTrackSelector = null
        }
    }

    private fun buildMediaSource(uri: Uri, dataSourceFactory: DataSource.Factory): MediaSource {
        // The type comes from the URI path's extension: a path ending in .mpd gives DASH, .m3u8
        // gives HLS, .ism gives Smooth Streaming, and anything else is treated as a plain file
        // through ExtractorMediaSource.
        val type = Util.inferContentType(uri, null)
        return when (type) {
            Util.TYPE_DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(dataSourceFactory), null)
                .createMediaSource(uri)
            Util.TYPE_SS ->  SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(dataSourceFactory), null)
                .createMediaSource(uri)
            Util.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
            Util.TYPE_OTHER -> ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    // --------------------------------------------------------------------------------------
    //                                  Player.EventListener
    // --------------------------------------------------------------------------------------

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
        GBLog.i(TAG, "ExoPlayer - onTimelineChanged")
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        GBLog.i(TAG, "ExoPlayer - onTracksChanged")
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Do nothing.
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        GBLog.i(TAG, "ExoPlayer - onPlayerStateChanged with state $playbackState")
        when(playbackState) {
            Player.STATE_IDLE -> {
                // Retry needs both an error and an earlier ready state; both flags are cleared
                // first, so a stream that errors again before becoming ready is not retried, and
                // one that never became ready is never retried.
                if (mErrorState && mIsStreamPlayable) {
                    mIsStreamPlayable = false
                    mErrorState = false
                    // The rebuilt player seeks to the position saved at the last release, or
                    // starts from the beginning if none was saved, because the failed player's
                    // position is not stored.
                    initializePlayer(mPlayerUrl, mIsPlayerLive)
                }
            }
            Player.STATE_BUFFERING -> {
                // The spinner shows while buffering and is hidden on ready, on ended and on error.
                mProgressBarView.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                mProgressBarView.visibility = View.GONE
                // Marks the stream as having played, which allows a later error to trigger one
                // rebuild.
                mIsStreamPlayable = true
                mErrorState = false

                if (mIsInPictureInPictureMode) {
                    mExoPlayerView.hideController()
                }

                // Changing playWhenReady while ready calls this callback again, so the manager's
                // state follows each play and pause.
                if (playWhenReady) {
                    GBPiPVideoManager.setVideoState(GBPiPVideoManager.VideoState.VIDEO_PLAYING)
                } else {
                    GBPiPVideoManager.setVideoState(GBPiPVideoManager.VideoState.VIDEO_PAUSE)
                }
            }
            Player.STATE_ENDED -> {
                if (!mIsInPictureInPictureMode) {
                    // At the end the controller is shown so the user can replay, except in PiP
                    // mode where it stays hidden.
                    mExoPlayerView.showController()
                }
                mProgressBarView.visibility = View.GONE
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        GBLog.i(TAG, "ExoPlayer - onRepeatModeChanged")
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        GBLog.i(TAG, "ExoPlayer - onRepeatModeChanged")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        GBLog.i(TAG, "ExoPlayer - onPlayerError with error ${error.message}")
        mProgressBarView.visibility = View.GONE
        // Only flags the error; the rebuild happens when the player then reports the idle state.
        mErrorState = true
    }

    override fun onPositionDiscontinuity(reason: Int) {
        GBLog.i(TAG, "ExoPlayer - onPositionDiscontinuity with reason = $reason")
        // With repeat-all set for non-live media, wrapping back to the start is reported as a
        // period transition, so the video pauses at its beginning with the controller shown
        // instead of looping on.
        if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
            if (!mIsInPictureInPictureMode) {
                mExoPlayerView.showController()
            }
            mProgressBarView.visibility = View.GONE
            mExoPlayer!!.playWhenReady = false
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        GBLog.i(TAG, "ExoPlayer - onPlaybackParametersChanged")
    }

    override fun onSeekProcessed() {
        GBLog.i(TAG, "ExoPlayer - onSeekProcessed")
    }
}
