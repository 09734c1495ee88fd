/*
 * Connects blocking account requests to the screens. Each request runs in an IO coroutine, any
 * exception counts as a failure, and the outcome is set on the main thread as an OnAPIResponse.
 */
package com.obvizo.v2.classicV3.core.users.data.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs the user API requests off the main thread and dispatches their responses. */
object UserV3StoreManagement {
    private val mActions = MutableLiveData<Actions?>()

    /** Each action reaches the observers active when it is dispatched, then is cleared, so none sees it twice. */
    fun onActionDispatched(): LiveData<Actions?> = mActions

    fun runRequest(type: APIRequestType, request: () -> Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val success = try {
                request()
            } catch (e: Exception) {
                false
            }
            withContext(Dispatchers.Main) {
                mActions.value = Actions.OnAPIResponse(type, success)
                // Resetting to null right away means an observer that becomes active later
                // receives null instead of an old response.
                mActions.value = null
            }
        }
    }
}
