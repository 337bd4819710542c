/*
 * Serializes a LightPackageItem into an opcode 0x85 payload and expects the same 0x87 reply as the
 * canvas command, which it passes to commandProcessor. The payload lists the active patterns
 * first, then the package's remaining patterns, then the color effect and the custom color bytes.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.LightPackageItem
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

class SetLedPackageCommand(var packageItem: LightPackageItem) : BaseCommand() {
    init {
        command = 0x85.toByte()
        // Payload: package id, active count, total count, active pattern ids,
        // remaining pattern ids, color effect, then the custom color bytes
        val byteArray = ByteArray(packageItem.allPatternCount!! + 4 + 3)
        byteArray[0] = packageItem.packageId!!.toByte(16)
        byteArray[1] = packageItem.activePatternCount!!
        byteArray[2] = packageItem.allPatternCount!!
        var index = 3
        packageItem.activePatterns?.forEach {
            byteArray[index] = it?.patternId!!.toInt(16).toByte()
            index++
        }
        // Patterns already written as active are skipped here, so each id appears once when the
        // active list is a subset of the package list.
        packageItem.allPatternsInCurrentPackage?.forEach {
            if (!packageItem.activePatterns?.contains(it)!!) {
                byteArray[index] = it?.patternId!!.toInt(16).toByte()
                index++
            }
        }
        byteArray[index] = packageItem.colorEffect!!
        index++
        val colorArray = HexUtil.hexStringToByteArray(packageItem.customColor)
        colorArray.forEach {
            byteArray[index] = it
            index++
        }
        payload = byteArray
        responseCommands.add(0x87.toByte())
    }

    override fun isChangeCommand(): Boolean {
        return true
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage? {
        val receivedPayload = receivedCommand.payload
        val message = BaseMessage()
        return if (receivedPayload != null &&
            receivedPayload.size > 2 &&
            0x87.toByte() == receivedCommand.command
        ) {
            responseCommands.clear()
            message.messageId = MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS
            commandProcessor.processCommand(device, receivedCommand, this)
            message
        } else {
            message.messageId = MessageID.UNKNOWN
            message
        }
    }

}
