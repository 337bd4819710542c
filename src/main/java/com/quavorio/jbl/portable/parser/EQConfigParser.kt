/*
 * Loads EQ preset lists for a product id, either from JSON files bundled as assets or, through
 * initPresetEQ, from a remote JSON array fetched with Volley. Both lists are cached in
 * companion-object fields that every instance shares. Once a list is set, the getters return it
 * without rereading, whatever pid is passed. A later network response replaces presetEQ. Products
 * without the matching feature get null.
 */
package com.quavorio.jbl.portable.parser

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil

import java.io.InputStreamReader

class EQConfigParser {
    /**
     * The asset name is the product's eqConfig, or the bundled default when that value is null or
     * empty.
     */
    fun getPresetList(context: Context, pid: String): ArrayList<PresetModel>? {
        return if (DeviceUtils.isSupportedFeature(pid, "PRESET_EQ")) {
            if (presetEQ == null) {
                Logger.d(TAG, "getPresetList presetEQ is null so fetch it.")
                val productItem = DeviceUtils.getProductItem(pid)
                val config = if (productItem?.eqConfig != null && productItem.eqConfig!!.isNotEmpty()) {
                    productItem.eqConfig
                } else {
                    "pulse5_preset_eq.json"
                }

                // If the asset does not exist, open throws, and the exception reaches the caller.
                val str = context.assets.open(config!!)
                val reader = InputStreamReader(str)
                // use closes the reader, and with it the asset stream, even if parsing throws.
                reader.use { presetEQ = JsonUtil.json.fromJson(it, typeToken.type) }
            }
            presetEQ
        } else {
            null
        }
    }


    /**
     * Follows the same path as getPresetList, but is gated on PLAY_TIME_BOOST and uses
     * playTimeBoostConfig with its own default file.
     */
    fun getPlayTimeBoostPresetList(context: Context, pid: String): ArrayList<PresetModel>? {
        return if (DeviceUtils.isSupportedFeature(pid, "PLAY_TIME_BOOST")) {
            if (playTimeBoostPresetEQ == null) {
                val productItem = DeviceUtils.getProductItem(pid)
                val config = if (productItem?.playTimeBoostConfig != null && productItem.playTimeBoostConfig!!.isNotEmpty()) {
                    productItem.playTimeBoostConfig
                } else {
                    "xtreme4_play_time_boost_eq.json"
                }
                val str = context.assets.open(config!!)
                val reader = InputStreamReader(str)
                reader.use { playTimeBoostPresetEQ = JsonUtil.json.fromJson(it, typeToken.type) }
            }
            playTimeBoostPresetEQ
        } else {
            null
        }
    }

    companion object {
        private const val TAG = "EQConfigParser"
        /**
         * The anonymous subclass keeps the generic ArrayList<PresetModel> type available at
         * runtime, so Gson builds PresetModel elements rather than maps.
         */
        val typeToken: TypeToken<ArrayList<PresetModel>> = object : TypeToken<ArrayList<PresetModel>>() {

        }
        private var presetEQ: ArrayList<PresetModel>? = null
        private var playTimeBoostPresetEQ: ArrayList<PresetModel>? = null
        /**
         * Created on first use and then reused by later requests.
         */
        private var requestQueue: RequestQueue? = null

        /**
         * Sends a GET request whose success callback overwrites presetEQ. The error listener is
         * empty, so a failed request leaves the current value unchanged.
         */
        fun initPresetEQ(ctx: Context, pid: String) {
            Logger.d(TAG, "getPresetEqPath : https://config-storage.example/portable/app_configs/portable_preset_eq/${DeviceUtils.getPresetEqPath(pid)}")
            val mJsonRequest = JsonArrayRequest(
                Request.Method.GET,
                "https://config-storage.example/portable/app_configs/portable_preset_eq/" + DeviceUtils.getPresetEqPath(
                    pid
                ), null,
                { response ->
                    presetEQ = JsonUtil.json.fromJson(response.toString(), typeToken.type)
                }
            ) { }
            mJsonRequest.setShouldCache(true)
            // Building the queue from the application context keeps the queue from holding a
            // shorter-lived context.
            val queue = requestQueue ?: Volley.newRequestQueue(ctx.applicationContext).also { requestQueue = it }
            queue.add(mJsonRequest)
        }
    }
}
