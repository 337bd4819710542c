/*
 * Requests LED brightness with command 0x8B and expects a 0x8C reply. onReceive accepts only a
 * 0x8C reply with at least three payload bytes: it clears the pending codes, passes the frame to
 * commandProcessor and reports RET_LED_BRIGHTNESS_STATUS. Any other reply gives UNKNOWN and leaves
 * the code pending.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqLedBrightnessCommand : BaseCommand() {

    init {
        command = 0x8B.toByte()
        responseCommands.add(0x8C.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payload = receivedCommand.payload
        val baseMessage = BaseMessage()
        // Short payloads and foreign commands take the same path, so a 0x8C reply with only 2
        // bytes also returns UNKNOWN.
        if (null == payload
            || payload.size <= 2
            || receivedCommand.command != 0x8C.toByte()
        ) {
            baseMessage.messageId = MessageID.UNKNOWN
            return baseMessage
        }
        responseCommands.clear()
        baseMessage.messageId = MessageID.RET_LED_BRIGHTNESS_STATUS
        // The returned message gets no msgContent here; the frame itself is handed to
        // commandProcessor.
        commandProcessor.processCommand(device, receivedCommand, this)
        return baseMessage
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val another = other as ReqLedBrightnessCommand
        return (identifier == another.identifier
                && command == another.command
                && payloadLen == another.payloadLen)
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
