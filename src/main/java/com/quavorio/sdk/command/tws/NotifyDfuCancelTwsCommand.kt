/*
 * Sends DFU cancel notification 0x47 with a one-byte payload that defaults to 0x01, and expects
 * reply 0x02. setMsgCode overwrites that byte, and isChangeCommand returns true.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.sdk.command.NotifyDfuCancelCommand

class NotifyDfuCancelTwsCommand : NotifyDfuCancelCommand() {
    init {
        command = "47".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("02".toInt(16).toByte())
        payload = byteArrayOf("01".toInt(16).toByte())
    }

    override fun setMsgCode(code: Byte) {
        payload?.set(0, code)
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

}
