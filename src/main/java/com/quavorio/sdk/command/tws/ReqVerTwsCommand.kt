/*
 * Requests the firmware version with command 0x41 and handles reply 0x42. For a Pulse2Device with
 * at least four payload bytes, the version comes straight from the first four bytes. Otherwise the
 * payload is hex-encoded, converted by formatVersion and stored on the device. Both paths report
 * FIRMWARE_STATUS, but only the second puts the version in msgContent.
 */
package com.quavorio.sdk.command.tws

import android.text.TextUtils
import com.quavorio.sdk.Command
import com.quavorio.sdk.command.ReqVerCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

class ReqVerTwsCommand : ReqVerCommand() {

    init {
        command = "41".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("42".toInt(16).toByte())
        payload = null
    }

    override fun onReceive(device: HmDevice, receiveCommand: Command): BaseMessage {
        val msg = BaseMessage()
        val message = receiveCommand.payload
        if (0x42.toByte() == receiveCommand.command) {
            if (device is Pulse2Device && message != null && message.size >= 4) {
                // The same third byte used as patch below is also passed to setMcuVersion.
                device.setMcuVersion(message[2].toInt())
                val major = message[0]
                val minor = message[1]
                val patch = message[2]
                val build = message[3]
                device.firmwareVer = "$major.$minor.$patch.$build"
                responseCommands.remove(0x42.toByte())
            } else {
                // Reached for other devices or shorter payloads. Both paths remove 0x42 from the
                // expected responses.
                val content = HexUtil.encodeHexStr(receiveCommand.payload)!!
                processFirmwareVersion(device, content)
                responseCommands.remove(0x42.toByte())
                msg.msgContent = device.firmwareVer
            }
            msg.messageId = MessageID.FIRMWARE_STATUS
            return msg
        }
        msg.messageId = MessageID.UNKNOWN
        return msg
    }

    private fun processFirmwareVersion(deviceModel: HmDevice, content: String?) {
        val formatContent = formatVersion(content)
        // A null result, or one equal to the stored version ignoring case, leaves firmwareVer
        // unchanged.
        if (formatContent == null || formatContent.equals(deviceModel.firmwareVer, ignoreCase = true)) {
            return
        }
        deviceModel.firmwareVer = formatContent
    }

    private fun formatVersion(content: String?): String? {
        if (TextUtils.isEmpty(content)) {
            return null
        }
        val sb = StringBuilder()
        var i = 0
        while (i < content!!.length) {
            val endIndex = i + 1
            if (endIndex > content.length) {
                break
            }
            var version = 0
            try {
                version = content.substring(i, endIndex).toInt()
            } catch (ignored: NumberFormatException) {
            }
            sb.append(version).append(".")
            i = endIndex
        }
        // Drops the trailing dot. Content is non-empty here, so at least one field and one dot
        // were appended.
        sb.setLength(sb.length - 1)
        return sb.toString()
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
