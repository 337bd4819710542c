/*
 * Requests channel status as command 0x13, with the device index and a fixed selector byte. Any
 * 0x12 reply with at least three payload bytes is taken as the answer, passed to commandProcessor
 * and reported as AUDIO_CHANNEL_STATUS. The class is open, and isChangeCommand returns true for
 * it.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

open class ReqChannelCommand(devIndex: Int) : BaseCommand() {

    init {
        command = 0x13.toByte()
        // An index of -1 is sent as 0, so ReqChannelCommand(-1) produces the payload [0x00, 0x46].
        payload = byteArrayOf((if (devIndex == -1) 0 else devIndex).toByte(), "46".toInt(16).toByte())
        responseCommands.add(0x12.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payload = receivedCommand.payload
        val baseMessage = BaseMessage()
        if (null == payload || payload.size <= 2) {
            baseMessage.messageId = MessageID.UNKNOWN
            return baseMessage
        }
        if (receivedCommand.command == 0x12.toByte()) {
            // Every accepted reply clears all pending codes, without checking the payload's second
            // byte as the address request does.
            responseCommands.clear()
            baseMessage.messageId = MessageID.AUDIO_CHANNEL_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
            return baseMessage
        }
        baseMessage.messageId = MessageID.UNKNOWN
        return baseMessage
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
