/*
 * Sends command 0x56 with no payload and expects 0x57. A 0x57 reply with at least one payload byte
 * stores that byte, as an unsigned value, in device.brightness and returns it under
 * BRIGHTNESS_STATUS. Any other reply returns the UNKNOWN id set up front.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqBrightnessCommand : BaseCommand() {
    init {
        command = 0x56.toByte()
        payload = null
        responseCommands.add(0x57.toByte())
    }

    override fun onReceive(device: HmDevice,receivedCommand: Command): BaseMessage {
        val baseMessage = BaseMessage()
        // Preset so that the early return and non-0x57 replies both yield UNKNOWN.
        baseMessage.messageId=MessageID.UNKNOWN

        if (0x57 == receivedCommand.command.toInt()) {
            val payload = receivedCommand.payload
            // An empty 0x57 reply returns before removeFirst, so the expected response stays
            // queued.
            if (payload == null || payload.isEmpty()) {
                return baseMessage
            }
            responseCommands.removeFirst()
            // Masking reads the byte as unsigned: 0xC8, which is -56 as a Byte, becomes 200.
            device.brightness = payload[0].toInt() and 0xFF
            baseMessage.msgContent = device.brightness
            baseMessage.messageId=MessageID.BRIGHTNESS_STATUS
        }
        return baseMessage
    }

    /**
     * Uses the same three fields as equals, so the hash code agrees with equality.
     */
    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o == null || javaClass != o.javaClass) {
            return false
        }
        val that = o as ReqBrightnessCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
