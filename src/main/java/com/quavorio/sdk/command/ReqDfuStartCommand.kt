/*
 * Builds the request that opens a firmware update transfer (command 0x43) from the firmware CRC,
 * length and version string, together with the device's current update version. init() fills the
 * payload once, during construction: it compares the versions, packs the new version into three
 * bytes and lays out the fields. Any exception there is only logged and leaves the payload null.
 * Replies 0x00 and 0x45 are awaited, and only 0x45 clears the pending list and marks the transfer
 * as beginning.
 */
package com.quavorio.sdk.command

import android.text.TextUtils
import android.util.Log
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.OTAInfo
import com.quavorio.sdk.message.OTAInfoMessage
import com.quavorio.sdk.utils.BinaryUtil
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus

open class ReqDfuStartCommand(
    private val fwFileCrc: Int,
    private val fwFileLen: Int,
    private var dfuFileVer: String?,
    private var device: HmDevice) : BaseCommand() {

    companion object {
        private const val TAG = "ReqDfuStartCommand"
    }

    init {
        command = 0x43.toByte()
        responseCommands.add(0x00.toByte())
        responseCommands.add(0x45.toByte())
        // Stays null when either version is missing, when parsing throws, or when the device fails
        // the product check in initPayload.
        payload = null
        init()
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val otaInfo = OTAInfo()
        val baseMessage: BaseMessage = OTAInfoMessage(otaInfo)
        baseMessage.messageId = MessageID.OTA_STATUS
        // A 0x00 reply returns an OTA_STATUS message with an untouched OTAInfo and leaves both
        // codes pending.
        if (receivedCommand.command == 0x45.toByte() ) {
            responseCommands.clear()
            otaInfo.otaStatus = OTAStatus.STATUS_TRANSFER_BEGGING
        }
        return baseMessage
    }

    private fun init() {
        try {
            // The flag byte needs both versions, so without either one the request keeps no
            // payload.
            if (dfuFileVer == null || TextUtils.isEmpty(device.dfuVersion)) {
                return
            }
            val newVersion = dfuFileVer!!
            val oldVersion = device.dfuVersion!!
            val v = if ((isNewVersion(newVersion, oldVersion) == 0)) 0x01.toByte() else 0x02.toByte()
            val versionInfo = formatVersionStringAsFwParams(newVersion)
            initPayload(fwFileCrc, fwFileLen, versionInfo, v)
        } catch (e: Exception) {
            // Non-numeric version parts make toInt or toByte throw, and the error ends up only in
            // the debug log.
            Log.d(TAG, "", e)
        }
    }

    /**
     * Turns a dotted version into four ints and pads missing trailing parts with 0, so "2.5"
     * becomes [2, 5, 0, 0]. Parts after the fourth are ignored, and an empty part, as in "1..2",
     * throws NumberFormatException.
     */
    private fun getVersionInfos(version: String): IntArray {
        val split = version.split(".").toTypedArray()
        val versionInfos = arrayOfNulls<String>(Math.max(4, split.size))
        for (i in split.indices) {
            versionInfos[i] = split[i]
        }
        if (split.size < 4) {
            when (4 - split.size) {
                3 -> {
                    versionInfos[1] = "0"
                    versionInfos[2] = "0"
                    versionInfos[3] = "0"
                }
                2 -> {
                    versionInfos[2] = "0"
                    versionInfos[3] = "0"
                }
                1 -> {
                    versionInfos[3] = "0"
                }
                else -> {
                }
            }
        }
        return intArrayOf(versionInfos[0]!!.toInt(), versionInfos[1]!!.toInt(), versionInfos[2]!!.toInt(), versionInfos[3]!!.toInt())
    }

    /**
     * 比较两个版本的新旧,0.0.0.0格式
     * @param newVersion 新版本
     * @param oldVersion 老版本
     * @return 代表新版本大于老版本返回1,否则-1，相等0
     */
    fun isNewVersion(newVersion: String, oldVersion: String): Int {
        // Compares the parts in order and returns at the first difference. For example, 1.10.0
        // against 1.9.9 returns 1 at the second part, because the parts are compared as numbers
        // rather than as text.
        val nvisArray = getVersionInfos(newVersion)
        val svisArray = getVersionInfos(oldVersion)
        if (nvisArray[0] > svisArray[0]) return 1
        if (nvisArray[0] < svisArray[0]) return -1
        if (nvisArray[1] > svisArray[1]) return 1
        if (nvisArray[1] < svisArray[1]) return -1
        if (nvisArray[2] > svisArray[2]) return 1
        if (nvisArray[2] < svisArray[2]) return -1
        if (nvisArray[3] > svisArray[3]) return 1
        if (nvisArray[3] < svisArray[3]) return -1
        return 0
    }

    /**
     * Takes the first three dotted parts as signed bytes, so "1.2.3" gives [1, 2, 3]. With fewer
     * than three parts, or an empty string, all three bytes stay 0, and a part above 127 throws.
     */
    private fun formatVersionStringAsFwParams(versionStr: String?): ByteArray {
        val params = ByteArray(3)
        if (!TextUtils.isEmpty(versionStr)) {
            val split = versionStr?.split(".")?.toTypedArray()
            if ((split?.size ?: 0) >= 3) {
                for (i in 0..2) {
                    if (split != null) {
                        params[i] = split[i].toByte()
                    }
                }
            }
        }
        return params
    }

    private fun initPayload(dfuCrc: Int, dfuSize: Int, dfuVersion: ByteArray, bptType: Byte) {
        val dfuCrcByte = BinaryUtil.int2ByteArray(dfuCrc)
        val dfuSizeByte = BinaryUtil.int2ByteArray(dfuSize)
        // Only devices accepted by the product check in DeviceUtils get a payload; for all others
        // it stays null.
        if (DeviceUtils.isVimicroOrActionsProduct(device)) {
            // The CRC bytes go in the order 2, 3, 0, 1 of int2ByteArray's output, the size bytes
            // in the order 0 to 3, then the three version bytes and the flag, 12 bytes in all.
            payload = byteArrayOf(
                dfuCrcByte[2],
                dfuCrcByte[3],
                dfuCrcByte[0],
                dfuCrcByte[1],
                dfuSizeByte[0],
                dfuSizeByte[1],
                dfuSizeByte[2],
                dfuSizeByte[3],
                dfuVersion[0],
                dfuVersion[1],
                dfuVersion[2],
                bptType
            )
        }
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

    override fun isDfuCommand(): Boolean {
        return true
    }
}
