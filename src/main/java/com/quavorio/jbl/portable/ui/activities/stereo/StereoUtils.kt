/*
 * Finds scanned speakers by address or stereo group ID, and stores stereo group display names as a
 * JSON string-to-string map in shared preferences. Lookups walk the scan manager's current device
 * list and return the first case-insensitive match. getGroupName reads the map under a fixed
 * preference key, while the setter and remover go through getMapFromSP and then rewrite the whole
 * map as JSON under the caller's key.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavorio.jbl.portable.R
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.utils.SharePreferenceHelper
import java.util.HashMap

object StereoUtils {

    /**
     * Returns null for an empty mac, a missing scan manager or an empty device list.
     */
    fun getDeviceByMac(mac: String): HmDevice? {
        if (TextUtils.isEmpty(mac)) {
            return null
        }
        val deviceList = DeviceMgr.getScanManager()?.deviceList
        if (null != deviceList && !deviceList.isEmpty()) {
            for (spk in deviceList) {
                // Because && binds tighter than ||, a device matches if either its MAC or its BLE
                // address is non-empty and equals mac, ignoring case.
                if (!TextUtils.isEmpty(spk.deviceMAC) && mac.equals(spk.deviceMAC, true) || !TextUtils.isEmpty(spk.bleAddress) && mac.equals(spk.bleAddress, true))
                    return spk
            }
        }
        return null
    }

    /**
     * Returns the first device whose non-empty stereoGroupId equals the argument, ignoring case,
     * or null.
     */
    fun getDeviceByStereoGroupID(stereoGroupId: String): HmDevice? {
        if (TextUtils.isEmpty(stereoGroupId)) {
            return null
        }
        val deviceList = DeviceMgr.getScanManager()?.deviceList
        if (null != deviceList && !deviceList.isEmpty()) {
            for (spk in deviceList) {
                if (!TextUtils.isEmpty(spk.stereoGroupId) && stereoGroupId.equals(spk.stereoGroupId, true))
                    return spk
            }
        }

        return null
    }

    fun getGroupName(context: Context, groupId: String): String {
        // The default is an empty map's JSON ("{}"), so a missing preference parses to an empty
        // map.
        var json = Gson().toJson(HashMap<String, String>())
        json = SharePreferenceHelper.getString(context, "stereo_name_hashmap", json) ?: json

        val token = object : TypeToken<HashMap<String, String>>() {}
        val groupNameMap = Gson().fromJson<HashMap<String, String>>(json, token.type)

        // Falls back to the localized stereo label unless the map holds a non-null name for
        // groupId.
        var returnVal = context.getString(R.string.stereo)
        if (groupNameMap?.get(groupId) != null) {
             groupNameMap.get(groupId)?.let {
                 Logger.d("StereoUtils", "Group Name fetched for the $groupId is : $returnVal")
                 returnVal = it
            }
        }
        return returnVal
    }

    /**
     * Read-modify-write: an existing entry for mapKey is overwritten, and nothing is saved if the
     * map cannot be read.
     */
    fun setGroupNameIntoSP(context: Context, spKey: String, mapKey: String, mapValue: String?) {
        getMapFromSP(context, spKey)?.apply {
            this[mapKey] = mapValue
            val json = Gson().toJson(this)
            SharePreferenceHelper.setString(context, spKey, json)
        }

    }

    /**
     * Removing an absent key still rewrites the same map back to preferences.
     */
    fun removeGroupNameFromSP(context: Context, spKey: String, mapKey: String) {
        getMapFromSP(context, spKey)?.apply {
            this.remove(mapKey)
            val json = Gson().toJson(this)
            SharePreferenceHelper.setString(context, spKey, json)
        }
    }


    /**
     * Parses the stored JSON into a mutable HashMap that callers change in place before saving it.
     */
    private fun getMapFromSP(context: Context, key: String?): HashMap<String, String?>? {
        var json = Gson().toJson(HashMap<String, String>())
        json = SharePreferenceHelper.getString(context, key!!, json)

        val token = object : TypeToken<HashMap<String, String>>() {}
        return Gson().fromJson(json, token.type)
    }
}
