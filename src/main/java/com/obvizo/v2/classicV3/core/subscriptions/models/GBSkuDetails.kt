package com.obvizo.v2.classicV3.core.subscriptions.models

/** A subscription product of the store. */
class GBSkuDetails(val productId: String, val title: String, val price: String)
