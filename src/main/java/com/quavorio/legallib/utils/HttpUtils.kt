package com.quavorio.legallib.utils

import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {

    /** Blocking GET: the body as UTF-8 text, or null on any error or a status other than 200. */
    fun request(url: String?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) null
            else connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }
}
