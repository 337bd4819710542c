/*
 * Sends the 0x15 request with token 0x49 and a raw status byte to set a device's channel lock. A
 * 0x00 acknowledgement for command 0x15 is answered with a DEVICE_INFO message. No device field is
 * updated on success; the message only carries the device.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

/**
 * Command to set the BT channel lock
 * @constructor
 * @param devIndex Int
 * @param status Byte
 */
open class SetChannelLockCommand (devIndex:Int,status:Byte)  : BaseCommand() {
    private var devIndex: Byte

    init {
        setCommand(0x15)
        responseCommands.add(0x00)
        this.devIndex = devIndex.toByte()
        // The layout is device index, 0x49, status; a devIndex of -1 is sent as 0.
        setPayload(byteArrayOf(if (devIndex == -1) 0 else devIndex.toByte(), Integer.parseInt("49", 16).toByte(),status))
    }

    fun setDevIndex(devIndex: Int) {
        this.devIndex = devIndex.toByte()
        payload?.let {
            // Unlike the constructor, this writes -1 as 0xFF.
            it[0] = this.devIndex
        }
    }


    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        if (receivedCommand.command == 0x00.toByte()) {
            val receivedPayload = receivedCommand.payload
            // Only payload bytes 0x15 then 0x00 count as success. Anything else returns UNKNOWN
            // and leaves the 0x00 expectation in place.
            if (receivedPayload != null && receivedPayload.size > 1 && (0x15 == receivedPayload[0].toInt()) && (0x00.toByte() == receivedPayload[1])) {
                responseCommands.removeFirst()
                msg.setMessageId(MessageID.DEVICE_INFO)
                msg.setMsgContent(device)
                return msg
            }
        }
        msg.setMessageId(MessageID.UNKNOWN)
        return msg
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
