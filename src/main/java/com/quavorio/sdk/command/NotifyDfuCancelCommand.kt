/*
 * Sends command 0x47 with a one-byte payload that starts as FLAG and expects reply 0x00. A
 * matching reply turns the returned OTA message into a canceled status.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.OTAInfo
import com.quavorio.sdk.message.OTAInfoMessage
import com.quavorio.sdk.utils.OTAStatus

open class NotifyDfuCancelCommand : BaseCommand() {
    override fun isChangeCommand(): Boolean = true

    override fun isDfuCommand(): Boolean = true

    companion object {
        private val FLAG: Byte = 0x01
    }

    /**
     * Replaces the single payload byte; it has no effect when the payload is null.
     */
    open fun setMsgCode(code: Byte) {
        payload?.let {
            it[0] = code
        }
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val otaInfo = OTAInfo()
        val otaInfoMessage = OTAInfoMessage(otaInfo)
        // If no matching reply arrives, the OTAInfo keeps its default status, while the message is
        // still returned.
        if (!responseCommands.isEmpty() && responseCommands[0] == receivedCommand.command) {
            responseCommands.clear()
            otaInfo.otaStatus = OTAStatus.STATUS_CANCELED
        }
        return otaInfoMessage
    }

    init {
        command = (0x47).toByte()
        responseCommands.add((0x00).toByte())
        payload = byteArrayOf(FLAG)
    }
}
