// Stand-in for the external stats module: keeps the tracking consent that it is told, and logs it.
package com.obvizo.stubs

import android.util.Log
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface

object ExternalStatsModule : IExternalStatsModuleInterface {
    var trackingConsent: Boolean? = null
        private set

    override fun updateTrackingConsent(allowed: Boolean) {
        trackingConsent = allowed
        Log.i("ExternalStatsModule", "tracking consent: $allowed")
    }
}
