/*
 * Opens the subscription landing page from a section activity and checks its background, product
 * list layout and purchase flow. The purchase outcome follows StoreBilling.paid, which tearDown
 * resets because every test shares it.
 */
package com.obvizo.v2.classicV3.core.subscriptions

import android.graphics.drawable.*
import android.widget.*
import androidx.recyclerview.widget.*
import com.obvizo.gbuikit.styles.GBUIGradient
import com.obvizo.piraino.GBClassicV3Module.R
import com.obvizo.settings
import com.obvizo.stubs.StoreBilling
import com.obvizo.v2.classicV3.core.subscriptions.models.PurchaseFlowState.UNKNOWN
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.activities.SubscriptionLandingPageActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.sections.GBSectionActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class SubscriptionLandingPageTest {
    private lateinit var section: ActivityController<GBSectionActivity>
    private lateinit var page: ActivityController<SubscriptionLandingPageActivity>
    /**
     * These getters look the views up on every read, so checks after a reload see the page's
     * current state.
     */
    private val list get() = page.get().findViewById<RecyclerView>(R.id.subscriptions_recycler_view)
    private val orientation get() = (list.layoutManager as LinearLayoutManager).orientation
    private val background get() = page.get().findViewById<ImageView>(R.id.landing_page_background).background

    @Before
    fun setUp() = settings()

    @After
    fun tearDown() {
        StoreBilling.paid = false
        page.close()
    }

    private fun open() {
        section = Robolectric.buildActivity(GBSectionActivity::class.java).setup()
        // The page is not launched directly. Its start request is captured from the paused
        // section's shadow and replayed, so the page receives the intent the app built.
        SubscriptionLandingPageActivity.startActivity(section.get(), true)
        page = Robolectric.buildActivity(SubscriptionLandingPageActivity::class.java,
            shadowOf(section.pause().get()).nextStartedActivity).setup()
    }

    @Test
    fun paidPurchaseOpensProfile() {
        open()
        assertNotNull((background as ShapeDrawable).shaderFactory)
        val row = list.getChildAt(0)
        assertEquals("4.99 €", row.findViewById<TextView>(R.id.product_price).text)
        // With billing unpaid, a click leaves the flow state UNKNOWN and the page open. With paid
        // set, the same click finishes the page with the swipe-out animation.
        row.performClick()
        idleMainLooper()
        assertEquals(UNKNOWN, GBSubscriptionManager.mOnPurchaseFlowStateLive.value)
        assertFalse(page.get().isFinishing)
        StoreBilling.paid = true
        row.performClick()
        idleMainLooper()
        assertTrue(page.get().isFinishing)
        assertEquals(R.anim.swipe_out_top_to_bottom, shadowOf(page.get()).pendingTransitionExitAnimationResourceId)
        // The page pauses, the section resumes and the page closes before the section's next start
        // is read; that start opens the profile section and carries no flags.
        page.pause()
        section.resume()
        page.close()
        val next = shadowOf(section.get()).nextStartedActivity
        assertEquals("profile", next.getStringExtra(GBSectionActivity.EXTRA_SECTION_ID))
        assertEquals(0, next.flags)
    }

    @Test
    fun horizontalFromThreeProducts() {
        open()
        assertEquals(LinearLayout.VERTICAL, orientation)
        assertTrue(list.paddingRight > 0)
        // Appending a copy of the first product grows the list. Reloading then flips the open page
        // to horizontal with no left padding, where the vertical layout had right padding.
        settings { getJSONObject("subscription").getJSONArray("products").run { put(get(0)) } }
        GBSubscriptionManager.loadAppSubscriptions()
        assertEquals(LinearLayout.HORIZONTAL, orientation)
        assertEquals(0, list.paddingLeft)
    }

    @Test
    fun colourWithoutValidGradient() {
        settings {
            getJSONObject("subscription").put("backgroundColor", "#80FF0000")
                .getJSONObject("backgroundGradient").put("enabled", false)
        }
        open()
        // The 0x80 alpha is kept on the background, but the status bar gets the same red fully
        // opaque.
        assertEquals(0x80FF0000.toInt(), (background as ColorDrawable).color)
        assertEquals(0xFFFF0000.toInt(), page.get().window.statusBarColor)
        // A gradient with one colour cannot make a shader, so the helper falls back to a
        // ColorDrawable.
        assertTrue(UiUtils.getGradientOrColorDrawable(GBUIGradient(true, intArrayOf(1), 0f, 0f, 1f, 1f), 1) is ColorDrawable)
    }
}
