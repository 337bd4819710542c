/*
 * Sets an LED pattern with command 0x53 and expects a 0x00 acknowledgement. The payload is the
 * pattern id byte followed by any status bytes. An acknowledgement echoing 0x53 with status 0x00
 * stores the id on a Pulse2Device.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class SetTwsLedPatternCommand(private val patternId: Int, private val patternStatus: ByteArray?) : BaseCommand() {
    init {
        command = "53".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("00".toInt(16).toByte())
        // Sized as one id byte plus the status bytes. Id 3 with status 01 02 gives 03 01 02, and a
        // null status leaves only the id byte.
        payload = if (patternStatus != null) {
            ByteArray(1 + patternStatus.size)
        } else {
            ByteArray(1)
        }
        payload?.run {
            set(0, patternId.toByte())
            patternStatus?.run {
                System.arraycopy(patternStatus, 0, payload, 1, patternStatus.size)
            }
        }
    }

    override fun onReceive(device: HmDevice, receiveCommand: Command): BaseMessage {
        val msg = BaseMessage()
        val message = receiveCommand.payload
        // Any 0x00 reply of two or more bytes is reported as DEVICE_INFO and stops expecting 0x00,
        // whether or not its status byte is zero.
        if (0x00.toByte() == receiveCommand.command && message != null && message.size > 1) {
            // The id is saved only when the reply echoes 0x53 with status 0x00. patternId is
            // truncated to a byte, so 300 becomes 44.
            if (message[0] == 0x53.toByte() && message[1] == 0x00.toByte() && device is Pulse2Device) {
                device.ledPatternId = patternId.toByte()
            }
            responseCommands.remove(0x00.toByte())
            msg.messageId = MessageID.DEVICE_INFO
            return msg
        }
        msg.messageId = MessageID.UNKNOWN
        return msg
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
