/*
 * Describes a linear gradient by its colors and by start and end points given as fractions of a
 * shape's size. It turns them into a mirrored LinearGradient, either for a full width and height
 * or for an explicit coordinate box. getShaderFactory wraps the size-based form, so a
 * ShapeDrawable rebuilds the gradient on each resize.
 */
package com.obvizo.gbuikit.styles

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable

open class GBUIGradient(val isEnabled: Boolean, val colors: IntArray, val startPointX: Float, val startPointY: Float, val endPointX: Float, val endPointY: Float) {

    companion object {
        private const val DEFAULT_START_POINT_X = 0.0f
        private const val DEFAULT_START_POINT_Y = 0.5f

        private const val DEFAULT_END_POINT_X = 1.0f
        private const val DEFAULT_END_POINT_Y = 0.5f
    }

    /**
     * The no-argument form is disabled, has no colors and runs left to right across the vertical
     * middle.
     */
    constructor() : this(false, IntArray(0), DEFAULT_START_POINT_X, DEFAULT_START_POINT_Y, DEFAULT_END_POINT_X, DEFAULT_END_POINT_Y)

    /**
     * A gradient needs at least two colors; with zero or one, getShaderFactory returns null.
     */
    open fun isValid(): Boolean {
        return colors.size > 1
    }

    open fun getLinearGradient(width: Float, height: Float): LinearGradient {
        val start_x = width * startPointX
        val start_y = height * startPointY
        val end_x = width * endPointX
        val end_y = height * endPointY
        return LinearGradient(start_x, start_y, end_x, end_y, colors, null, Shader.TileMode.MIRROR)
    }

    /**
     * Unlike getLinearGradient, fractions are not scaled: each point snaps to the near edge, the
     * far edge or the midpoint (0.5 only). A start of 1.0 or an end of 0.0 picks the opposite
     * edge; any other start picks the near edge and any other end the far edge. E.g. startPointX
     * 0.5 with orig_x 10 and end_x 30 gives 20, while 0.25 gives 10.
     */
    fun getLinearGradientForCoordinates(orig_x: Float, orig_y: Float, end_x: Float, end_y: Float): LinearGradient {
        val startPoint_x = when (startPointX) {
            DEFAULT_END_POINT_X -> {
                end_x
            }
            0.5f                -> {
                orig_x + startPointX * (end_x - orig_x)
            }
            else                -> {
                orig_x
            }
        }

        val endPoint_x = when (endPointX) {
            DEFAULT_START_POINT_X -> {
                orig_x
            }
            0.5f                  -> {
                orig_x + endPointX * (end_x - orig_x)
            }
            else                  -> {
                end_x
            }
        }

        val startPoint_y = when (startPointY) {
            1.0f -> end_y
            0.5f -> orig_y + startPointY * (end_y - orig_y)
            else -> orig_y
        }

        val endPoint_y = when (endPointY) {
            DEFAULT_START_POINT_X -> orig_y
            0.5f                  -> orig_y + endPointY * (end_y - orig_y)
            else                  -> end_y
        }

        return LinearGradient(startPoint_x, startPoint_y, endPoint_x, endPoint_y, colors, null, Shader.TileMode.MIRROR)
    }

    fun getShaderFactory(): ShapeDrawable.ShaderFactory? {
        return if (isValid()) {
            object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    return getLinearGradient(width.toFloat(), height.toFloat())
                }
            }
        } else null
    }
}
