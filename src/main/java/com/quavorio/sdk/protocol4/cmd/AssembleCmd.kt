/*
 * Builds byte frames for device-configuration and OTA requests. get and set turn features into a
 * payload, and generateCmdList splits it into frames of at most 490 payload bytes. Each frame
 * starts with an 8-byte header: identifier, command ID, packet count, packet index and payload
 * length, with multi-byte fields little-endian. The analytics and OTA builders write a single
 * frame by hand in the same layout.
 */
package com.quavorio.sdk.protocol4.cmd

import android.util.Log
import com.quavorio.log.Logger
import com.quavorio.sdk.impl.scan.HexArray
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature
import com.quavorio.sdk.protocol4.cmd.imp.HeaderCommandID
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AssembleCmd {
    private var TAG = "AssembleCmd"

    /**
     * 选项	  字节	       说明
     * Header	 2	        固定常量，值为00DD（转发时为01DD）
     * CommandID	 2	        Device Config Command ID
     *                          0x0001: Get Device Info Command
     *                          0x0002: Set Device Info Command
     * PacketCount	 1	        总的数据包计数。
     * PacketIndex	 1	        数据包的索引，从0开始依次递增到PacketCount-1。
     * Payload Length	 2	The length of Payload.
     * Payload	 variable	Payload 数据
     */
    fun get(list: List<DeviceFeature>, isForward: Boolean): List<ByteArray> {
        // Each feature ID becomes two bytes, low byte first, so IDs 0x0102 and 0x0003 give the
        // payload 02 01 03 00.
        var payload = byteArrayOf()
        list.forEach { feature ->
            payload = payload + feature.featureId.toByte() + (feature.featureId shr 8).toByte()
        }

        // An empty list gives an empty payload, and generateCmdList then returns no frames.
        val cmdList = generateCmdList(
            if (isForward) IDENTIFIER_FORWARD else IDENTIFIER,
            HeaderCommandID.GET_DEVICE_INFO_0001, payload
        )
        cmdList.forEach { cmd ->
            Log.d(TAG, "get command: " + HexArray.toHexAppendToByteStr(cmd))
        }
        return cmdList
    }

    /**
     * The identifier is written low byte first, so frames start 01 DD when forwarded and 00 DD
     * otherwise.
     */
    private val IDENTIFIER_FORWARD = 0xDD01 // P4 设备转发的命令格式
    private val IDENTIFIER = 0xDD00
    private val MTU = 500
    private fun generateCmdList(
        header: Int, commandID: HeaderCommandID, payload: ByteArray
    ): MutableList<ByteArray> {
        val cmdList = mutableListOf<ByteArray>()

        // This is ceiling division over MTU - 10 = 490 bytes per frame: 1000 bytes gives 2 full
        // chunks plus a 20-byte remainder, so 3 packets, while 980 bytes gives exactly 2.
        var packetCount = (payload.size / (MTU - 10))
        if (payload.size % (MTU - 10) != 0) {
            packetCount += 1
        }

        Log.i(
            TAG,
            "generateCmdList PayloadSize: ${payload.size}" + "  subCmdCount: $packetCount" + " subCmdPayloadSize: ${MTU - 10}"
        )

        // Count and index are each written as one byte, so only their low 8 bits reach the frame.
        for (index in 0 until packetCount) {
            var cmd = byteArrayOf()
            cmd = cmd + header.toByte() + (header shr 8).toByte()
            Log.i(TAG, "generateCmdList IDENTIFIER: 00DD")
            cmd = cmd + commandID.commandID.toByte() + (commandID.commandID shr 8).toByte()
            Log.i(TAG, "generateCmdList $commandID: " + HexArray.toHexAppendToByteStr(payload))

            cmd += packetCount.toByte()
            Log.i(TAG, "generateCmdList PacketCount: $packetCount")


            cmd += index.toByte()
            Log.i(TAG, "generateCmdList PacketIndex: $index")

            var payloadLength = MTU - 10
            // Only the last chunk can be short. With 1000 bytes, index 2 gives 3 * 490 = 1470 >
            // 1000, so its length is 1000 % 490 = 20. With 980 bytes the test fails for index 1,
            // which keeps 490.
            if ((index + 1) * (MTU - 10) > payload.size) {
                payloadLength = payload.size % (MTU - 10)
            }

            cmd = cmd + payloadLength.toByte() + (payloadLength shr 8).toByte()
            Log.i(TAG, "generateCmdList PayloadLength: $payloadLength")

            val payloadPart =
                payload.copyOfRange(index * (MTU - 10), index * (MTU - 10) + payloadLength)

            cmd += payloadPart
            cmdList += cmd
        }

        Log.i(TAG, "generateCmdList payload: " + HexArray.toHexAppendToByteStr(payload))
        return cmdList
    }

    /***
     * 每个 feature 的 payload 格式：
     * 选项	  字节
     * FeatureId	 2
     * Length	 2
     * Value	 variable
     */
    fun set(map: Map<DeviceFeature, ByteArray>, isForward: Boolean): List<ByteArray> {
        // The payload is a run of FeatureId, Length and Value records in the map's iteration
        // order.
        val data = generateSetPayload(map)
        Log.d(
            TAG,
            "set command size: " + data.size + " payload: " + HexArray.toHexAppendToByteStr(data)
        )

        val cmdList = generateCmdList(
            if (isForward) IDENTIFIER_FORWARD else IDENTIFIER,
            HeaderCommandID.SET_DEVICE_INFO_0002, data
        )
        cmdList.forEach() { cmd ->
            Log.d(TAG, "set command: " + HexArray.toHexAppendToByteStr(cmd))
        }
        return cmdList
    }

    fun cleanDeviceAnalytics(): ByteArray {
        var payload = byteArrayOf()
        // This is one frame with header bytes 00 DD, the command ID low byte first, count 1, index
        // 0 and a zero payload length, so no payload follows.
        payload = payload + 0.toByte() + 0xDD.toByte() + HeaderCommandID.CLEAN_DEVICE_ANALYTICS_DATA_02FF.commandID.toByte() + (HeaderCommandID.CLEAN_DEVICE_ANALYTICS_DATA_02FF.commandID shr 8).toByte() + 1.toByte() + 0.toByte() + 0.toByte() + 0.toByte()
        return payload
    }

    fun getDeviceAnalytics(): ByteArray {
        var payload = byteArrayOf()
        // It uses the same zero-payload layout as cleanDeviceAnalytics, with a different command
        // ID.
        payload = payload + 0.toByte() + 0xDD.toByte() + HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.commandID.toByte() + (HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.commandID shr 8).toByte() + 1.toByte() + 0.toByte() + 0.toByte() + 0.toByte()
        return payload
    }

    fun updateOTA(isStart: Boolean, fileSize: Long = 0): ByteArray {
        Logger.d("PROTOCOL_4", "ota file size = $fileSize")
        var payload = byteArrayOf()
        val id = if (isStart) HeaderCommandID.START_OTA else HeaderCommandID.STOP_OTA
        payload = payload + 0.toByte() + 0xDD.toByte() + id.commandID.toByte() + (id.commandID shr 8).toByte() + 1.toByte() + 0.toByte()
        if (isStart) {
            // A start frame declares a 4-byte payload and appends fileSize, narrowed to Int, in
            // little-endian order. If that throws, the error is only logged and the frame ends at
            // the length field.
            payload = payload + 4.toByte() + 0.toByte()
            try {
                val data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(fileSize.toInt()).array()
                payload += data
            } catch (error: Exception) {
                Logger.d("PROTOCOL_4", "ota data error 1 == ${error.message}")
            }
        } else {
            // A stop frame carries a zero payload length and nothing else.
            payload = payload + 0.toByte() + 0.toByte()
        }
        return payload
    }

    fun sendOTAData(byteArray: ByteArray): List<ByteArray> {
        var payload = byteArrayOf()
        // The whole array goes into one frame with count 1 and index 0, without the 490-byte
        // split. Its length is written as two bytes, low byte first.
        payload = payload + 0.toByte() + 0xDD.toByte() + HeaderCommandID.SEND_OTA.commandID.toByte() + (HeaderCommandID.SEND_OTA.commandID shr 8).toByte() + 1.toByte() + 0.toByte() + byteArray.size.toByte() + (byteArray.size shr 8).toByte() + byteArray
        return listOf(payload)
    }

    private fun generateSetPayload(payload: Map<DeviceFeature, ByteArray>): ByteArray {
        var data = byteArrayOf()
        // For feature ID 0x0005 and value AA BB, this appends 05 00 02 00 AA BB.
        payload.forEach { entry ->
            data = data + entry.key.featureId.toByte() + (entry.key.featureId shr 8).toByte() + entry.value.size.toByte() + (entry.value.size shr 8).toByte() + entry.value
        }
        return data
    }
}
