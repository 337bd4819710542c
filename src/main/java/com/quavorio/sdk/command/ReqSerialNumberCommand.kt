/*
 * Reads the serial number with request 0x7a and reply 0x7b. A 0xee reply whose first payload byte
 * is 0x7a is reported as UNSUPPORTED. A 0x7b reply is decoded as US-ASCII into device.serialNumber
 * and returned as content. Both outcomes drop 0x7b from the expected replies.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.nio.charset.StandardCharsets

open class ReqSerialNumberCommand : BaseCommand() {
    init {
        command = 0x7a
        responseCommands.add(0x7b)
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val message = BaseMessage()
        var payloadRcv: ByteArray?
        if (receivedCommand.command == 0xee.toByte()) {
            payloadRcv = receivedCommand.payload
            if (payloadRcv != null) {
                // Other 0xee replies fall through to the checks below and end as UNKNOWN.
                if (payloadRcv[0] == 0x7a.toByte()) {
                    message.messageId = MessageID.UNSUPPORTED
                    responseCommands.remove(0x7b.toByte())
                    return message
                }
            }
        }
        if (receivedCommand.command == 0x7b.toByte()) {
            payloadRcv = receivedCommand.payload
            if (payloadRcv != null) {
                val snMsg = String(payloadRcv, StandardCharsets.US_ASCII)
                device.serialNumber = snMsg
                // An all-zero payload is stored as sixteen '0' characters rather than NUL
                // characters. An empty payload also counts as all-zero, since the loop never
                // clears the flag.
                var allZero = true
                for (b in payloadRcv) {
                    allZero = allZero and (b.toInt() == 0)
                }
                if (allZero) {
                    device.serialNumber = "0000000000000000"
                }
                responseCommands.remove(0x7b.toByte())
                message.messageId = MessageID.RET_SERIAL_NUMBER
                message.setMsgContent(device.serialNumber)
            }
            // A 0x7b reply with a null payload returns without setting a message id and leaves
            // 0x7b expected.
            return message
        }
        message.messageId = MessageID.UNKNOWN
        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
