/*
 * Decodes a stereo partner status from an int or a string into OFFLINE, ONLINE or UNKNOWN,
 * returning UNKNOWN for unmatched input.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class StereoPartnerStatus(val value: Int,val status: String) {
    UNKNOWN(-1,"Unknown"),
    OFFLINE(0,"OFFLINE"),
    ONLINE(1,"ONLINE");


    companion object {
        fun getStereoPartnerStatus(status: Int): StereoPartnerStatus {
            return when (status) {
                0 -> OFFLINE
                1 -> ONLINE
                else -> UNKNOWN
            }
        }

        fun getStereoPartnerStatus(status: String?): StereoPartnerStatus {
            // Null or empty input returns UNKNOWN, and "00" and "0" both give OFFLINE.
            if(TextUtils.isEmpty(status)) return UNKNOWN
            return when (status) {
                "0","00" -> OFFLINE
                "1", "01" -> ONLINE
                else -> UNKNOWN
            }
        }
    }
}
