/*
 * Starts the section activity as a launcher would and answers the consent form shown at startup.
 * Each answer must reach both the popup manager and the stats module. An answer expires by age
 * through the stored timestamp, and stored TCF purpose strings or disabled settings decide
 * analytics instead.
 */
package com.obvizo.v2.ads.core.tcfv2

import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import com.obvizo.settings
import com.obvizo.stubs.ExternalStatsModule
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.sections.GBSectionActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog as form

@RunWith(RobolectricTestRunner::class)
class Tcfv2PopupTest {
    private val ctx get() = GBApplication.getAppContext()
    /**
     * Private preferences holding tcf_timeout, a millisecond timestamp that the tests read and
     * backdate.
     */
    private val tcf get() = ctx.getSharedPreferences("GB_tcf_preferences", MODE_PRIVATE)
    private val day = 86400000L

    @Before
    fun setUp() = settings()

    private fun start() = Robolectric.buildActivity(
        GBSectionActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, GBSectionActivity::class.java)
    ).setup().get()

    private fun answer(button: Int, allowed: Boolean) {
        val f = form()
        assertTrue(f.isShowing)
        f.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(f.isShowing)
        assertEquals(allowed, Tcfv2PopupManager.isAnalyticsAllowed())
        assertEquals(allowed, ExternalStatsModule.trackingConsent)
    }

    @Test
    fun firstStartShowsFormAndAnswersSetAnalytics() {
        val activity = start()
        // Being less than a minute old shows that this first start wrote the timestamp rather than
        // leaving the default 0.
        assertTrue(System.currentTimeMillis() - tcf.getLong("tcf_timeout", 0) < 60000)
        answer(BUTTON_POSITIVE, true)
        // Calling init with true brings the form back after it was answered, so the second answer
        // can withdraw consent.
        Tcfv2PopupManager.initTcfv2Popup(activity, true)
        answer(BUTTON_NEGATIVE, false)
    }

    @Test
    fun consentExpiresAfterThirteenMonths() {
        start()
        answer(BUTTON_POSITIVE, true)
        val answered = form()
        // Ages of 390 and 400 days sit either side of thirteen months, about 395 days.
        for ((age, shown) in listOf(390 to false, 400 to true)) {
            tcf.edit().putLong("tcf_timeout", System.currentTimeMillis() - age * day).commit()
            start()
            // form() gives the latest dialog, so it stays the answered one unless this start
            // showed a new form.
            assertEquals(shown, form() !== answered)
        }
        assertTrue(form().isShowing)
    }

    @Test
    fun purposeStringsAndSwitchDecideAnalytics() {
        val activity = start()
        answer(BUTTON_POSITIVE, true)
        val answered = form()
        for ((purposes, interests, allowed) in listOf(
            Triple("1000001000", "0000000001", true), Triple("111111111", "", false), Triple("1111110111", "0", false)
        )) {
            // packageName + "_preferences" is the default shared preferences file, where the IAB
            // TCF keys are kept.
            ctx.getSharedPreferences(ctx.packageName + "_preferences", MODE_PRIVATE).edit()
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", interests).commit()
            Tcfv2PopupManager.loadForm(activity, false)
            assertEquals(allowed, Tcfv2PopupManager.isAnalyticsAllowed())
            assertEquals(allowed, ExternalStatsModule.trackingConsent)
        }
        for (off in listOf<org.json.JSONObject.() -> Unit>({ put("tcFormEnabled", false) }, { put("consentAppId", "") })) {
            settings(off)
            // Clearing removes tcf_timeout, so each start would otherwise count as the first.
            tcf.edit().clear().commit()
            start()
            assertSame(answered, form())
            assertTrue(Tcfv2PopupManager.isAnalyticsAllowed())
        }
    }
}
