/*
 * Sends command 0x13 with a device index byte and a fixed second byte 0x44, and expects 0x12. A
 * 0x12 reply with more than two payload bytes clears responseCommands and is passed to
 * commandProcessor.processCommand. The returned message carries only BATTERY_STATUS, with no
 * content.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqBatteryCommand(devIndex: Int) : BaseCommand() {
    init {
        command = 0x13.toByte()
        // An index of -1 is sent as 0. Other values are truncated to one byte, so 256 also becomes
        // 0.
        val index = if (devIndex == -1) 0x0 else devIndex
        payload =
            byteArrayOf(index.toByte(), Integer.parseInt("44", 16).toByte())
        responseCommands.add(0x12.toByte())
    }

    override fun onReceive(device: HmDevice,receivedCommand: Command): BaseMessage {
        val payload = receivedCommand.payload
        val message = BaseMessage()
        // 0x12 is below 0x80, so comparing the sign-extended command as an Int matches correctly.
        if (payload != null && payload.size > 2
            && 0x12 == receivedCommand.command.toInt()
        ) {
            responseCommands.clear()
            message.messageId= MessageID.BATTERY_STATUS
            commandProcessor.processCommand(device, receivedCommand,this)
        } else {
            message.messageId= MessageID.UNKNOWN
        }
        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
