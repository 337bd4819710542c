/*
 * Decodes a streaming status from an int or a string into OFFLINE, STREAMING or UNKNOWN. Any value
 * outside 0 or 1 and its one- or two-digit string forms gives UNKNOWN.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class StreamingStatus(val value: Int,val status: String) {
    UNKNOWN(-1,"Unknown"),
    OFFLINE(0,"OFFLINE"),
    STREAMING(1,"STREAMING");

    companion object {
        /**
         * streaming status
         *
         * @param status streaming status
         * @return streaming status
         */
        fun getStreamingStatus(status: Int): StreamingStatus {
            return when (status) {
                0 -> OFFLINE
                1 -> STREAMING
                else -> UNKNOWN
            }
        }

        fun getStreamingStatus(status: String?): StreamingStatus {
            // Null or empty input returns UNKNOWN early, so the when below only sees non-empty
            // strings.
            if(TextUtils.isEmpty(status))  return UNKNOWN
            return when (status) {
                "0", "00" -> OFFLINE
                "1", "01" -> STREAMING
                else -> UNKNOWN
            }

        }
    }
}
