/*
 * Reads the playtime boost status with request -79 and reply -77. The first payload byte is stored
 * in device.playtimeBoostStatus and returned as the message content. Equality and hashing use
 * identifier, command and payloadLen, and toString prints identifier and command in hex.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class ReqPlaytimeBoostCommand : BaseCommand() {
    init {
        command = -79
        responseCommands.add(-77)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val message = BaseMessage()

        // A wrong reply code or a null or empty payload returns UNKNOWN before any state changes.
        // The null test comes before the !!, so short-circuit evaluation skips the !! for a null
        // payload.
        if (receivedCommand.command != (-77).toByte() ||
            receivedCommand.payload == null ||
            receivedCommand.payload!!.isEmpty()
        ) {
            message.messageId = MessageID.UNKNOWN
            return message
        }

        // Only the -77 entry is removed from the expected replies.
        responseCommands.remove(-77)
        val payloadRcv = receivedCommand.payload
        device.playtimeBoostStatus = payloadRcv!![0]
        message.messageId = MessageID.RET_PLAYTIME_BOOST_STATUS
        message.setMsgContent(device.playtimeBoostStatus)
        return message
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val obj = other as ReqPlaytimeBoostCommand

        return identifier == obj.identifier &&
            command == obj.command &&
            payloadLen == obj.payloadLen
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

    override fun toString(): String {
        // identifier and command are each wrapped in a one-byte array so HexUtil encodes that
        // single byte; command -79, for example, is byte 0xB1.
        return "ReqPlaytimeBoostCommand{" +
            "identifier=" + HexUtil.encodeHexStr(byteArrayOf(identifier)) +
            ", command=" + HexUtil.encodeHexStr(byteArrayOf(command)) +
            ", payloadLen=" + payloadLen +
            '}'
    }
}
