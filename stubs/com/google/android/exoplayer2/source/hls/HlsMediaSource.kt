// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.source.hls

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource

class HlsMediaSource(uri: Uri, f: DataSource.Factory) : MediaSource(uri, f) {
    class Factory(private val f: DataSource.Factory) {
        /**
         * Reads no playlist; the URI is only opened.
         */
        fun createMediaSource(uri: Uri) = HlsMediaSource(uri, f)
    }
}
