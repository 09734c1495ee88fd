/*
 * Exposes the stats module object as an untyped bridge and counts it activated whenever that
 * reference is not null.
 */
package com.obvizo.v2.modules.externalStats

import com.obvizo.stubs.ExternalStatsModule

/** Holds the external stats module, when the app has one. */
object ExternalStatsModuleManager {
    private val mBridge: Any? = ExternalStatsModule

    fun isModuleActivated(): Boolean = mBridge != null

    fun getBridgeImplementation(): Any? = mBridge
}
