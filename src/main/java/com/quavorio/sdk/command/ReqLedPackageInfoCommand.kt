/*
 * Asks the device for its light-show package info (request -125, reply -124). onReceive
 * hex-encodes the reply payload and passes the string to LightShowPackage.parsePackageFromPayload
 * through processPackageInfo. The parsed package is stored on the device and returned as the
 * message content.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.LightShowPackage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

open class ReqLedPackageInfoCommand : BaseCommand() {
    init {
        command = -125
        responseCommands.add(-124)
        payload = null
    }

    override fun onReceive(device: HmDevice, receiveCommand: Command): BaseMessage {
        val message = BaseMessage()

        if (receiveCommand.command != (-124).toByte()) {
            message.messageId = MessageID.UNKNOWN
        } else {

            val payloadRcv = HexUtil.encodeHexStr(receiveCommand.payload)!!
            processPackageInfo(device, payloadRcv)

            // Only the -124 entry is dropped from the expected replies, and only after the package
            // has been parsed and stored.
            responseCommands.remove(-124)

            message.messageId = MessageID.RET_LED_PACKAGE_INFO_STATUS
            message.setMsgContent(device.lightShowPackage)
        }

        return message
    }

    private fun processPackageInfo(deviceModel: HmDevice, content: String) {
        deviceModel.lightShowPackage = LightShowPackage.parsePackageFromPayload(content)
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
