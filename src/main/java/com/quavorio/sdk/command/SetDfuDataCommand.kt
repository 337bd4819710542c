/*
 * Represents one DFU data transfer frame with command 0x44 and waits for the 0x45 reply that lets
 * the next frame go. The payload starts as null. onReceive always returns an OTA_STATUS message,
 * and only a 0x45 reply clears the pending expectations and sets the status to
 * STATUS_TRANSFER_NEXT.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.OTAInfo
import com.quavorio.sdk.message.OTAInfoMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus

open class SetDfuDataCommand : BaseCommand() {

	override fun isChangeCommand(): Boolean {
		return true
	}

	override fun isDfuCommand(): Boolean {
		return true
	}

	init {
		setCommand(0x44.toByte())
		responseCommands.add(0x45.toByte())
		payload = null
	}

	override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
		val otaInfo = OTAInfo()
		val msg = OTAInfoMessage(otaInfo)
		msg.setMessageId(MessageID.OTA_STATUS)
		// Any other reply still returns OTA_STATUS, with the OTAInfo status left at its default.
		if (receivedCommand.command == 0x45.toByte()) {
			// clear, unlike removeFirst, drops every pending expectation at once.
			responseCommands.clear()
			otaInfo.otaStatus = OTAStatus.STATUS_TRANSFER_NEXT
		}
		return msg
	}

	/**
	 * Renders identifier, command, payload and pending reply codes as hex for logging.
	 */
	override fun toString(): String {
		val identifier = HexUtil.encodeHexStr(byteArrayOf(getIdentifier()))
		val command = HexUtil.encodeHexStr(byteArrayOf(getCommand()))
		val len = getPayloadLen()
		val payload = HexUtil.encodeHexStr(getPayload())
		val cmdProcessor = getCommandProcessor()
		val commands = HexUtil.encodeHexStr(getResponseCommands().toTypedArray())
		return "SetDfuDataCommand{" +
			"identifier=" + identifier +
			", command=" + command +
			", payloadLen=" + len +
			", payload=" + payload +
			", commandProcessor=" + cmdProcessor +
			", responseCommands=" + commands +
			'}'
	}

}
