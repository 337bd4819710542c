/*
 * Reads simple EQ settings by sending 0x6c with payload [0] and accepting reply 0x6d with more
 * than two bytes. The reply is parsed into a list of SimpleEQSettings, stored on
 * device.simpleEQSettings and returned as content. parseEQPayload reads a scope byte and the
 * active category byte, then repeated entries of category id, parameter count and parameter pairs.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.SimpleEQSettings
import com.quavorio.sdk.utils.MessageID
import java.util.LinkedList

class ReqSimpleEqCommand : BaseCommand() {
    init {
        command = 0x6c
        payload = byteArrayOf(0)
        responseCommands.add(0x6d)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payloadRcv = receivedCommand.payload
        val message = BaseMessage()
        if (payloadRcv == null || payloadRcv.size <= 2 || 0x6d != receivedCommand.command.toInt()) {
            message.messageId = MessageID.UNKNOWN
        } else {
            message.messageId = MessageID.EQ_STATUS
            device.simpleEQSettings = parseEQPayload(payloadRcv)
            responseCommands.clear()
            message.setMsgContent(device.simpleEQSettings)

            return message
        }

        return message
    }

    fun parseEQPayload(receivedPayload: ByteArray): LinkedList<SimpleEQSettings> {
        var index = 0
        // Needs at least two bytes; onReceive only calls this with more than two.
        val scope = receivedPayload[index++]
        val activeEQ = receivedPayload[index++]

        val genreList = LinkedList<SimpleEQSettings>()
        // A new entry starts only while two bytes remain for category id and count. For [s, a, 3,
        // 1, 7, 9], the loop reads category 3 with pair (7, 9), then stops at index 6.
        while (receivedPayload.size >= index + 2) {
            val eq = SimpleEQSettings()
            eq.categoryId = receivedPayload[index++]
            eq.scope = scope
            // status is 1 only for the category equal to the active byte and 0 for all others.
            eq.status = (if (activeEQ.compareTo(eq.categoryId) == 0) 0x01 else 0x00).toByte()
            val paramCount = receivedPayload[index++]
            for (i in 0 until paramCount) {
                // Pairs that would run past the end are skipped, so an oversized count gives fewer
                // parameters. A count byte above 127 reads as negative and gives none.
                if (index + 1 < receivedPayload.size) {
                    val parameter = SimpleEQSettings.Parameter(receivedPayload[index++], receivedPayload[index++])
                    eq.param.add(parameter)
                }
            }
            genreList.add(eq)
        }
        return genreList
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
