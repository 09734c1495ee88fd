// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.source.smoothstreaming

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource

class DefaultSsChunkSource {
    class Factory(val dataSourceFactory: DataSource.Factory)
}

class SsMediaSource(uri: Uri, f: DataSource.Factory) : MediaSource(uri, f) {
    class Factory(private val c: DefaultSsChunkSource.Factory, private val m: DataSource.Factory?) {
        /**
         * Parses no manifest; it opens the URI with m, else with c's factory.
         */
        fun createMediaSource(uri: Uri) = SsMediaSource(uri, m ?: c.dataSourceFactory)
    }
}
