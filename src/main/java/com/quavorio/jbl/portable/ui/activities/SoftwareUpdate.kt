/*
 * Keeps, for each device MAC address, the firmware version at which the software update card was
 * closed. The map is stored as JSON in shared preferences under "software_update_card_closed". The
 * init block loads the map once, on first use of the object. After that, reads only use the
 * in-memory map, and setSoftwareCardClosed updates it and rewrites the whole JSON.
 */
package com.quavorio.jbl.portable.ui.activities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.log.Logger
import com.quavorio.utils.SharePreferenceHelper

import java.util.HashMap

object SoftwareUpdate {
    private val TAG = "SoftwareUpdate"
    private var hashMap: HashMap<String, String> = HashMap()

    init {
        var stringHashMap = SharePreferenceHelper.getString(
            JBLConnectBaseApplication.getAppContext(),
            "software_update_card_closed",
            ""
        )
        Logger.d(TAG, "init stringHashMap $stringHashMap")

        // A missing or empty preference leaves an empty map, so every address reads as not closed.
        if (!stringHashMap.isNullOrEmpty()) {
            val type = object : TypeToken<HashMap<String, String?>?>() {}.type
            hashMap = Gson().fromJson(stringHashMap, type)
        }
    }

    fun isSoftwareCardClosed(macAddress: String): Boolean {

        val fmVersion = hashMap[macAddress]

        Logger.d(TAG, "get macAddress ${fmVersion?.isNotEmpty() == true}")

        // An address counts as closed only if a non-empty version string is stored for it.
        return hashMap[macAddress]?.isNotEmpty() == true
    }

    fun getFirmwareFromMacAddress(macAddress: String): String {
        Logger.d(TAG, "get firmware ${hashMap[macAddress].toString()}")

        // For an unknown address this returns the text "null", because toString on a null value
        // gives that.
        return hashMap[macAddress].toString()
    }

    fun setSoftwareCardClosed(macAddress: String, fmVersion: String) {
        Logger.d(TAG, "set macAddress $macAddress}")

        hashMap[macAddress] = fmVersion

        // Saving the whole map keeps the preference in step with every change.
        saveInLocal()
    }


    private fun saveInLocal() {
        val gson = Gson()

        val stringHashMap = gson.toJson(hashMap)

        Logger.d(TAG, "save local stringHashMap $stringHashMap}")

        SharePreferenceHelper.setString(
            JBLConnectBaseApplication.getAppContext(),
            "software_update_card_closed",
            stringHashMap
        )
    }
}
