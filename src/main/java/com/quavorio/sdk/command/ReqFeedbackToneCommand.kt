/*
 * Requests the feedback tone state with command 0x65 and sets no payload here. A 0x66 reply with
 * at least one byte stores that byte in device.feedbackToneStatus and returns it under
 * FEEDBACK_TONE_STATUS; any other reply yields UNKNOWN. Equality, hashing and toString depend only
 * on identifier, command and payloadLen, so instances that share those values count as the same
 * key in hash-based collections.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqFeedbackToneCommand : BaseCommand() {

    init {
        command = 0x65.toByte()
        responseCommands.add(0x66.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val baseMessage = BaseMessage()
        if (receivedCommand.command == 0x66.toByte() ) {
            val payload = receivedCommand.payload
            if (null == payload || payload.isEmpty()) {
                baseMessage.messageId = MessageID.UNKNOWN
                return baseMessage
            }
            // Removing the code by value leaves the list unchanged if it is already gone, so a
            // repeated reply still updates the device.
            responseCommands.remove(0x66.toByte())
            device.feedbackToneStatus = payload[0]
            baseMessage.messageId =  MessageID.FEEDBACK_TONE_STATUS
            baseMessage.msgContent = device.feedbackToneStatus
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
        // Requires an exact class match, so a subclass instance never equals this one, even with
        // the same fields.
        if (other == null || javaClass != other.javaClass) return false
        val another = other as ReqFeedbackToneCommand
        return (identifier == another.identifier
                && command == another.command
                && payloadLen == another.payloadLen)
    }

    /**
     * identifier and command are shown as hex text through HexUtil, and payloadLen as a decimal
     * number.
     */
    override fun toString(): String {
        return "ReqFeedbackToneCommand{" +
                "identifier=" + HexUtil.encodeHexStr(byteArrayOf(identifier)) +
                ", command=" + HexUtil.encodeHexStr(byteArrayOf(command)) +
                ", payloadLen=" + payloadLen +
                '}'
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
