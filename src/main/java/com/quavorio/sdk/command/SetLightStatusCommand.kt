/*
 * Switches the light status with opcode 0x73 and one byte, confirmed by the generic 0x00 ack. A
 * success ack for 0x73 consumes the pending ack, writes the requested byte to HmDevice.lightStatus
 * and returns LIGHT_STATUS with the device as content. Other replies give UNKNOWN.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Arrays
import java.util.Objects

class SetLightStatusCommand(status: Byte) : BaseCommand() {
    init {
        command = 0x73.toByte()
        responseCommands.add(0x00)
        payload = byteArrayOf(status)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val payload = receivedCommand.payload
        val message = BaseMessage()
        // Generic ack (0x00) carrying the acknowledged opcode and a success status
        return if (receivedCommand.command == 0x00.toByte() && payload != null && payload.size > 1 && 0x73 == payload[0].toInt() && 0x00 == payload[1].toInt()) {
            // Consumes the pending ack, so the command is no longer waiting for it.
            responseCommands.removeFirst()
            val ownPayload = this.payload
            if (ownPayload != null) {
                // Taken from the request, since the ack holds only the opcode and a status. A
                // request of 0x01 thus sets lightStatus to 0x01.
                device.lightStatus = ownPayload[0]
            }
            message.messageId = MessageID.LIGHT_STATUS
            message.msgContent = device
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen, Arrays.hashCode(payload))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SetLightStatusCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen && Arrays.equals(payload, that.payload)
    }
}
