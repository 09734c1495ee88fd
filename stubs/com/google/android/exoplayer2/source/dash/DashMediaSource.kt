// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.source.dash

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource

class DefaultDashChunkSource {
    class Factory(val dataSourceFactory: DataSource.Factory)
}

class DashMediaSource(uri: Uri, f: DataSource.Factory) : MediaSource(uri, f) {
    class Factory(private val c: DefaultDashChunkSource.Factory, private val m: DataSource.Factory?) {
        /**
         * Parses no manifest; it opens the URI with m, else with c's factory.
         */
        fun createMediaSource(uri: Uri) = DashMediaSource(uri, m ?: c.dataSourceFactory)
    }
}
