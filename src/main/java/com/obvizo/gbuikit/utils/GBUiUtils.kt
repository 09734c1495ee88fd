/*
 * Turns a shape's dp radius into whole pixels, rounding to the nearest one: ROUNDED's 8 dp at
 * density 2.5 gives 20 px.
 */
package com.obvizo.gbuikit.utils

import android.content.Context
import com.obvizo.gbuikit.styles.GBUIShape
import kotlin.math.roundToInt

object GBUiUtils {
    /** The shape's corner radius in pixels. */
    fun getRadiusForShape(context: Context, shape: GBUIShape): Int =
        (shape.radiusDp * context.resources.displayMetrics.density).roundToInt()
}
