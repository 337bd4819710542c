/*
 * Triggers a firmware upgrade step with command 0x4d and no payload, and is flagged as a DFU
 * command. Every reply yields an OTA_STATUS message wrapping a fresh OTAInfo. Only reply 0x4c sets
 * STATUS_TRANSFER_COMPLETED and clears the expected replies; other codes leave the status as
 * OTAInfo creates it.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.OTAInfo
import com.quavorio.sdk.message.OTAInfoMessage
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus

class ReqTriggerUpgradeCommand : BaseCommand() {
    init {
        command = 0x4d
        responseCommands.add(0x4c)
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val otaInfo = OTAInfo()
        val message = OTAInfoMessage(otaInfo)
        message.messageId = MessageID.OTA_STATUS
        if (receivedCommand.command.toInt() == 0x4c) {
            responseCommands.clear()
            otaInfo.otaStatus = OTAStatus.STATUS_TRANSFER_COMPLETED
        }
        return message
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

    override fun isDfuCommand(): Boolean {
        return true
    }
}
