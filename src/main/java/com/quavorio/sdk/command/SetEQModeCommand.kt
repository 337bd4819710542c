/*
 * Sets the device's EQ mode with command 99. When the 0x00 acknowledgement echoes 99 with status
 * 0, the sent mode is recorded on the device and returned as EQ_MODE_STATUS. Equality and hashing
 * compare identifier, command, payload length and payload contents, so two commands are equal
 * whenever those four match.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class SetEQModeCommand(eqMode: Byte) : BaseCommand() {
    init {
        setCommand(99.toByte())
        responseCommands.add(0.toByte())
        payload = byteArrayOf(eqMode)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        msg.setMessageId(MessageID.UNKNOWN)
        if (receivedCommand.command == 0.toByte()) {
            // A missing or one-byte payload returns UNKNOWN without touching the pending
            // expectation.
            if ((receivedCommand.payload == null) || (receivedCommand.payload!!.size <= 1)) return msg
            if ((99 == receivedCommand.payload!![0].toInt()) && (0.toByte() == receivedCommand.payload!![1])) {
                responseCommands.removeFirst()
                payload?.let {
                    // The acknowledgement carries no mode, so the byte that was sent is stored.
                    device.eqMode = it[0]
                }
                msg.setMessageId(MessageID.EQ_MODE_STATUS)
                msg.msgContent = device.getEqMode()
            }
        }
        return msg
    }

    override fun hashCode(): Int = Objects.hash(
        identifier,
        command,
        payloadLen,
        payload.contentHashCode()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SetEQModeCommand
        return identifier == that.identifier &&
                command == that.command &&
                payloadLen == that.payloadLen &&
                payload.contentEquals(that.payload)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
