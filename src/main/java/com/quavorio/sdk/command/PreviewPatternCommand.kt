/*
 * Sends command 0x91 with two one-byte ids and waits for reply 0x88. Unlike the canvas variant, it
 * accepts a reply payload of exactly two bytes.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class PreviewPatternCommand(
    packageId: String,
    patternId: String
) : BaseCommand() {

    var packageId: String = packageId
    var patternId: String = patternId

    override fun isChangeCommand(): Boolean = true

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload = receivedCommand.payload
        var message = BaseMessage()
        payload?.takeIf {
            it.size >= 2 && (0x88).toByte() == receivedCommand.command
        }?.let {
            responseCommands.clear()
            message.messageId = MessageID.NOTIFY_LED_PATTERN_INFO_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
        } ?: run {
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }

    init {
        command = (0x91).toByte()
        // Both ids are hexadecimal and each is parsed as an int before narrowing to a byte.
        payload = byteArrayOf(
            this.packageId.toInt(16).toByte(),
            this.patternId.toInt(16).toByte()
        )
        // The list is cleared first, so 0x88 is the only expected reply whatever the base class
        // has already put there.
        responseCommands.clear()
        responseCommands.add((0x88).toByte())
    }
}
