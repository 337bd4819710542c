/*
 * Queries LE Audio status with command 0xA4. A 0xA5 reply with at least one payload byte sets
 * device.leAudioStatus to that first byte and returns it as LE_AUDIO_STATUS content; empty,
 * missing or other replies yield UNKNOWN. The pending 0xA5 code is removed only on a valid reply,
 * and equality, hashing and toString use only identifier, command and payloadLen.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqLeAudioStatusCommand : BaseCommand() {

    init {
        command = 0xA4.toByte()
        responseCommands.add(0xA5.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val baseMessage = BaseMessage()
        if (receivedCommand.command == 0xA5.toByte() ) {
            val payload = receivedCommand.payload
            // An empty or missing payload returns before the removal below, so 0xA5 stays in
            // responseCommands.
            if (null == payload  || payload.isEmpty()) {
                baseMessage.messageId = MessageID.UNKNOWN
                return baseMessage
            }
            // Removal by value is a no-op once the code is gone, so a second valid reply still
            // overwrites leAudioStatus.
            responseCommands.remove(0xA5.toByte())
            device.leAudioStatus = payload[0]
            baseMessage.messageId =  MessageID.LE_AUDIO_STATUS
            baseMessage.msgContent = device.leAudioStatus
            return baseMessage
        }
        baseMessage.messageId = MessageID.UNKNOWN
        return baseMessage
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val another = other as ReqLeAudioStatusCommand
        return (identifier == another.identifier
                && command == another.command
                && payloadLen == another.payloadLen)
    }

    override fun toString(): String {
        // Both byte fields are wrapped in one-byte arrays so that HexUtil.encodeHexStr can render
        // them.
        return "ReqLeAudioStatusCommand{" +
                "identifier=" + HexUtil.encodeHexStr(byteArrayOf(identifier)) +
                ", command=" + HexUtil.encodeHexStr(byteArrayOf(command)) +
                ", payloadLen=" + payloadLen +
                '}'
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
