/*
 * Reads the light status by sending 0x71 with no payload and accepting reply 0x72, whose first
 * payload byte goes to device.lightStatus. Unlike several sibling commands, equality here also
 * includes the payload, which equals compares by content.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqLightStatusCommand : BaseCommand() {
    init {
        command = 0x71.toByte()
        responseCommands.add(0x72.toByte())
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {

        val payloadRcv = receivedCommand.payload
        val message = BaseMessage()

        // A reply needs code 0x72 and at least one payload byte. Anything else returns UNKNOWN
        // without touching the device or responseCommands.
        if (0x72 == receivedCommand.command.toInt() &&
            payloadRcv != null &&
            payloadRcv.isNotEmpty()
        ) {
            // removeFirst drops only the head of the expected-reply list, which the init block
            // filled with 0x72.
            responseCommands.removeFirst()

            device.lightStatus = payloadRcv[0]

            message.messageId = MessageID.LIGHT_STATUS
            message.setMsgContent(device)
            return message
        }
        message.messageId = MessageID.UNKNOWN
        return message
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen, payload)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val obj = other as ReqLightStatusCommand

        return identifier == obj.identifier &&
            command == obj.command &&
            payloadLen == obj.payloadLen &&
            payload.contentEquals(obj.payload)
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
