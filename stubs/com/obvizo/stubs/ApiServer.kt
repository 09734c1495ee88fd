// Stand-in for the app's API server: an HTTP server on localhost holding the signed-in account (stubs/account.json).
package com.obvizo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress

object ApiServer {
    private var mServer: HttpServer? = null
    @Volatile
    private var mAccount: JSONObject? = null

    /** Serves [account] (the JSON of stubs/account.json) on localhost:[port] under [basePath]. */
    @Synchronized
    fun start(port: Int, basePath: String, account: String) {
        mAccount = JSONObject(account)
        if (mServer != null) return
        mServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext(basePath) { exchange ->
                try {
                    handle(exchange, exchange.requestURI.path.removePrefix(basePath))
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        mServer?.stop(0)
        mServer = null
    }

    /** The account as the server holds it; null once deleted. */
    fun account(): JSONObject? = mAccount

    private fun handle(exchange: HttpExchange, path: String) {
        val account = mAccount
        val (code, body) = when {
            account == null -> 404 to "{}"
            exchange.requestMethod == "GET" && path == "account/subscriptions" -> 200 to account.getJSONArray("subscriptions").toString()
            exchange.requestMethod == "DELETE" && path == "account" -> {
                mAccount = null
                200 to "{}"
            }
            exchange.requestMethod == "POST" && path == "account/password" -> {
                val request = JSONObject(exchange.requestBody.bufferedReader().readText())
                if (request.optString("current") != account.getString("password") || request.optString("new").isEmpty()) {
                    403 to "{}"
                } else {
                    account.put("password", request.getString("new"))
                    200 to "{}"
                }
            }
            else -> 404 to "{}"
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
