/*
 * Reads vendor codes and disabled features with request -85 and reply -83, whose payload is a run
 * of type-length-content entries. onReceive walks the entries on a copy of the payload. It stores
 * type 1 content in device.vendorCodes and type 2 content in device.disabledFeatures. The message
 * carries only the RET_DEVICE_FEATURES id.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqVendorCodesAndDisabledFeaturesCommand : BaseCommand() {
    companion object {
        const val TYPE_VENDOR_CODE = 1
        const val TYPE_DISABLED_FEATURES = 2
    }

    init {
        command = -85
        responseCommands.add(-83)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payloadRcv = receivedCommand.payload?.copyOf()
        val message = BaseMessage()
        if (payloadRcv == null || payloadRcv.isEmpty() || -83 != receivedCommand.command.toInt()) {
            message.messageId = MessageID.UNKNOWN
        } else {
            responseCommands.clear()
            message.messageId = MessageID.RET_DEVICE_FEATURES
            // Each entry is type(1 byte) + length(1 byte) + content(length bytes)
            while (payloadRcv!!.size > 2) {
                val type = payloadRcv[0]
                val length = payloadRcv[1].toInt()
                // Parsing stops at a zero or negative length, or at one larger than the bytes
                // left. Lengths above 127 read as negative because the byte is signed.
                if (length <= 0 || length > payloadRcv.size - 2) break

                val content = ByteArray(length)
                System.arraycopy(payloadRcv, 2, content, 0, content.size)

                // For [1, 2, a, b, 2, 1, c], [a, b] is stored as vendor codes, leaving [2, 1, c].
                // Then [c] is stored as disabled features, and the payload ends empty.
                val remaining = ByteArray(payloadRcv.size - 2 - length)
                System.arraycopy(payloadRcv, 2 + length, remaining, 0, remaining.size)

                // Unknown types are skipped, and a repeated type overwrites the earlier content.
                when (type) {
                    TYPE_VENDOR_CODE.toByte() -> {
                        device.vendorCodes = content
                    }
                    TYPE_DISABLED_FEATURES.toByte() -> {
                        device.disabledFeatures = content
                    }
                }

                payloadRcv = remaining
            }
            return message
        }
        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
