/*
 * A one-value enum: CHANNEL_UNKNOWN is the only OTA channel it can express.
 */
package com.quavorio.sdk.utils

enum class OTAChannel {
    CHANNEL_UNKNOWN
}
