/*
 * The terms are set in init, which runs after the superclass has applied the layout's attributes,
 * so any text given in the layout is replaced.
 */
package com.obvizo.v2.classicV3.core.subscriptions.subscriptionlandingpage.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages

/** The footer under the products: the subscription terms. */
class FooterSubscriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs) {
    init {
        text = Languages.getSubscriptionTerms()
    }
}
