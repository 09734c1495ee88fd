/*
 * Small static helpers for API level checks, string checks, the user agent and finding an
 * activity.
 */
package com.obvizo.v2.core.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

object Utils {
    fun hasLollipop_API21(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Null, empty and whitespace-only strings are all invalid.
     */
    fun isStringValid(value: String?): Boolean = !value.isNullOrBlank()

    /** "appname/version (Linux;Android x)" */
    fun getUserAgent(context: Context): String {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "${context.applicationInfo.loadLabel(context.packageManager)}/$version (Linux;Android ${Build.VERSION.RELEASE})"
    }

    fun getActivityFromContext(context: Context?): Activity? {
        var current = context
        // Unwraps ContextWrapper layers until an Activity appears; the application context, or a
        // null context, gives null.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
