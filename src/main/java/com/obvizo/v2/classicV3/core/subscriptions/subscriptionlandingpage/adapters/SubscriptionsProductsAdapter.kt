/*
 * Binds each GBSkuDetails to a row that shows its title and price. Tapping a row starts that
 * product's purchase through GBSubscriptionManager, whose flow state then reports the outcome. The
 * context passed at construction both inflates the rows and starts the purchase, so it must be an
 * Activity.
 */
package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.piraino.GBClassicV3Module.R
import com.obvizo.recyclerindicator.GBBaseAdapter
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.v2.classicV3.core.subscriptions.GBSubscriptionManager
import com.obvizo.v2.classicV3.core.subscriptions.models.GBSkuDetails
import com.obvizo.v2.core.common.views.GBTextView

/** The landing page's products: a tap buys the product. */
class SubscriptionsProductsAdapter(private val context: Context, configs: GBBaseAdapterConfigs) :
        GBBaseAdapter<GBSkuDetails, SubscriptionsProductsAdapter.ProductViewHolder>(configs) {

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: GBTextView = view.findViewById(R.id.product_title)
        val price: GBTextView = view.findViewById(R.id.product_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.subscription_product_item, parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = mItems[position]
        holder.title.text = product.title
        holder.price.text = product.price
        // The cast throws ClassCastException when the adapter was built with a context that is not
        // an activity, such as the application context. The failure happens on tap, not at
        // binding.
        holder.itemView.setOnClickListener { GBSubscriptionManager.purchase(context as Activity, product) }
    }
}
