/*
 * Serializable pair of OTA channel and OTA status with fixed Gson field names, both starting at
 * their UNKNOWN values until set.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import com.quavorio.sdk.utils.OTAChannel
import com.quavorio.sdk.utils.OTAStatus
import java.io.Serializable

class OTAInfo : Serializable {

    @SerializedName("otaChannel")
    var otaChannel: OTAChannel = OTAChannel.CHANNEL_UNKNOWN;

    @SerializedName("otaStatus")
    var otaStatus: OTAStatus = OTAStatus.STATUS_UNKNOWN;

    override fun toString(): String {
        return "OTAInfo{" +
                "otaChannel=" + otaChannel +
                ", otaStatus=" + otaStatus +
                '}';
    }
}
