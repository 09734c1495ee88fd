/*
 * Reads an optional JSON object into a subscription record whose platform comes from the
 * "platform" key, mapped onto PlatformType. The platform stays UNKNOWN when the object is null,
 * the key is absent, the string matches no entry or reading it throws.
 */
package com.obvizo.v2.classicV3.core.subscriptions.models

import org.json.JSONObject

class GBApiSubscription(jsonObject: JSONObject?) {

    /**
     * Each entry holds the string it is matched against; UNKNOWN takes the default "unknown", so
     * that string also maps back to UNKNOWN.
     */
    enum class PlatformType(val type: String = "unknown") {
        ANDROID("android"),
        IOS("ios"),
        INTERNAL("internal"),
        UNKNOWN;

        companion object {
            /**
             * Exact, case-sensitive scan over all entries in declaration order, e.g. "android"
             * gives ANDROID but "Android" gives UNKNOWN.
             */
            fun getTypeByName(name: String): PlatformType {
                for (type in PlatformType.values()) {
                    if (type.type == name) return type
                }
                return UNKNOWN
            }
        }
    }

    private val PLATFORM = "platform"
    private val IS_RENEWABLE = "is_renewable"
    private val PRODUCT_ID = "product_id"

    /**
     * Only the init block below can change this, and only when a matching platform string is
     * present.
     */
    var platform = PlatformType.UNKNOWN
        private set

    init {
        if (jsonObject != null) {

            // Load Platform Type
            if (jsonObject.has(PLATFORM)) {
                platform = try {
                    PlatformType.getTypeByName(jsonObject.optString(PLATFORM))
                } catch (e: Exception) {
                    PlatformType.UNKNOWN
                }
            }

            if (jsonObject.has(IS_RENEWABLE)) {
                jsonObject.optBoolean(IS_RENEWABLE, false)
            }

            if (jsonObject.has(PRODUCT_ID)) {
                jsonObject.optInt(PRODUCT_ID, -1)
            }
        }
    }
}
