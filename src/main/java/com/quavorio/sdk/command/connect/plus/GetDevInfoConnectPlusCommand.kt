/*
 * Sends request 0x11 with no payload and expects a single 0x12 reply. onReceive passes a matching
 * reply with more than two payload bytes to the shared commandProcessor and labels the returned
 * message DEVICE_INFO.
 */
package com.quavorio.sdk.command.connect.plus

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.GetDevInfoCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class GetDevInfoConnectPlusCommand : GetDevInfoCommand() {
	companion object {
		private val TAG = GetDevInfoConnectPlusCommand::class.java.simpleName
	}

	init {
		command = "11".toInt(16).toByte()
		responseCommands.clear()
		responseCommands.add("12".toInt(16).toByte())
		payload = null
	}

	override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
		val data = receivedCommand.payload
		var msg = BaseMessage()
		// A null or short payload (two bytes or fewer) skips both branches. It returns a fresh
		// BaseMessage whose messageId is left at its default rather than set to UNKNOWN.
		if (data != null && data.size > 2) {
			if (getResponseCommands()[0] == receivedCommand.command) {
				// The expected-response list is emptied before processing, and only once the
				// reply's code matches its first entry.
				getResponseCommands().clear()
				msg.messageId = MessageID.DEVICE_INFO
				commandProcessor.processCommand(device, receivedCommand, this)
			} else {
				msg.messageId = MessageID.UNKNOWN
				return msg
			}
		}
		return msg
	}

	override fun isChangeCommand(): Boolean = false

}
