/*
 * View helpers that pick a gradient or colour background, convert dp to pixels with the app's
 * density, and enlarge a view's touch area.
 */
package com.obvizo.v2.core.common.utils.ui

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.TouchDelegate
import android.view.View
import com.obvizo.gbuikit.styles.GBUIGradient
import com.obvizo.v2.GBApplication
import kotlin.math.roundToInt

object UiUtils {
    private const val TOUCH_AREA_EXTRA_DP = 12f

    /** The gradient when it is enabled and valid, else the plain colour. */
    fun getGradientOrColorDrawable(gradient: GBUIGradient?, color: Int): Drawable {
        if (gradient != null && gradient.isEnabled && gradient.isValid()) {
            return ShapeDrawable(RectShape()).apply { shaderFactory = gradient.getShaderFactory() }
        }
        return ColorDrawable(color)
    }

    fun convertDpToPixel(dp: Float): Int =
        (dp * GBApplication.getAppResources().displayMetrics.density).roundToInt()

    /** Widens the view's touch area on every side through a TouchDelegate on its parent. */
    fun increaseTouchArea(view: View) {
        // The view must already have a parent that is a View; otherwise this cast throws.
        val parent = view.parent as View
        // Posting waits until after the parent's next layout pass, so getHitRect sees the view's
        // laid-out position. At density 3, 12 dp widens each side by 36 px.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            val extra = convertDpToPixel(TOUCH_AREA_EXTRA_DP)
            rect.inset(-extra, -extra)
            // A parent holds only one touch delegate, so calling this for a second child replaces
            // the first child's larger area.
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}
