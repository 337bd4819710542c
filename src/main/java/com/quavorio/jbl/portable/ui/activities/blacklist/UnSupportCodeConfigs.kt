/*
 * Holds per-product rules, parsed from a JSON object keyed by product id, that name chipsets to
 * block, a popup, actions and a firmware version. requestUnsupportedDevices fills the companion's
 * shared map from preferences, then replaces it from a background fetch. Every lookup reads
 * whichever map is current, so lookups made before it is set return null, false or a default.
 */
package com.quavorio.jbl.portable.ui.activities.blacklist

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.utils.JsonUtil
import com.quavorio.utils.SharePreferenceHelper
import java.io.Serializable
import java.util.HashMap
import java.util.LinkedList

data class UnSupportCodeConfigs(
    @SerializedName("device_name")
    var deviceName: String? = null,
    @SerializedName("chip_list")
    var chipList: LinkedList<LinkedList<Int>>? = null,
    @SerializedName("pop_up")
    var showingMessage: ShowingMessage? = null,
    @SerializedName("action")
    var actions: Actions? = null,
    @SerializedName("fw_version")
    var fwVersion: String? = null,
) : Serializable {
    override fun toString(): String =
        "UnSupportCodeConfigs(deviceName=$deviceName, chipList=$chipList, showingMessage=$showingMessage, actions=$actions)"

    companion object {
        const val TAG = "UnSupportDeviceConfigs"
        /**
         * Written on the caller's thread and again from the background worker;
         * getUnSupportedConfigs reads it.
         */
        private var configsMap: HashMap<String, Any>? = null
        private var configsContent: String? = null

        // Loads the cached configs first, then refreshes them from the remote url in the background.
        fun requestUnsupportedDevices(context: Context, configUrl: String) = with(context) {
            // The key is the package name plus "_UnSupportDeviceConfigs". An empty string is read
            // when nothing is stored.
            configsContent =
                SharePreferenceHelper.getString(
                    this,
                    packageName + "_" + TAG,
                    ""
                )
            val configs =
                JsonUtil.getJson().fromJson(configsContent, HashMap<String, Any>().javaClass)
            // The cached map replaces whatever map is currently held, including one from an
            // earlier fetch.
            configsMap = configs

            BackgroundWorker.getExecutor().execute {
                val content = AppUtils.request(configUrl)
                // A null or empty response leaves both the stored copy and the in-memory map as
                // they were.
                if (!TextUtils.isEmpty(content)) {
                    // The content is stored before it is parsed, so the next call starts from this
                    // copy.
                    SharePreferenceHelper.setString(
                        this,
                        packageName + "_" + TAG,
                        content
                    )
                    configsContent = content
                    configsMap = JsonUtil.getJson()
                        .fromJson(configsContent, HashMap<String, Any>().javaClass)
                }
            }
        }

        /**
         * The map entry is a generic parsed tree, so it is serialized back to JSON and parsed
         * again into this class. Returns null when no map is loaded or the pid is absent.
         */
        fun getUnSupportedConfigs(pid: String): UnSupportCodeConfigs? {
            configsMap?.get(pid)?.let {
                return JsonUtil.getJson()
                    .fromJson(
                        JsonUtil.getJson().toJson(it),
                        UnSupportCodeConfigs::class.java
                    )
            }
            return null
        }

        /**
         * True when an inner list of chipList has the same length as codes and equals it element
         * by element after toByte. For example, with [[1,2],[3]] and codes {3}, the second list
         * matches. 200 matches byte -56.
         */
        fun isBlacklistChipsetCodes(codes: ByteArray, pid: String): Boolean {
            val configs = getUnSupportedConfigs(pid)
            if (configs?.chipList != null) {
                configs.chipList?.let {
                    it.forEach { cc ->
                        if (cc.size == codes.size) {
                            var contains = true
                            cc.forEachIndexed { index, i ->
                                contains = contains && i.toByte() == codes[index]
                            }
                            if (contains) return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Returns null unless action status is true. Each feature string is parsed as a hex
         * byte, e.g. "1A" gives 26; values from "80" to "FF" become negative bytes.
         */
        fun requestActions(pid: String): ByteArray ?{
            val configs = getUnSupportedConfigs(pid)
            // A null action or status counts as false.
            if (configs?.actions?.status == true){
                val list = configs?.actions?.featureList?.map {
                   it.toInt(16).toByte()
                }
                return list?.toByteArray()
            }
            return null
        }

        fun isEnabledPopupForChipId(pid: String): Boolean {
            val configs = getUnSupportedConfigs(pid)
            // A missing popup or status counts as disabled.
            return configs?.showingMessage?.status == true
        }

        fun requestMessage(pid: String): MessageContent? {
            val configs = getUnSupportedConfigs(pid)
            return configs?.showingMessage?.message
        }

        fun requestFirmwareVersion(pid: String): String {
            val vs = getUnSupportedConfigs(pid)?.fwVersion
            // Falls back when there is no config or no fwVersion.
            return vs ?: "0.0.0.0"
        }
    }
}
