/*
 * Reads the device's EQ mode with command 0x61. A non-empty 0x62 reply stores its first byte in
 * device.eqMode and returns it as EQ_MODE_STATUS content. equals and hashCode use only identifier,
 * command and payloadLen, so two instances of this request compare equal whenever those three
 * values match.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqEQModeCommand : BaseCommand() {

    init {
        command = 0x61.toByte()
        responseCommands.add(0x62.toByte())
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val baseMessage = BaseMessage()
        baseMessage.messageId = MessageID.UNKNOWN
        if (receivedCommand.command == 0x62.toByte() ) {
            val payload: ByteArray? = receivedCommand.payload
            if (null == payload || payload.isEmpty()) {
                return baseMessage
            }
            // removeFirst drops the single pending 0x62 code. An empty or missing payload has
            // already returned UNKNOWN by this point, which leaves the code pending.
            responseCommands.removeFirst()
            device.eqMode = payload[0]
            baseMessage.msgContent = device.eqMode
            baseMessage.messageId = MessageID.EQ_MODE_STATUS
        }
        return baseMessage
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val another = other as ReqEQModeCommand
        return (identifier == another.identifier
                && command == another.command
                && payloadLen == another.payloadLen);
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
