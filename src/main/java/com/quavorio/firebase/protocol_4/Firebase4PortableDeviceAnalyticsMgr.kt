/*
 * Sends an analytics JSON string to the /portableanalytics POST operation of an API Gateway
 * client. uploadAwsServer builds that client anew on each call, with the test or production key
 * and endpoint chosen by isTest. It then parses and posts the JSON on a fresh thread, so the
 * caller returns at once and the result arrives only through the callback.
 */
package com.quavorio.firebase.protocol_4

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation
import com.amazonaws.mobileconnectors.apigateway.annotation.Service
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.quavorio.log.Logger
import com.ralteto.awsdataanalysisilib.utils.Constant
import telnodex.model.KinesisResponse

/**
 * Uploads the protocol-4 analytics JSON through the same API gateway as the other device analytics.
 * The callback runs on the upload thread, with true only when the gateway answers status 1.
 */
object Firebase4PortableDeviceAnalyticsMgr {
    private const val TAG = "Firebase4PortableDeviceAnalyticsMgr"

    @Service(endpoint = "https://audio-gateway.example/prod-stage")
    interface PortableAnalyticsClient {
        @Operation(path = "/portableanalytics", method = "POST")
        fun portableAnalyticsPost(body: JsonElement): KinesisResponse?
    }

    fun uploadAwsServer(isTest: Boolean, json: String, callback: (Boolean) -> Unit) {
        // Building the client happens on the caller's thread; only the request itself runs on the
        // background thread.
        val client = ApiClientFactory()
            .apiKey(if (isTest) Constant.AMAZON_API_KEY_TEST else Constant.AMAZON_API_KEY_PROD)
            .endpoint(if (isTest) Constant.AMAZON_URL_TEST else Constant.AMAZON_URL_PROD)
            .build(PortableAnalyticsClient::class.java)
        Thread {
            val uploaded = try {
                // Malformed JSON makes the parser throw, which the catch turns into false. A null
                // response or a missing response field also gives false, through the safe calls.
                client.portableAnalyticsPost(JsonParser.parseString(json))?.response?.status == 1
            } catch (e: Exception) {
                Logger.e(TAG, "uploadAwsServer exception: ", e)
                false
            }
            // The callback is called exactly once per upload, whether the post succeeded, failed
            // or threw.
            callback(uploaded)
        }.start()
    }
}
