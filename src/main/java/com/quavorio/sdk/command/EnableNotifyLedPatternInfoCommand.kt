/*
 * Sends command 0x89 (written -0x77) with a one-byte status and waits for reply 0x88 (written
 * -0x78).
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class EnableNotifyLedPatternInfoCommand(status: Byte) : BaseCommand() {
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload = receivedCommand.payload
        var message = BaseMessage()
        // Only a reply with that command byte and more than two payload bytes clears the expected
        // responses and goes to the command processor; anything else is reported as UNKNOWN.
        payload?.takeIf {
            it.size > 2 && (-0x78).toByte() == receivedCommand.command
        }?.let {
            responseCommands.clear()
            message.messageId = MessageID.NOTIFY_LED_PATTERN_INFO_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
        } ?: run {
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }

    override fun isChangeCommand(): Boolean = false

    init {
        command = (-0x77).toByte()
        responseCommands.add((-0x78).toByte())
        payload = byteArrayOf(status)
    }
}
