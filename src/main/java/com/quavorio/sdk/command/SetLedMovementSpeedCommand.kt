/*
 * Sets the LED movement speed with opcode 0x8D and one status byte, and expects a 0x8F reply.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class SetLedMovementSpeedCommand(status: Byte) : BaseCommand() {
    init {
        command = 0x8D.toByte()
        responseCommands.add(0x8F.toByte())
        payload = byteArrayOf(status)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val message = BaseMessage()
        return if (receivedCommand.command == 0x8F.toByte() && receivedCommand.payload?.size!! > 0) {
            // Clears all pending responses, not only 0x8F.
            responseCommands.clear()
            // Unlike the ack-based setters, this reads the stored speed from the reply's first
            // byte. HmDevice therefore holds what the device returned rather than what was sent.
            device.lightSpeed = receivedCommand.payload!![0]
            message.messageId = MessageID.RET_LED_MOVEMENT_SPEED_STATUS
            message.msgContent = device
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }
}
