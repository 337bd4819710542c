/*
 * Sends command 0xAC with caller-supplied feature bytes and parses the 0xAD reply into feature
 * records that are stored on the device. A reply that is empty, null or carries another command
 * byte yields an UNKNOWN message.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ControlDeviceFeatureCommand(controlFeatures: ByteArray) : BaseCommand() {
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload: ByteArray? = null
        // The reply payload is copied first, so parsing and the arrays stored on the device never
        // share the received array.
        receivedCommand.payload?.let {
            payload = ByteArray(it.size)
            System.arraycopy(it, 0, payload, 0, it.size)
        }
        var message = BaseMessage()
        payload?.takeIf {
            it.isNotEmpty() && (0xad).toByte() == receivedCommand.command
        }?.let {
            responseCommands.clear()
            message.messageId = MessageID.CONTROL_DEVICE_FEATURES
            // Entries are laid out as: feature id, data length, data
            var remain: ByteArray = it
            // Parsing stops once two or fewer bytes remain, or at a zero or oversized length. For
            // example, 01 02 AA BB 02 01 CC stores AA BB as vendor codes and CC as disabled
            // features, then ends on an empty remainder.
            while (remain.size > 2) {
                val featureId = remain[0]
                val dataLength = remain[1].toInt()
                if (dataLength > 0 && dataLength <= remain.size - 2) {
                    val data = ByteArray(dataLength)
                    System.arraycopy(remain, 2, data, 0, dataLength)
                    val remainLength = remain.size - dataLength - 2
                    val remainData = ByteArray(remainLength)
                    System.arraycopy(remain, 2 + dataLength, remainData, 0, remainLength)
                    remain = remainData

                    // Entries with any other id are consumed and dropped.
                    if (featureId == 1.toByte()) {
                        device.vendorCodes = data
                    } else if (featureId == 2.toByte()) {
                        device.disabledFeatures = data
                    }
                } else {
                    break
                }
            }
        } ?: run {
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }

    override fun isChangeCommand(): Boolean = true

    init {
        command = (0xaC).toByte()
        payload = controlFeatures
        responseCommands.add((0xad).toByte())
    }
}
