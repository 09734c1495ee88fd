/*
 * Shows a bottom sheet style page listing subscription products and closes itself once a purchase
 * succeeds. startActivity passes a flag that onCreate's purchase observer copies into
 * mNavigateToProfile, and onDestroy uses it to open the profile section after the page is gone.
 * The product list arrives asynchronously through GBSubscriptionManager's LiveData, and each
 * delivery rebuilds the adapter through displaySubscriptionList. Colors, the background image and
 * the footer margin all come from Settings.
 */
package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.obvizo.piraino.GBClassicV3Module.R
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.classicV3.core.subscriptions.models.PurchaseFlowState
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.adapters.SubscriptionsProductsAdapter
import com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.views.FooterSubscriptionView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.Settings

class SubscriptionLandingPageActivity : FragmentActivity() {

    companion object {
        val NAVIGATE_TO_PROFILE = "NAVIGATE_TO_PROFILE"
        /**
         * The slide-up animation override needs an Activity, so other contexts get the default
         * transition.
         */
        fun startActivity(context: Context, navigateToProfile: Boolean) {
            val intent = Intent(context, SubscriptionLandingPageActivity::class.java)
            intent.putExtra(NAVIGATE_TO_PROFILE, navigateToProfile)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(
                    com.obvizo.piraino.R.anim.swipe_in_bottom_to_top,
                    com.obvizo.piraino.R.anim.stay_animation
                )
            }
        }
    }

    private val ID = R.layout.subscription_landing_page_activity
    private lateinit var mBackgroundView: GBImageView
    private lateinit var mCloseIcon: GBImageView
    private lateinit var mSubsRecyclerView: GBRecyclerView
    private lateinit var mSubscriptionsProductsAdapter: SubscriptionsProductsAdapter
    private lateinit var mFooterSubscriptionView: FooterSubscriptionView
    private var mNavigateToProfile = false

    /**
     * Pairs with the slide-in from startActivity: the screen beneath gets no enter animation and
     * this page slides back down.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, com.obvizo.piraino.R.anim.swipe_out_top_to_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ID)

        // Binding
        mBackgroundView = findViewById(R.id.landing_page_background)
        mCloseIcon = findViewById(R.id.landing_page_close_icon)
        mSubsRecyclerView = findViewById(R.id.subscriptions_recycler_view)
        mFooterSubscriptionView = findViewById(R.id.landing_page_footer_view)

        // Set Background Image or Gradient Color
        mBackgroundView.setImageDrawable(
            DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSubscriptionBackgroundImageUrl())
        )

        // Set as the view's background, behind its drawable, so the gradient or color shows
        // wherever the image does not cover.
        mBackgroundView.background = UiUtils.getGradientOrColorDrawable(
            Settings.getGbsettingsSubscriptionBackgroundColorGradient(),
            Settings.getGbsettingsSubscriptionBackgroundColor()
        )

        // Set Status bar Color
        setStatusBarColor()

        // Close icon color and action
        mCloseIcon.setColorFilter(Settings.getGbsettingsSubscriptionCloseIconColor())
        mCloseIcon.setOnClickListener { finish() }

        // LiveData hands its latest value to new observers, so each handled state is reset to
        // UNKNOWN; without that, a stale SUCCESS would close the next landing page as soon as it
        // opened.
        GBSubscriptionManager.mOnPurchaseFlowStateLive.observe(this) { state ->
            if (state != PurchaseFlowState.UNKNOWN) {
                if (state == PurchaseFlowState.SUCCESS) {
                    // Read here rather than at creation so that only a successful purchase
                    // triggers navigation; onDestroy acts on it.
                    mNavigateToProfile = intent.extras?.getBoolean(NAVIGATE_TO_PROFILE, true)!!
                    finish()
                }
                GBSubscriptionManager.mOnPurchaseFlowStateLive.value = PurchaseFlowState.UNKNOWN
            }
        }

        // Results come back through mSubscriptionsDetailsLive, observed below.
        GBSubscriptionManager.loadAppSubscriptions()

        GBSubscriptionManager.mSubscriptionsDetailsLive.observe(this) {
            displaySubscriptionList(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after this page is torn down, so the section opens on whatever activity is then in
        // the foreground.
        if (mNavigateToProfile)
            GBLinkNavigationController.openSectionNavigation(
                GBApplication.getForegroundActivity(), Settings.getProfileSectionId()
            )
    }

    /**
     * Called on every list delivery and creates a fresh adapter each time, so the layout follows
     * the latest list size.
     */
    private fun displaySubscriptionList(subscriptions: ArrayList<GBSkuDetails>) {

        // Force LTR
        mSubsRecyclerView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        // Adapt recyclerview based on subs number
        if (subscriptions.size < 3) {
            mSubscriptionsProductsAdapter = SubscriptionsProductsAdapter(
                this,
                GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(LinearLayout.VERTICAL).build()
            )

            mSubsRecyclerView.setPadding(
                GBApplication.getAppResources().getDimensionPixelSize(R.dimen.landing_page_common_margin), 0,
                GBApplication.getAppResources().getDimensionPixelSize(R.dimen.landing_page_common_margin), 0
            )
            mSubsRecyclerView.setNestedScrollingEnabled(false)
        } else {
            mSubscriptionsProductsAdapter = SubscriptionsProductsAdapter(
                this,
                GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(LinearLayout.HORIZONTAL).build()
            )

            mSubsRecyclerView.setPadding(0, 0, 0, 0)
        }
        mSubsRecyclerView.setGBAdapter(mSubscriptionsProductsAdapter)

        // Set manual Top margin
        if (Settings.getGbsettingsSubscriptionShadowEnabled()) {
            val lp = mFooterSubscriptionView.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = 0
        }

        mSubscriptionsProductsAdapter.addListData(subscriptions, true)
    }

    private fun setStatusBarColor() {
        if (Utils.hasLollipop_API21()) {
            val barColor = Settings.getGbsettingsSubscriptionBackgroundColor()
            // Transparent and white leave the system bar color untouched. Any other color is
            // applied with its alpha dropped, e.g. 0x80FF0000 becomes opaque red 0xFFFF0000.
            if (barColor != Color.TRANSPARENT && barColor != Color.WHITE) {
                val statusBarColor = Color.rgb(
                    Color.red(barColor),
                    Color.green(barColor),
                    Color.blue(barColor)
                )
                window.statusBarColor = statusBarColor
            }
        }
    }
}
