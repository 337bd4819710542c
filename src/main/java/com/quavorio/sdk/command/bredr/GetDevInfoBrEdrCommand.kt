/*
 * Configures the BR/EDR device-info request: command 0x11 with no payload, accepting any of eight
 * response codes. onReceive is not overridden here, so replies are handled by GetDevInfoCommand,
 * and isChangeCommand returns false.
 */
package com.quavorio.sdk.command.bredr

import com.quavorio.sdk.command.GetDevInfoCommand

/**
 * 获取BR/EDR设备信息命令
 *
 */
class GetDevInfoBrEdrCommand : GetDevInfoCommand() {
	init {
		command = "11".toInt(16).toByte()
		responseCommands.clear()
		responseCommands.run {
			add("c1".toInt(16).toByte())
			add("42".toInt(16).toByte())
			add("43".toInt(16).toByte())
			add("44".toInt(16).toByte())
			add("46".toInt(16).toByte())
			add("47".toInt(16).toByte())
			add("48".toInt(16).toByte())
			add("4a".toInt(16).toByte())
		}
		payload = null
	}

	override fun isChangeCommand(): Boolean {
		return false
	}

}
