/*
 * Serves the account API, opens the section activity with a launcher intent, and lets the work
 * started at launch settle. It then prints the visible texts of the screen and of the latest
 * dialog. It paints both into one bitmap, with the dialog centred, before stopping the API server.
 */
package com.obvizo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvizo.stubs.ApiServer
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.sections.GBSectionActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app under Robolectric as the system would (not a test of anything):
 * `mvn -B test -Dtest=Launcher`. Prints the screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        startApi()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(GBApplication.getAppContext(), GBSectionActivity::class.java)
        val activity = Robolectric.buildActivity(GBSectionActivity::class.java, intent).setup().get()
        // Fifty rounds of a 20 ms sleep give roughly one second of real time. The sleep lets
        // background threads post their results, and idle() then runs them on the main thread.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val screen = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog()?.window?.decorView
        println("Screen:")
        printTexts(screen)
        if (dialog != null) {
            println("Dialog:")
            printTexts(dialog)
        }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialog != null) {
            // Centres the dialog over the screen: a 1080-wide screen and a 900-wide dialog shift
            // it right by 90 pixels.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/start.png")
        ApiServer.stop()
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
