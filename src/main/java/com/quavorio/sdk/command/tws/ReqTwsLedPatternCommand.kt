/*
 * Reads the LED pattern with request 0x51 and no payload, expecting reply 0x52. A 0x52 reply with
 * a non-empty payload is parsed by commandProcessor, and that message is returned as is; any other
 * reply is reported as UNKNOWN.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

/*
Read led pattern
*/
class ReqTwsLedPatternCommand : BaseCommand() {
    init {
        command = "51".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("52".toInt(16).toByte())
        payload = null
    }

    override fun onReceive(device: HmDevice, receiveCommand: Command): BaseMessage {
        val msg = BaseMessage()
        val message = receiveCommand.payload
        if (0x52.toByte() == receiveCommand.command && message != null && message.isNotEmpty()) {
            val devMsg = commandProcessor.processCommand(device, receiveCommand, this)
            // Removed only after processing succeeds, so 0x52 stays expected until a valid reply
            // arrives.
            responseCommands.remove(0x52.toByte())
            return devMsg
        }
        msg.messageId = MessageID.UNKNOWN
        return msg
    }

    override fun isChangeCommand(): Boolean {
        return true
    }
}
