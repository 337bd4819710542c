/*
 * Sends command 0x9d with the fixed payload 0x0c 0x0b and expects 0x9e. A 0x9e reply with more
 * than two payload bytes gives DEVICE_USAGE_BATTERY_STATUS, with the raw data hex string as
 * content. Anything else gives UNKNOWN.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqBatteryStatusCommand: BaseCommand() {
    init {
        command = 0x9d.toByte()
        payload = byteArrayOf(0x0c.toByte(),0x0b.toByte())
        responseCommands.add(0x9e.toByte())
    }

    override fun onReceive(device: HmDevice,receivedCommand: Command): BaseMessage {
        val cmd = receivedCommand.payload
        Logger.d("ReqBatteryStatusCommand", "receivedCommand= $receivedCommand")
        val resMessage = BaseMessage()
        if (cmd != null && cmd.size > 2
            && 0x9e.toByte() == receivedCommand.command
        ) {
            responseCommands.clear()
            resMessage.messageId= MessageID.DEVICE_USAGE_BATTERY_STATUS
            val cmdReceived = receivedCommand.dataHexString()
            // A null hex string leaves msgContent unset while the id still reports battery status.
            cmdReceived?.let {
                Logger.d("ReqBatteryStatusCommand dataHexString","it = $cmdReceived")
                resMessage.msgContent = cmdReceived
            }

        } else {
            resMessage.messageId= MessageID.UNKNOWN
        }
        return resMessage
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

}
