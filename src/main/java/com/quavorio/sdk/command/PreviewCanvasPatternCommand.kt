/*
 * Sends command 0x92 with a package byte, two pattern-id bytes and raw pattern bytes. It frames
 * them with a custom header and waits for a 0x88 reply that holds more than two bytes.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

class PreviewCanvasPatternCommand(
    packageId: String,
    patternId: String,
    patterns: ByteArray
) : BaseCommand() {

    var packageId: String = packageId
    var patternId: String = patternId
    var patterns: ByteArray = patterns

    override fun data(): ByteArray {
        // The header is identifier, command, then payloadLen as a big-endian 16-bit value; for
        // example, 0x0105 gives 0x01, 0x05.
        val head =
            byteArrayOf(identifier, command, (payloadLen shr 8 and 0xff).toByte(), payloadLen.toByte())
        payload?.let {
            val data = ByteArray(head.size + it.size).apply {
                System.arraycopy(head, 0, this, 0, head.size)
                System.arraycopy(it, 0, this, head.size, it.size)
            }
            return data
        }
        return head
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload = receivedCommand.payload
        var message = BaseMessage()
        payload?.takeIf {
            it.size > 2 && (0x88).toByte() == receivedCommand.command
        }?.let {
            responseCommands.clear()
            message.messageId = MessageID.NOTIFY_LED_PATTERN_INFO_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
        } ?: run {
            message.messageId = MessageID.UNKNOWN
        }
        return message
    }

    override fun isChangeCommand(): Boolean = true

    init {
        command = (0x92).toByte()
        // The properties are declared above this block, so they are already set when it runs. For
        // example, packageId "1A" puts 0x1A in byte 0, and the first two bytes from HexUtil for
        // patternId fill bytes 1–2.
        payload = ByteArray(3 + this.patterns.size).apply {
            this[0] = this@PreviewCanvasPatternCommand.packageId.toInt(16).toByte()
            val patternIds = HexUtil.hexStringToByteArray(patternId)
            this[1] = patternIds[0]
            this[2] = patternIds[1]
            var i = 3
            for (patterns in this@PreviewCanvasPatternCommand.patterns) {
                this[i] = patterns
                i++
            }
        }
        responseCommands.add((0x88).toByte())
    }
}
