// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var player: SimpleExoPlayer? = null
    var rewindMs = 5000
        private set
    var fastForwardMs = 15000
        private set

    init { setBackgroundColor(Color.BLACK) }

    fun setRewindIncrementMs(ms: Int) { rewindMs = ms }

    fun setFastForwardIncrementMs(ms: Int) { fastForwardMs = ms }

    fun hideController() = show(GONE)

    fun showController() = show(VISIBLE)

    private fun show(v: Int) = (0 until childCount).forEach { getChildAt(it).visibility = v }
}
