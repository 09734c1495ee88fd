// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Only keeps the URI and factory; ExoPlayer's MediaSource is an interface.
 */
open class MediaSource(val uri: Uri, val dataSourceFactory: DataSource.Factory)

class ExtractorMediaSource(uri: Uri, f: DataSource.Factory) : MediaSource(uri, f) {
    class Factory(private val f: DataSource.Factory) {
        fun createMediaSource(uri: Uri) = ExtractorMediaSource(uri, f)
    }
}

class TrackGroupArray
