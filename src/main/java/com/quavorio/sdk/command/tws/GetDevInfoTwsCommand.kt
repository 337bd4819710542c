/*
 * Requests device info with command 0x11 and leaves payload as the base class set it. Only reply
 * 0x12 is accepted; it is passed to commandProcessor and reported as DEVICE_INFO.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.GetDevInfoCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class GetDevInfoTwsCommand : GetDevInfoCommand() {
    init {
        command = "11".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("12".toInt(16).toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val data = receivedCommand.payload
        val msg = BaseMessage()
        // Two or fewer payload bytes end early with a default BaseMessage, not one marked UNKNOWN.
        if (data == null || data.size <= 2) {
            return msg
        }
        if (responseCommands[0] != receivedCommand.command) {
            msg.messageId = MessageID.UNKNOWN
            return msg
        }
        // Emptied before processing, once the code matches the single expected entry.
        responseCommands.clear()
        msg.messageId = MessageID.DEVICE_INFO
        commandProcessor.processCommand(device, receivedCommand, this)
        return msg
    }

    override fun isChangeCommand() = false
}
