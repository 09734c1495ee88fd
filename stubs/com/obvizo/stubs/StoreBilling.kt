// Stand-in for the app store's billing service: every purchase ends unpaid; only a test's own call sets it to paid.
package com.obvizo.stubs

import android.app.Activity

object StoreBilling {
    @Volatile
    internal var paid = false

    /** Answers on the main thread, as the store does once its purchase screen closes. */
    fun purchase(activity: Activity, productId: String, onResult: (paid: Boolean) -> Unit) {
        activity.window.decorView.post { onResult(paid) }
    }
}
