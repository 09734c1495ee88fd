// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.util

import android.net.Uri

object Util {
    const val TYPE_DASH = 0
    const val TYPE_SS = 1
    const val TYPE_HLS = 2
    const val TYPE_OTHER = 3

    fun inferContentType(uri: Uri, overrideExtension: String?): Int {
        // Removes "/manifest" after any extension; ExoPlayer allows it only after .ism/.isml.
        val s = (if (overrideExtension.isNullOrEmpty()) uri.path.orEmpty() else "." + overrideExtension.removePrefix("."))
            .lowercase().trimEnd('/').removeSuffix("/manifest")
        return when {
            s.endsWith(".mpd") -> TYPE_DASH
            s.endsWith(".m3u8") -> TYPE_HLS
            s.endsWith(".ism") || s.endsWith(".isml") -> TYPE_SS
            else -> TYPE_OTHER
        }
    }
}
