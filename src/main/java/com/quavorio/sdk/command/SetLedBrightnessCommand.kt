/*
 * Sends opcode 0x8A with brightness level, bright status and project status, in that order, and
 * hands the 0x8C reply to the shared commandProcessor.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class SetLedBrightnessCommand(var brightnessLevel: Byte, var brightStatus: Byte, var projectStatus: Byte) : BaseCommand() {
    init {
        command = 0x8A.toByte()
        payload = byteArrayOf(brightnessLevel,brightStatus, projectStatus)
        responseCommands.add(0x8C.toByte())
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val receivedPayload = receivedCommand.payload
        val message = BaseMessage()
        if (receivedPayload != null && 0x8C.toByte() == receivedCommand.command && receivedPayload.size > 2) {
            // A reply of at least three bytes clears every pending response. The returned message
            // carries only its id, and the reply itself goes to commandProcessor.
            responseCommands.clear()
            message.messageId = MessageID.RET_LED_BRIGHTNESS_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
        }
        else {
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }
}
