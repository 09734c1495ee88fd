/*
 * Actions dispatched by UserV3StoreManagement; observers match them by subclass.
 */
package com.obvizo.v2.classicV3.core.users.data.store

sealed class Actions {
    class OnAPIResponse(val apiRequestType: APIRequestType, val requestSuccess: Boolean) : Actions()
}
