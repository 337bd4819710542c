/*
 * Sends command 0x11 and accepts several 0x12 replies, each identified by its second payload byte,
 * which must be one of seven listed codes. A matching reply removes its code from the expected
 * list and goes to the command processor as DEVICE_INFO.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

open class GetDevInfoCommand : BaseCommand() {
    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload = receivedCommand.payload
        var message = BaseMessage()
        payload?.takeIf {
            it.size > 2 && (0x12).toByte() == receivedCommand.command
        }?.let {
            // The loop returns right after removing an entry, so iteration never goes on over the
            // changed list. A reply whose code was already consumed, or was never listed, becomes
            // UNKNOWN.
            for (responseIt in responseCommands) {
                if (responseIt == it[1]) {
                    responseCommands.remove(responseIt)
                    message.messageId = MessageID.DEVICE_INFO
                    commandProcessor.processCommand(device, receivedCommand, this)
                    return message
                }
            }
            // A null or short payload or another command byte skips this block, leaving the
            // message unchanged.
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }

    override fun isChangeCommand(): Boolean = false

    init {
        command = (0x11).toByte()
        responseCommands.add("c1".toInt(16).toByte())
        responseCommands.add("42".toInt(16).toByte())
        responseCommands.add("43".toInt(16).toByte())
        responseCommands.add("44".toInt(16).toByte())
        responseCommands.add("46".toInt(16).toByte())
        responseCommands.add("47".toInt(16).toByte())
        responseCommands.add("48".toInt(16).toByte())
    }
}
