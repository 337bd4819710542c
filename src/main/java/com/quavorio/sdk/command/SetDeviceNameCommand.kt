/*
 * Builds the rename frame and, on a matching ack, stores the new name on the device. onReceive
 * replaces BaseCommand's, so no CommandProcessor runs. Only a 0x00 reply whose payload starts 0x15
 * with status 0x00 clears the awaited reply; anything else yields UNKNOWN and leaves the command
 * unfinished.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

/**
 * Renames the device: set-device-info 0x15 with the name token, [devIndex, 0xC1, len, UTF-8 name].
 * The device acks with 0x00 [0x15, status].
 */
class SetDeviceNameCommand(devIndex: Int, private val name: String) : BaseCommand() {
    init {
        command = 0x15
        responseCommands.add(0x00)
        val nameBytes = name.toByteArray()
        // A devIndex of -1, HmDevice's start value for deviceIndex, goes out as 0; a name over 255
        // bytes wraps the length byte.
        payload = byteArrayOf(if (devIndex == -1) 0 else devIndex.toByte(), 0xC1.toByte(), nameBytes.size.toByte()) + nameBytes
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        val ack = receivedCommand.payload
        msg.messageId = MessageID.UNKNOWN
        if (receivedCommand.command == 0x00.toByte() && ack != null && ack.size > 1 && ack[0] == 0x15.toByte() && ack[1] == 0x00.toByte()) {
            responseCommands.removeFirst()
            device.deviceName = name
            msg.messageId = MessageID.DEVICE_NAME
            msg.msgContent = device
        }
        return msg
    }

    override fun isChangeCommand(): Boolean = true
}
