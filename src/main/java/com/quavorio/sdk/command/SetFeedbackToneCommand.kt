/*
 * Builds the 0x67 request that carries one feedback-tone byte and interprets the reply. The
 * constructor fixes the opcode and payload and queues 0x00 as the expected response. onReceive
 * accepts only a generic ack that names 0x67 with status 0x00. It then copies the sent tone into
 * the shared HmDevice and reports FEEDBACK_TONE_STATUS.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import java.util.Arrays
import java.util.Objects

class SetFeedbackToneCommand(feedbackTone: Byte) : BaseCommand() {
    init {
        command = 0x67.toByte()
        payload = byteArrayOf(feedbackTone)
        // Only the generic ack is awaited, and onReceive removes it from this list once a matching
        // success arrives.
        responseCommands.add(0x00)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val message = BaseMessage()
        val payload = receivedCommand.payload
        // Generic ack (0x00) carrying the acknowledged opcode and a success status
        return if (receivedCommand.command == 0x00.toByte() && payload != null && payload.size > 1 && 0x67 == payload[0].toInt() && 0x00 == payload[1].toInt()) {
            responseCommands.removeFirst()
            val ownPayload = this.payload
            if (ownPayload != null) {
                // The stored tone comes from the request rather than the reply, because the ack
                // carries only the opcode and a status.
                device.feedbackToneStatus = ownPayload[0]
            }
            message.messageId = MessageID.FEEDBACK_TONE_STATUS
            message.msgContent = device.feedbackToneStatus
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }

    override fun hashCode(): Int {
        // The payload is hashed by content, so two commands built with the same tone hash alike,
        // which matches equals below.
        return Objects.hash(identifier, command, payloadLen, Arrays.hashCode(payload))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SetFeedbackToneCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen && Arrays.equals(payload, that.payload)
    }

    override fun toString(): String {
        return "SetFeedbackToneCommand{" +
                "identifier=" + HexUtil.encodeHexStr(byteArrayOf(identifier)) +
                ", command=" + HexUtil.encodeHexStr(byteArrayOf(command)) +
                ", payloadLen=" + payloadLen +
                ", payload=" + HexUtil.encodeHexStr(payload) +
                '}'
    }
}
