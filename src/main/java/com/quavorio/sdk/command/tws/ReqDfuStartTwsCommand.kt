/*
 * Builds the TWS DFU start request 0x43 from a firmware CRC and file length, and expects reply
 * 0x00 or 0x45. The base constructor gets an empty string as its third argument. This class then
 * overwrites payload with its own eight-byte layout built from its private copies of CRC and
 * length.
 */
package com.quavorio.sdk.command.tws

import com.quavorio.log.Logger
import com.quavorio.sdk.command.ReqDfuStartCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.BinaryUtil

class ReqDfuStartTwsCommand(fwFileCrc: Int, fwFileLen: Int, device: HmDevice) : ReqDfuStartCommand(fwFileCrc, fwFileLen, "", device) {
    private val fwFileCrc: Int = fwFileCrc
    private val fwFileLen: Int = fwFileLen

    companion object {
        private val TAG = ReqDfuStartTwsCommand::class.java.simpleName
    }

    init {
        command = "43".toInt(16).toByte()
        responseCommands.clear()
        responseCommands.add("00".toInt(16).toByte())
        responseCommands.add("45".toInt(16).toByte())
        payload = null
        // Payload is nulled first, so a conversion failure inside init leaves it null, with only a
        // debug log of the exception message.
        init()
    }

    private fun init() {
        try {
            val dfuCrc = fwFileCrc
            val dfuSize = fwFileLen
            initPayload(dfuCrc, dfuSize)
        } catch (e: Exception) {
            Logger.d(TAG, e.message)
        }
    }

    private fun initPayload(dfuCrc: Int, dfuSize: Int) {
        val intToBytesCrc = BinaryUtil.int2ByteArray(dfuCrc)
        val intToBytesDfuSize = BinaryUtil.int2ByteArray(dfuSize)
        // The layout is CRC entries 2, 3, 0 and 1, then 0x00, then size entries 1, 2 and 3. Size
        // entry 0 is dropped, so only three size bytes are sent.
        payload = byteArrayOf(intToBytesCrc[2], intToBytesCrc[3], intToBytesCrc[0], intToBytesCrc[1], 0x00, intToBytesDfuSize[1], intToBytesDfuSize[2], intToBytesDfuSize[3])
    }

    override fun isChangeCommand(): Boolean = false
}
