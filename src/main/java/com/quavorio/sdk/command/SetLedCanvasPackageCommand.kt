/*
 * Uploads an LED canvas package with opcode 0x86. The payload is a package id byte, an enable
 * flag, a two-byte pattern id and the raw pattern data, framed by an overridden data() whose
 * length field spans two bytes. A 0x87 reply longer than two bytes clears all pending responses
 * and is passed to commandProcessor.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

class SetLedCanvasPackageCommand(
    var packageId: String,
    var enableStatus: Byte,
    var patternId: String,
    var patterns: ByteArray
) : BaseCommand() {
    init {
        command = 0x86.toByte()
        // Payload: package id, enable status, two-byte pattern id, then the pattern data
        val byteList = ByteArray(4 + patterns.size)
        // packageId is parsed as hex and cut to one byte, so "1A" becomes 0x1A.
        byteList[0] = packageId.toInt(16).toByte()
        byteList[1] = enableStatus.toByte()
        // patternId must decode to at least two bytes. For example, "0102" yields 0x01 then 0x02,
        // and any further bytes are ignored.
        val patternIdBytes = HexUtil.hexStringToByteArray(patternId)
        byteList[2] = patternIdBytes[0]
        byteList[3] = patternIdBytes[1]
        for (i in patterns.indices) {
            byteList[4 + i] = patterns[i]
        }
        payload = byteList
        responseCommands.add(0x87.toByte())
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val receivedPayload = receivedCommand.payload
        val message = BaseMessage()
        return if (receivedPayload != null &&
            receivedPayload.size > 2 &&
            receivedCommand.command == 0x87.toByte()
        ) {
            responseCommands.clear()
            message.messageId = MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }

    // Header uses a two-byte payload length (high byte first)
    override fun data(): ByteArray {
        // shr 8 and 0xFF pick the upper byte and toByte keeps the lower one, so a length of 260 is
        // written as 0x01, 0x04.
        var destData = byteArrayOf(
            identifier, command,
            (payloadLen.toInt() shr 8 and 0xFF).toByte(), payloadLen.toByte()
        )
        // Without a payload the frame is just the four-byte header.
        payload?.let {
            val data = ByteArray(destData.size + it.size)
            destData.copyInto(data)
            it.copyInto(data, destData.size)
            destData = data
        }
        return destData
    }

}
