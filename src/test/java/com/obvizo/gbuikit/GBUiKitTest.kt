/*
 * Draws GBUiKit components into real bitmaps under Robolectric's native graphics mode. It checks a
 * square thumbnail's measured size and rounded outline, and a linear gradient's colours at the
 * edges of a drawn shape. It also checks that no shader is built from a single colour.
 */
package com.obvizo.gbuikit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View.MeasureSpec
import com.obvizo.gbuikit.components.thumbnail.GBUIThumbnail
import com.obvizo.gbuikit.styles.GBUIGradient
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GBUiKitTest {

    @Test
    fun thumbnailIsSquareAndKeepsTheLeftCornersSquare() {
        val context = RuntimeEnvironment.getApplication()
        val thumbnail = GBUIThumbnail(context).apply { isSquareSizeEnabled = true }
        // Width is exactly 120 but height is capped at 40; square sizing still yields 120 by 120,
        // overriding the cap.
        thumbnail.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST))
        assertEquals(120, thumbnail.measuredWidth)
        assertEquals(120, thumbnail.measuredHeight)

        thumbnail.layout(0, 0, 120, 120)
        thumbnail.setShape(GBUIShape.ROUNDED, false, true, true, true)
        val outline = Outline()
        thumbnail.outlineProvider.getOutline(thumbnail, outline)
        val radius = GBUiUtils.getRadiusForShape(context, GBUIShape.ROUNDED)
        val rect = Rect()
        outline.getRect(rect)
        // The outline reaches one radius past the left edge, so for a radius r the rect is (-r, 0,
        // 120, 120). The left corners fall outside the view while the right ones stay round.
        assertEquals(Rect(-radius, 0, 120, 120), rect)
        assertEquals(radius.toFloat(), outline.radius)
    }

    @Test
    fun gradientSpansTheDrawnSizeAndNeedsTwoColours() {
        val gradient = GBUIGradient(true, intArrayOf(Color.RED, Color.BLUE), 0f, 0.5f, 1f, 0.5f)
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        ShapeDrawable(RectShape()).apply {
            shaderFactory = gradient.getShaderFactory()
            setBounds(0, 0, 200, 100)
            draw(Canvas(bitmap))
        }
        val left = bitmap.getPixel(0, 50)
        val right = bitmap.getPixel(199, 50)
        // The thresholds leave room for interpolation at the edge pixels of the 200 px span.
        assertTrue(Color.red(left) > 240 && Color.blue(left) < 15)
        assertTrue(Color.blue(right) > 240 && Color.red(right) < 15)

        assertNull(GBUIGradient(true, intArrayOf(Color.RED), 0f, 0.5f, 1f, 0.5f).getShaderFactory())

        // Halfway fractions lie between the given coordinates, not measured from zero.
        val half = GBUIGradient(true, intArrayOf(Color.RED, Color.BLUE), 0.5f, 0.5f, 1f, 0.5f)
        Canvas(bitmap).drawPaint(Paint().apply { shader = half.getLinearGradientForCoordinates(100f, 0f, 200f, 100f) })
        // Starting at fraction 0.5 of the span 100..200 puts the red end at x = 150.
        assertTrue(Color.red(bitmap.getPixel(150, 50)) > 240)
    }
}
