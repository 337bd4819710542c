/*
 * A DFU data frame that can be built empty or parsed from a received buffer, and that serializes
 * itself with a two-byte big-endian length. The buffer layout is a leading byte not read here, the
 * command, the high and low length bytes, then the payload.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.utils.HexUtil
import kotlin.ranges.coerceAtMost

class SetDfuDataCommandBrEdr : SetDfuDataCommand {

	override fun isChangeCommand(): Boolean {
		return true
	}

	override fun isDfuCommand(): Boolean {
		return true
	}

	constructor() : super() {
		command = 0x44.toByte()
		// super() has already added 0x45, so clearing first leaves exactly one expected reply.
		responseCommands.clear()
		responseCommands.add(0x45.toByte())
		payload = null
	}

	constructor(buffer: ByteArray) : super() {
		// Buffers of 3 bytes or fewer keep the defaults from SetDfuDataCommand: command 0x44 and a
		// null payload.
		if (buffer.size > 3) {
			command = buffer[1]
			val length = (buffer[2].toInt() and 0xFF) shl 8 or (buffer[3].toInt() and 0xFF)
			if (length > 0 && buffer.size > 4) {
				// The payload is cut to the bytes actually present. For 00 44 00 03 AA BB the
				// length is 3, but only AA BB are copied.
				val bytes = ByteArray((buffer.size - 4).coerceAtMost(length))
				System.arraycopy(buffer, 4, bytes, 0, bytes.size)
				payload = bytes
			} else {
				payload = null
			}
		}
	}

	override fun data(): ByteArray {
		// For a payloadLen of 300 the two length bytes are 0x01 and 0x2C.
		val header = byteArrayOf(
			identifier, command,
			(payloadLen shr 8 and 0xFF).toByte(), payloadLen.toByte()
		)
		payload?.let {
			val data = ByteArray(header.size + it.size)
			System.arraycopy(header, 0, data, 0, header.size)
			System.arraycopy(it, 0, data, header.size, it.size)
			return data
		}
		// With no payload the frame is just the four header bytes.
		return header
	}

	override fun toString(): String {
		val identifier = HexUtil.encodeHexStr(byteArrayOf(getIdentifier()))
		val command = HexUtil.encodeHexStr(byteArrayOf(getCommand()))
		val len = getPayloadLen()
		val payload = HexUtil.encodeHexStr(getPayload())
		val cmdProcessor = getCommandProcessor()
		val commands = HexUtil.encodeHexStr(getResponseCommands().toTypedArray())
		return "SetDfuDataCommandBrEdr{" +
			"identifier=" + identifier +
			", command=" + command +
			", payloadLen=" + len +
			", payload=" + payload +
			", commandProcessor=" + cmdProcessor +
			", responseCommands=" + commands +
			'}'
	}

}
