/*
 * Holds shared subscription state as LiveData: the product list, which is loaded from the
 * settings, and the purchase flow state, which is set by the store's answer. Observers get the
 * products after loadAppSubscriptions runs, and SUCCESS or CANCELED after purchase; the state
 * starts as UNKNOWN. Separately, it fetches the signed-in user's current subscriptions from the
 * account API.
 */
package com.obvizo.v2.classicV3.core.subscriptions

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.stubs.StoreBilling
import com.obvizo.v2.classicV3.core.subscriptions.models.GBApiSubscription
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.classicV3.core.subscriptions.models.PurchaseFlowState
import com.obvizo.v2.classicV3.core.users.data.ClassicUserAuthenticationManager
import com.obvizo.v2.data.Settings
import org.json.JSONArray

object GBSubscriptionManager {
    private const val SUBSCRIPTIONS_PATH = "account/subscriptions"

    val mOnPurchaseFlowStateLive = MutableLiveData(PurchaseFlowState.UNKNOWN)

    private val mSubscriptionsDetails = MutableLiveData<ArrayList<GBSkuDetails>>()
    val mSubscriptionsDetailsLive: LiveData<ArrayList<GBSkuDetails>> = mSubscriptionsDetails

    /** Publishes the app's subscription products. */
    fun loadAppSubscriptions() {
        // Assigning value rather than posting it means this must be called on the main thread.
        mSubscriptionsDetails.value = Settings.getGbsettingsSubscriptionProducts()
    }

    /** The signed-in user's subscriptions, from the API; empty when the request fails. Blocks: call it off the main thread. */
    fun getSubscriptionsFromAPI(): List<GBApiSubscription> = try {
        val (code, body) = ClassicUserAuthenticationManager.request("GET", SUBSCRIPTIONS_PATH)
        // Any status other than 200 gives an empty list. A body that is not a JSON array throws,
        // and the catch also turns that into an empty list.
        if (code != 200) emptyList() else JSONArray(body).let { array ->
            (0 until array.length()).map { GBApiSubscription(array.getJSONObject(it)) }
        }
    } catch (e: Exception) {
        emptyList()
    }

    /** Buys [product] through the store; its answer sets the purchase flow state. */
    fun purchase(activity: Activity, product: GBSkuDetails) {
        StoreBilling.purchase(activity, product.productId) { paid ->
            mOnPurchaseFlowStateLive.value = if (paid) PurchaseFlowState.SUCCESS else PurchaseFlowState.CANCELED
        }
    }
}
