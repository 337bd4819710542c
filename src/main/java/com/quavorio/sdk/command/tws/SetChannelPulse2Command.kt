/*
 * Builds channel-assignment command 0x15, whose three-byte payload holds a device index, a 0x46
 * token and a channel code. setDevIndex and setChannel rewrite bytes 0 and 2 in place, so the
 * payload can be changed after construction. A 0x12 reply goes to commandProcessor, and the
 * returned message carries the device as its content.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.MessageID

class SetChannelPulse2Command(devIndex: Int, channel: AudioChannel) : BaseCommand() {
    private var devIndex: Byte = 0
    private val channelToken = "46".toInt(16).toByte()
    var channel: Byte = 0x00

    init {
        command = 0x15.toByte()
        this.devIndex = devIndex.toByte()
        // Payload is [device index, 0x46 token, channel]. Byte 0 starts as the constructor's device
        // index, with an unknown index (-1) sent as 0, as SetChannelCommand does.
        payload = byteArrayOf(if (devIndex == -1) 0 else this.devIndex, channelToken, 0x00)
        // Called only after payload exists, because setChannel writes into payload and would do
        // nothing while it is null.
        setChannel(channel)
    }

    /**
     * Overwrites byte 0 with the low eight bits of the index, so 300 is sent as 0x2C.
     */
    fun setDevIndex(devIndex: Int) {
        this.devIndex = devIndex.toByte()
        payload?.set(0, this.devIndex)
    }

    fun setChannel(channel: AudioChannel) {
        // STEREO_RIGHT maps to 0x02, STEREO_LEFT to 0x01, and every other AudioChannel to 0x00.
        // The code is kept in the channel property and written to payload byte 2.
        when {
            AudioChannel.STEREO_RIGHT == channel -> {
                this.channel = 0x02.toByte()
            }
            AudioChannel.STEREO_LEFT == channel -> {
                this.channel = 0x01.toByte()
            }
            else -> {
                this.channel = 0x00.toByte()
            }
        }
        payload?.set(2, this.channel)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        if (0x12.toByte() == receivedCommand.command) {
            val baseMsg = commandProcessor.processCommand(device, receivedCommand, this)
            // The guard is needed because removeFirst throws on an empty list. The match is made
            // on the received code, not on the list's contents.
            if (responseCommands.isNotEmpty()) {
                responseCommands.removeFirst()
            }
            baseMsg.msgContent = device
            return baseMsg
        }
        msg.messageId = MessageID.UNKNOWN
        return msg
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
