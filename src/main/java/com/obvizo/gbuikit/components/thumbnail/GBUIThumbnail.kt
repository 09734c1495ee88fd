/*
 * Shows an image clipped to a rounded-rectangle outline whose corners can be rounded per side. It
 * can also force a square size taken from the width. setShape installs the outline provider, and
 * the clipping turned on in init makes the view follow that outline.
 */
package com.obvizo.gbuikit.components.thumbnail

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils

open class GBUIThumbnail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * When true, onMeasure ignores the height spec and uses the width spec's size for both sides.
     */
    var isSquareSizeEnabled: Boolean = false

    init {
        clipToOutline = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isSquareSizeEnabled) {
            val size = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(size, size)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setShape(shape: GBUIShape, onLeft: Boolean, onTop: Boolean, onRight: Boolean, onBottom: Boolean) {
        this.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                view?.let {
                    var radius = GBUiUtils.getRadiusForShape(context, shape).toFloat()
                    val width: Int = view.width
                    val height: Int = view.height
                    // A side that should stay square is pushed outward by the radius, so its
                    // rounded corners fall outside the view and are clipped away; e.g. width 100,
                    // radius 8 and onRight false give x2 = 108.
                    val x1 = if (onLeft) 0 else 0 - radius.toInt()
                    val y1 = if (onTop) 0 else 0 - radius.toInt()
                    val x2 = if (onRight) width else width + radius.toInt()
                    val y2 = if (onBottom) height else height + radius.toInt()
                    outline?.setRoundRect(x1, y1, x2, y2, radius)
                }
            }
        }
    }
}
