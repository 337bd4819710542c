/*
 * Decodes a Spotify quick access status from an int or a string into OFFLINE, TRIGGERED or
 * UNKNOWN, with UNKNOWN as the result for any unmatched input.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

/**
 * spotify quick access status
 */
enum class SpotifyQuickAccessStatus(val value: Int, val status: String) {
    UNKNOWN(
        -1,
        "Unknown"
    ),
    OFFLINE(
        0,
        "OFFLINE"
    ),
    TRIGGERED(
        1,
        "TRIGGERED"
    );

    companion object {
        /**
         * spotify quick access status
         *
         * @param status spotify quick access status
         * @return spotify quick access status
         */
        fun getSpotifyQuickAccessStatus(status: Int): SpotifyQuickAccessStatus {
            return when (status) {
                0 -> OFFLINE
                1 -> TRIGGERED
                else -> UNKNOWN
            }
        }

        fun getSpotifyQuickAccessStatus(status: String?): SpotifyQuickAccessStatus {
            // Null or empty input returns UNKNOWN before matching. Both one- and two-digit forms
            // match, so "01" gives TRIGGERED, but "001" gives UNKNOWN.
            if(TextUtils.isEmpty(status)) return UNKNOWN
            return when (status) {
                "0","00" -> OFFLINE
                "1", "01" -> TRIGGERED
                else -> UNKNOWN
            }

        }
    }
}
