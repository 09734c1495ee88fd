/*
 * Both calls do nothing while mMediaPlayer is null, so isPlayingSound then reports false.
 */
package com.obvizo.v2.core.common.music

import android.media.MediaPlayer

/** The app's sound playback, over its MediaPlayer. */
object GBSoundPlayerManager {
    var mMediaPlayer: MediaPlayer? = null

    fun isPlayingSound(): Boolean = mMediaPlayer?.isPlaying == true

    fun pause() {
        mMediaPlayer?.pause()
    }
}
