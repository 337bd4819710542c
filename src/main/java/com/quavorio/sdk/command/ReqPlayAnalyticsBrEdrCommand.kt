/*
 * Fetches play analytics data by sending 0x95 and accepting reply 0x96 with more than two payload
 * bytes. The reply's hex string from dataHexString becomes the message content. Nothing is written
 * to the HmDevice; the data is only logged and passed up.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

open class ReqPlayAnalyticsBrEdrCommand : BaseCommand() {

    init {
        command = 0x95.toByte()
        responseCommands.add(0x96.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payloadRcv = receivedCommand.payload
        val message = BaseMessage()
        // Payloads of two bytes or fewer are rejected, so a reply 0x96 with payload [01, 02] still
        // returns UNKNOWN.
        if (payloadRcv == null || payloadRcv.size <= 2 || 0x96.toByte() != receivedCommand.command) {
            message.messageId = MessageID.UNKNOWN
        } else {
            responseCommands.clear()
            message.messageId = MessageID.PLAY_ANALYTICS_INFO_DATA_BR_EDR
            val state = receivedCommand.dataHexString()
            // If dataHexString returns null, the message keeps its id but no content is set.
            if (state != null) {
                message.setMsgContent(state)
            }
            Logger.d(TAG, "GattControllerImpl big data Receive RET_PLAY_ANALYTICS_CMD cmd =  ${message.msgContent}")
            return message
        }
        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

    companion object{
        private const val TAG = "ReqPlayAnalyticsBrEdrCommand"
    }
}
