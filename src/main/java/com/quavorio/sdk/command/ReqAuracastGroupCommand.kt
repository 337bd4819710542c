/*
 * Sends command 0xA1 with no payload and, on a 0xA2 reply, passes the payload to
 * commandProcessor.processACGroupResponse. It then returns the device itself as content under
 * AURA_CAST_GROUP_STATUS. This init adds nothing to responseCommands.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqAuracastGroupCommand : BaseCommand() {

    override fun isChangeCommand(): Boolean {
        return false
    }

    init {
        command = 0xA1.toByte()
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val resMessage =
            BaseMessage()
        try {
            if (0xA2.toByte() == receivedCommand.command) {
                val payload = receivedCommand.payload
                if (payload != null) {
                    // A null payload skips processing, but the message still reports
                    // AURA_CAST_GROUP_STATUS with the device.
                    commandProcessor.processACGroupResponse(device,payload)
                }
                resMessage.messageId = MessageID.AURA_CAST_GROUP_STATUS
                resMessage.msgContent = device
            } else {
                resMessage.messageId = MessageID.UNKNOWN
            }

        } catch (e: Exception) {
            // The exception is logged and swallowed. If processing throws, the message id is never
            // assigned and the returned message keeps its default.
            Logger.e(
                TAG,
                "Exception while parsing AuracastGroupCommand response" + e.message
            )
        }
        return resMessage

    }

    val TAG: String = "ReqAuracastGroupCommand"
}
