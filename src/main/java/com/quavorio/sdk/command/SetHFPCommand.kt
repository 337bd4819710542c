/*
 * Sends opcode 0x70 with one HFP byte and waits for the generic 0x00 ack. A reply naming 0x70 with
 * status 0x00 consumes the pending ack, writes the requested byte into HmDevice.hfpStatus and
 * returns HFP_STATUS with the whole device as content. Any other reply yields UNKNOWN and leaves
 * the queue untouched.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Arrays
import java.util.Objects

class SetHFPCommand(hfp: Byte) : BaseCommand() {
    init {
        command = 0x70.toByte()
        responseCommands.add(0x00)
        payload = byteArrayOf(hfp)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val message = BaseMessage()
        val payload = receivedCommand.payload
        // Generic ack (0x00) carrying the acknowledged opcode and a success status
        return if (receivedCommand.command == 0x00.toByte() && payload != null && payload.size > 1 && 0x70 == payload[0].toInt() && 0x00 == payload[1].toInt()) {
            // Reached only for a payload starting [0x70, 0x00]. A status of 0x01, or another
            // opcode such as 0x67, leaves the ack pending.
            responseCommands.removeFirst()
            val ownPayload = this.payload
            if (ownPayload != null) {
                device.hfpStatus = ownPayload[0]
            }
            Logger.d("TAG", "showSpeakerphoneLayout REP_HFP_STATUS")
            message.messageId = MessageID.HFP_STATUS
            message.msgContent = device
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen, Arrays.hashCode(payload))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Payloads are compared by content, and the javaClass check keeps other command types
        // unequal even when their bytes match.
        val that = other as SetHFPCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen && Arrays.equals(payload, that.payload)
    }
}
