/*
 * Queries microphone connection status for one device index, sending 0x13 and accepting reply
 * 0x12. A matching reply with more than two payload bytes is handed to
 * commandProcessor.processCommand. The returned message carries only the MIC_CONNECTION_STATUS id
 * and no content.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqMicStatusCommand(devIndex: Int) : BaseCommand() {
    init {
        command = 0x13
        // An index of -1 is sent as 0, so ReqMicStatusCommand(-1) sends [0x00, 0x53]; other values
        // keep only their low byte.
        val deviceIndex = if (devIndex == -1) 0x00 else devIndex.toByte()
        payload = byteArrayOf(deviceIndex.toByte(), "53".toInt(16).toByte())
        responseCommands.add(0x12)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payloadRcv = receivedCommand.payload
        val message = BaseMessage()
        if (payloadRcv == null || payloadRcv.size <= 2 || 0x12 != receivedCommand.command.toInt()) {
            message.messageId = MessageID.UNKNOWN
        } else {
            responseCommands.clear()

            message.messageId = MessageID.MIC_CONNECTION_STATUS

            commandProcessor.processCommand(device, receivedCommand, this)

            return message
        }

        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
