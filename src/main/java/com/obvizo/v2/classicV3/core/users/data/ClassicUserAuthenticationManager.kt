/*
 * Sends the signed-in user's account calls to the API URL from the settings. doDelete and
 * changePassword hand their request to UserV3StoreManagement, which runs it on an IO thread and
 * dispatches whether the status was 200. request does the blocking HTTP work, and
 * GBSubscriptionManager also calls it directly.
 */
package com.obvizo.v2.classicV3.core.users.data

import com.obvizo.v2.classicV3.core.users.data.store.APIRequestType
import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement
import com.obvizo.v2.data.Settings
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The signed-in user's account requests on the app's API. */
object ClassicUserAuthenticationManager {
    private const val ACCOUNT_PATH = "account"
    private const val PASSWORD_PATH = "account/password"

    fun doDelete() {
        UserV3StoreManagement.runRequest(APIRequestType.DeleteAccount) {
            request("DELETE", ACCOUNT_PATH).first == HttpURLConnection.HTTP_OK
        }
    }

    fun changePassword(currentPassword: String, newPassword: String) {
        val body = JSONObject().put("current", currentPassword).put("new", newPassword).toString()
        UserV3StoreManagement.runRequest(APIRequestType.ChangePassword) {
            request("POST", PASSWORD_PATH, body).first == HttpURLConnection.HTTP_OK
        }
    }

    /** Sends a request to the API (blocking) and returns its status and body. */
    fun request(method: String, path: String, body: String? = null): Pair<Int, String> {
        val connection = URL(Settings.getGbsettingsApiUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // A status of 400 or more is read from the error stream. That stream can be null, so
            // the body falls back to an empty string: a 404 with no body returns 404 to "".
            val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            return code to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            // disconnect runs even when writing or reading throws, and the exception still reaches
            // the caller.
            connection.disconnect()
        }
    }
}
