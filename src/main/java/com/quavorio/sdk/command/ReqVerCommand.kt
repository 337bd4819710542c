/*
 * Requests the firmware version with command 0x41 and no payload, then turns a 0x42 reply into a
 * dotted version string on the HmDevice. onReceive hex-encodes the reply payload. formatVersion
 * splits that text into two-character groups, and processFirmwareVersion stores the result only
 * when it parsed and differs, ignoring case, from the stored value.
 */
package com.quavorio.sdk.command

import android.text.TextUtils
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

/**
 * 请求固件版本命令
 */
open class ReqVerCommand : BaseCommand() {
    init {
        command = 0x41
        responseCommands.add(0x42)
        payload = null
    }

    override fun onReceive(device: HmDevice, receiveCommand: Command): BaseMessage {
        val response = BaseMessage()
        if (receiveCommand.command == 0x42.toByte()) {
            val content = HexUtil.encodeHexStr(receiveCommand.payload)!!
            processFirmwareVersion(device, content)
            responseCommands.remove(0x42.toByte())
            response.messageId = MessageID.FIRMWARE_STATUS
            // This returns device.firmwareVer even when parsing failed, so in that case the
            // previous version is reported.
            response.msgContent = device.firmwareVer
            return response
        }
        response.messageId = MessageID.UNKNOWN
        return response
    }

    override fun isChangeCommand(): Boolean = false

    private fun processFirmwareVersion(deviceModel: HmDevice, content: String) {
        val version = formatVersion(content)
        if (version != null && !version.equals(deviceModel.firmwareVer, ignoreCase = true)) {
            deviceModel.firmwareVer = version
        }
    }

    // 每两个十六进制字符按十进制解析为一段版本号，以 "." 连接
    private fun formatVersion(content: String): String? {
        if (TextUtils.isEmpty(content)) return null
        val builder = StringBuffer()
        var index = 0
        while (index < content.length) {
            val next = index + 2
            if (next <= content.length) {
                // Each pair of hex digits is read as decimal, so bytes 01 02 give "0102" and
                // version "1.2". A byte such as 0x0A gives "0a", which fails to parse and makes
                // the whole version null. In "01023" the trailing single character is skipped.
                val num = content.substring(index, next).toIntOrNull() ?: return null
                builder.append(num).append(".")
            }
            index = next
        }
        val end = builder.length - 1
        builder.setLength(end)
        return builder.toString()
    }
}
