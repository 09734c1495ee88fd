// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.upstream

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

fun interface DataSource {
    fun open(uri: Uri): InputStream

    fun interface Factory { fun createDataSource(): DataSource }
}

class DefaultBandwidthMeter

class DefaultHttpDataSource(private val f: DefaultHttpDataSourceFactory) : DataSource {
    /**
     * Returns a stream, where ExoPlayer's open takes a DataSpec and returns a length.
     */
    override fun open(uri: Uri): InputStream {
        var url = URL(uri.toString())
        repeat(5) {
            val c = url.openConnection() as? HttpURLConnection ?: throw IOException("Not HTTP: $url")
            c.setRequestProperty("User-Agent", f.userAgent)
            c.connectTimeout = f.connectTimeoutMillis
            c.readTimeout = f.readTimeoutMillis
            val to = c.getHeaderField("Location") // the JDK follows only same-protocol redirects
            if (c.responseCode in 300..399 && to != null && f.allowCrossProtocolRedirects) url = URL(url, to)
            else if (c.responseCode >= 300) throw IOException("HTTP ${c.responseCode}: $url")
            else return c.inputStream
        }
        throw IOException("Too many redirects: $uri")
    }

    companion object {
        const val DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000
        const val DEFAULT_READ_TIMEOUT_MILLIS = 8000
    }
}

/**
 * The bandwidth meter is ignored here; ExoPlayer's factory reports transfers to it.
 */
class DefaultHttpDataSourceFactory(
    val userAgent: String,
    bandwidthMeter: DefaultBandwidthMeter?,
    val connectTimeoutMillis: Int,
    val readTimeoutMillis: Int,
    val allowCrossProtocolRedirects: Boolean
) : DataSource.Factory {
    override fun createDataSource() = DefaultHttpDataSource(this)
}

class DefaultDataSourceFactory(private val context: Context, bandwidthMeter: DefaultBandwidthMeter?, private val base: DataSource.Factory) :
    DataSource.Factory {
    override fun createDataSource() = DataSource { uri ->
        when (uri.scheme?.lowercase()) {
            "asset" -> context.assets.open(uri.path.orEmpty().removePrefix("/"))
            null, "file" -> FileInputStream(uri.path.orEmpty())
            "content" -> context.contentResolver.openInputStream(uri) ?: throw IOException("No stream: $uri")
            else -> base.createDataSource().open(uri)
        }
    }
}
