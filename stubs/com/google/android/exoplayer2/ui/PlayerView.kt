// Stand-in for ExoPlayer 2 (not served by any registry): only what GBExoPlayer calls.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var player: SimpleExoPlayer? = null

    init { setBackgroundColor(Color.BLACK) }

    // The stand-in's controller has no rewind or fast-forward buttons, so the increments are not kept.
    fun setRewindIncrementMs(ms: Int) {}

    fun setFastForwardIncrementMs(ms: Int) {}

    fun hideController() = show(GONE)

    fun showController() = show(VISIBLE)

    /**
     * Toggles every child, not only a controller as in ExoPlayer.
     */
    private fun show(v: Int) = (0 until childCount).forEach { getChildAt(it).visibility = v }
}
