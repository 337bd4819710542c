/*
 * Requests an LE Audio status change with opcode 0xA3 and waits for a 0xA5 reply rather than the
 * generic ack. A reply of exactly one byte is read as the device role and stored on HmDevice, and
 * LE_AUDIO_STATUS is returned. Anything else leaves the message UNKNOWN and keeps the expectation
 * queued.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.MessageID
import java.util.Arrays
import java.util.Objects

class SetLeAudioStatusCommand(var audioStatus: Byte) : BaseCommand() {
    init {
        command = 0xA3.toByte()
        responseCommands.add(0xA5.toByte())
        // The payload is copied from audioStatus only once, here. Later assignments to audioStatus
        // change the reported content but not the bytes sent.
        payload = byteArrayOf(audioStatus)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen, Arrays.hashCode(payload))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SetLeAudioStatusCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen && Arrays.equals(payload, that.payload)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val message = BaseMessage()
        message.messageId = MessageID.UNKNOWN
        if (receivedCommand.command == 0xA5.toByte()) {
            val payload = receivedCommand.payload
            if (payload != null && payload.size == 1) {
                // Removes the 0xA5 entry by value, not by position.
                responseCommands.remove(0xA5.toByte())
                device.role = DeviceRole.getRole(receivedCommand.payload!![0])
                message.messageId = MessageID.LE_AUDIO_STATUS
                message.msgContent = audioStatus
            }
        }
        return message
    }
}
