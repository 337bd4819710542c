/*
 * Builds the 0x15 request that sets a device's Bluetooth channel, and applies that channel to the
 * device once the generic 0x00 acknowledgement for command 0x15 arrives. The payload is three
 * bytes: device index, the 0x46 token and the channel byte. setDevIndex and setChannel patch bytes
 * 0 and 2 in place.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.MessageID

/**
 * Command to set the BT channel
 * @constructor
 * @param devIndex Int
 * @param channel AudioChannel
 */
open class SetChannelCommand(devIndex: Int, channel: AudioChannel) : BaseCommand() {

    private val channelToken: Byte = Integer.parseInt("46", 16).toByte()

    protected var channel: Byte = 0
    private var devIndex: Byte

    init {
        setCommand(0x15)
        responseCommands.add(0x00)
        this.devIndex = devIndex.toByte()
        // A devIndex of -1 is sent as 0. setChannel must run after this line because it writes
        // into this payload.
        setPayload(byteArrayOf(if (devIndex == -1) 0 else devIndex.toByte(), channelToken, 0x00))
        // Here channel is the constructor parameter, which shadows the byte field of the same
        // name.
        setChannel(channel)
    }

    fun setDevIndex(devIndex: Int) {
        this.devIndex = devIndex.toByte()
        payload?.let {
            // The value is written as given, so -1 becomes 0xFF here rather than 0.
            it[0] = this.devIndex
        }
    }

    /**
     * Maps the channel setting to its byte value and writes it to the payload
     * @param channelSetting AudioChannel
     */
    private fun setChannel(channelSetting: AudioChannel) {
        // Any channel other than the two stereo sides maps to 0.
        channel = when (channelSetting) {
            AudioChannel.STEREO_RIGHT -> 0x02
            AudioChannel.STEREO_LEFT -> 0x01
            else -> 0x00
        }
        payload?.let {
            it[2] = channel
        }
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val msg = BaseMessage()
        if (receivedCommand.command == 0x00.toByte()) {
            val receivedPayload = receivedCommand.payload
            // An acknowledgement echoes the command byte 0x15 followed by status 0x00. Any other
            // status, or a shorter payload, yields UNKNOWN and keeps the expectation queued.
            if (receivedPayload != null && receivedPayload.size > 1 && (0x15 == receivedPayload[0].toInt()) && (0x00.toByte() == receivedPayload[1])) {
                responseCommands.removeFirst()
                // Uses the byte that was sent, since the acknowledgement carries no channel.
                device.setChannel(AudioChannel.getChannel(channel))
                msg.setMessageId(MessageID.AUDIO_CHANNEL_STATUS)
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
