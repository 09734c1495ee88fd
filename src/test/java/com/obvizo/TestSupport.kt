/*
 * Helpers shared by the tests: a bounded wait that pumps the main looper, a settings reset with
 * in-place edits, and an account API started at the port and path those settings name.
 */
package com.obvizo

import android.os.Looper
import com.obvizo.stubs.ApiServer
import com.obvizo.v2.data.Settings
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

/** Runs the main looper until [condition] holds, while the app's background threads work (5 s at most). */
fun idleUntil(condition: () -> Boolean) {
    // 250 rounds of 20 ms cap the wait at 5 s; the final assert checks once more after the last
    // sleep.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not reached", condition())
}

/** Fresh settings from assets/settings.json, changed by [change]. */
fun settings(change: JSONObject.() -> Unit = {}) {
    Settings.mSettings = null
    // Called only so that the nulled cache is loaded again, which the !! on the next line needs.
    Settings.getFirstSectionId()
    Settings.mSettings!!.change()
}

/** Starts the API stand-in where the settings point, with stubs/account.json changed by [change]. */
fun startApi(change: JSONObject.() -> Unit = {}) {
    val api = URI(Settings.getGbsettingsApiUrl())
    ApiServer.start(api.port, api.path, JSONObject(File("stubs/account.json").readText()).apply(change).toString())
}
