/*
 * Asks the device for its LED movement speed (request -114, reply -113) and stores the first reply
 * byte in device.lightSpeed. The returned message carries the whole device. Equality and hashing
 * use identifier, command and payloadLen, so the payload plays no part.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqLedMovementSpeedCommand : BaseCommand() {
    init {
        command = -114
        responseCommands.add(-113)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val message = BaseMessage()

        // A different reply code, or a null or empty payload, returns UNKNOWN before
        // responseCommands or the device are touched.
        if (receivedCommand.command != (-113).toByte() ||
            receivedCommand.payload?.isEmpty() ?: true
        ) {
            message.messageId = MessageID.UNKNOWN
            return message
        }

        responseCommands.clear()
        val payloadRcv = receivedCommand.payload
        device.lightSpeed = payloadRcv!![0]

        message.messageId = MessageID.RET_LED_MOVEMENT_SPEED_STATUS
        message.setMsgContent(device)
        return message
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val obj = other as ReqLedMovementSpeedCommand

        return identifier == obj.identifier &&
                command == obj.command &&
                payloadLen == obj.payloadLen
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
