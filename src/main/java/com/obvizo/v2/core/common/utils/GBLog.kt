/*
 * Thin wrapper over android.util.Log that logs a null message as an empty one.
 */
package com.obvizo.v2.core.common.utils

import android.util.Log

object GBLog {
    fun e(tag: String, message: String?) {
        Log.e(tag, message ?: "")
    }

    fun i(tag: String, message: String?) {
        Log.i(tag, message ?: "")
    }
}
