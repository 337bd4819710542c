/*
 * Defines a change command with command byte 0x01 and its own fixed two-byte payload, turning a
 * matching reply into a DEVICE_INFO message for the device.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ClearDevicePlayAnalyticsBrEdrCommand : BaseCommand() {
    override fun isChangeCommand(): Boolean {
        return true
    }

    init {
        command = 0x01
        payload = byteArrayOf(0x96.toByte(), 0x00)
        responseCommands.clear()
    }

    /**
     * Matches only a reply whose command byte is 0x00 and whose payload has more than 2 bytes;
     * otherwise the result is an UNKNOWN message, never null.
     */
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val data = receivedCommand.payload
        val msg = BaseMessage()
        if (data != null && data.size > 2 && receivedCommand.command == 0x00.toByte()) {
            responseCommands.clear()
            msg.setMessageId(MessageID.DEVICE_INFO)
            msg.setMsgContent(device) // finish sequence
            return msg
        }
        msg.setMessageId(MessageID.UNKNOWN)
        return msg
    }
}
