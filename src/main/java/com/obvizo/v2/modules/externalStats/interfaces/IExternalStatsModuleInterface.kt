/*
 * Declares the one call that hands a tracking-consent choice to a stats module.
 */
package com.obvizo.v2.modules.externalStats.interfaces

interface IExternalStatsModuleInterface {
    fun updateTrackingConsent(allowed: Boolean)
}
