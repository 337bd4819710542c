/*
 * Asks the device for its firmware update version with command 0x4A. On the 0x4B reply it
 * hex-encodes the payload, stores it on the device as a dotted version and reports OTA_STATUS with
 * the step set to sending the start command. ReqDfuStartCommand reads this stored dfuVersion and
 * builds no payload while it is empty, so this request needs to complete first.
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

class ReqDfuVerCommand : BaseCommand() {

    init {
        command = 0x4A.toByte()
        responseCommands.add(0x4B.toByte())
        payload = null
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val otaInfo = OTAInfo()
        val otaInfoMessage = OTAInfoMessage(otaInfo)
        otaInfoMessage.messageId = MessageID.OTA_STATUS
        if (receivedCommand.command == 0x4B.toByte() ) {
            responseCommands.clear()
            val dfuVersion = HexUtil.encodeHexStr(receivedCommand.payload)
            processDfuVersion(device, dfuVersion)
            otaInfo.otaStatus = OTAStatus.STATUS_DFU_START_CMD
        }
        return otaInfoMessage
    }

    /**
     * Leaves the device untouched when the text already equals the stored version or is shorter
     * than six characters. Otherwise the first six hex digits become three two-digit parts, so the
     * payload 01 02 03 gives "010203" and is stored as "01.02.03".
     */
    private fun processDfuVersion(deviceModel: HmDevice, content: String) {
        if (content == deviceModel.dfuVersion) {
            return
        }
        if (content.contains(".")) {
            deviceModel.dfuVersion = content
            return
        }
        if (content.length < 6) {
            return
        }
        val majorVersion = content.substring(0, 2)
        val minorVersion = content.substring(2, 4)
        val compilationNumber = content.substring(4, 6)
        deviceModel.dfuVersion = "${majorVersion}.${minorVersion}.${compilationNumber}"
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

    override fun isDfuCommand(): Boolean {
        return true
    }
}
