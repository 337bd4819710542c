/*
 * Encodes advanced EQ settings into one write command, 0x97, and parses the 0x99 reply back into
 * the device's first AdvancedNewEQSettings entry. The constructor serialises either the preset or
 * the custom parameter list into the payload. data() puts a 4-byte header in front of that
 * payload. onReceive clears the expected responses, ensures a settings entry exists, and delegates
 * decoding of long replies to commandProcessor.processC2EQResponse.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID
import java.nio.ByteBuffer
import java.util.LinkedList

/**
 * 设置高级均衡器命令
 */
open class SetAdvancedNewEQCommand( activeId: Byte, settings: AdvancedNewEQSettings) :
    BaseCommand() {
    val TAG: String = "SetAdvancedNewEQCommand"
    /**
     * The payload is built once, here. It is [activeId] followed by a data pack of activeId,
     * parameter count, a 4-byte sample rate and 13 bytes per parameter, so activeId sits at
     * offsets 0 and 1. Two parameters give a 32-byte pack and a 33-byte payload; without preset or
     * custom settings the payload is just [activeId].
     */
    init {
        command = 0x97.toByte()
        val presetEQPayload = settings.presetEQPayload
        var dataPack: ByteArray? = null
        // Preset settings take precedence, and customEQPayload is used only when presetEQPayload
        // is null.
        if (presetEQPayload != null) {
            val eqParamCount: Int = presetEQPayload.params.size
            val index = 13 * eqParamCount
            val eqParamsBytes = ByteArray(index)
            var index2 = 0
            // 每个参数 13 字节：类型(1) + 增益(4) + 频率(4) + Q 值(4)
            for(eqParameter in presetEQPayload.params){
                var data = ByteArray(13)
                data[0] = eqParameter.type.type
                var dataIndex = 1
                // getBytes writes each float as 4 big-endian IEEE 754 bytes, so gain 1.0 becomes
                // 3F 80 00 00 at offsets 1 to 4 of the block.
                for(item1 in getBytes(eqParameter.gain)){
                    data[dataIndex] = item1
                    dataIndex++
                }

                for(item1 in getBytes(eqParameter.frequency)){
                    data[dataIndex] = item1
                    dataIndex++
                }
                for(item1 in getBytes(eqParameter.qValue)){
                    data[dataIndex] = item1
                    dataIndex++
                }
                for(item1 in data){
                    eqParamsBytes[index2] = item1
                    index2++
                }
            }
            val sampleRateBytes = ByteBuffer.allocate(java.lang.Integer.BYTES)
            // The sample rate comes from the first parameter only and is written as a big-endian
            // int, so 48000 becomes 00 00 BB 80.
            sampleRateBytes.putInt(settings.presetEQPayload?.params?.get(0)?.sampleRate!!)
            dataPack = ByteArray(sampleRateBytes.array().size + eqParamCount * 13 + 2)
            dataPack[0] = activeId
            // toByte keeps only the low 8 bits of the count, so 300 parameters would be written as
            // 44.
            dataPack[1] = eqParamCount.toByte()
            var dataPackIndex = 2
            for(item2 in sampleRateBytes.array()){
                dataPack[dataPackIndex] = item2
                dataPackIndex++
            }
            for(item2 in eqParamsBytes){
                dataPack[dataPackIndex] = item2
                dataPackIndex++
            }
        } else {
            val customEQPayload = settings.customEQPayload
            if (customEQPayload != null) {
                val eqParamCount = customEQPayload.params.size
                Logger.d(TAG,"paramList.size: $eqParamCount")
                val index = 13 * eqParamCount
                val eqParamsBytes = ByteArray(index)
                var index2 = 0
                 for(item in 0 ..< eqParamCount){
                     val eqParameter = customEQPayload.params.get(item)
                     Logger.d(TAG,"eqParams : $eqParameter and $item")
                      var data = ByteArray(13)
                     data[0] = eqParameter.type.type
                     var i = 1
                     for(item1 in getBytes(eqParameter.gain)){
                         data[i++] = item1
                     }
                     for(item1 in getBytes(eqParameter.frequency)){
                         data[i++] = item1
                     }
                     for(item1 in getBytes(eqParameter.qValue)){
                         data[i++] = item1
                     }
                     for(item1 in data){
                         eqParamsBytes[index2] = item1
                         index2++
                     }
                 }
                // In this branch, a null sample rate on the first parameter falls back to 48000.
                val sampleRate =
                    settings.customEQPayload?.params?.get(0)?.sampleRate ?: 48000
                val sampleRateBytes = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(sampleRate)
                dataPack = ByteArray(sampleRateBytes.array().size + eqParamCount * 13 + 2)
                dataPack[0] = activeId
                dataPack[1] = eqParamCount.toByte()
                var i = 2
                for(item2 in sampleRateBytes.array()){
                    dataPack[i++] = item2
                }
                for(item2 in eqParamsBytes){
                    dataPack[i++] = item2
                }
            }
        }
        Logger.d(TAG,"bytes: ${HexUtil.encodeHexStr(dataPack)}")
        val payloadData = ByteArray(if (dataPack != null) 1 + dataPack.size else 1)

        payloadData[0] = activeId
        if (dataPack != null) {
            var i = 1
            for(item in dataPack){
                payloadData[i++] = item
            }
        }
        payload = payloadData
        Logger.d(TAG,"payload: ${HexUtil.encodeHexStr(payload)}")
        // 0x99 is registered as the awaited reply, and onReceive clears it.
        responseCommands.add(0x99.toByte())
      }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        var payload = receivedCommand.payload
        val response = BaseMessage()
        // Only a 0x99 reply with more than 13 payload bytes is handled; any other reply gets back
        // the BaseMessage as created.
        if ((payload!= null) && (payload.size > 13) && ((0x99).toByte() == receivedCommand.command)) {
            // All expected responses are cleared as soon as a qualifying reply arrives, even one
            // later found too short to parse.
            responseCommands.clear()
            if (device.advancedNewEQSettings == null) {
                device.advancedNewEQSettings = LinkedList<AdvancedNewEQSettings>()
            }
            var list = device.advancedNewEQSettings
            // This makes sure the device holds at least one settings entry, because parsing always
            // updates index 0.
            if (list != null) {
                if (list.size <= 0) {
                    list.add(AdvancedNewEQSettings())
                }
            }
            // Replies of 14 to 97 bytes are answered with UNKNOWN; only 98 bytes or more are
            // parsed.
            if (payload.size >= 98) {
                list = device.advancedNewEQSettings
                if (list != null) {
                    val settings = list.get(0)
                    if (settings != null) {
                        // The first reply byte selects the active EQ category.
                        settings.activeCategoryId = EQCategory.valueOf(payload.get(0))
                        Logger.d(TAG,"activeCategoryId: ${settings.activeCategoryId}")
                        // A fresh payload tagged CUSTOM_C2 is filled from the whole reply, with a
                        // flag for whether the device PID supports feature protocol 4. It then
                        // replaces the stored customEQPayload.
                        val customEQPayload = DefaultPresetEQPayload().also { it.categoryId = EQCategory.CUSTOM_C2 }

                        commandProcessor.processC2EQResponse(
                            payload, customEQPayload, DeviceUtils.isSupportFeatureProtocol4(
                                device.devicePid
                            )
                        )
                        settings.customEQPayload = customEQPayload

                        Logger.d(TAG,"advancedNewEQSettings: ${settings}")
                    }
                }
                response.messageId = MessageID.RET_ADVANCED_EQ_STATUS
                return response
            } else {
                response.messageId = MessageID.UNKNOWN
            }
        }
        return response
    }

    override fun isChangeCommand(): Boolean = true

    /**
     * The frame is identifier, command, payloadLen as a two-byte big-endian length, then the
     * payload, so payloadLen 33 gives length bytes 00 21. Without a payload only the 4-byte header
     * is returned.
     */
    override fun data(): ByteArray {
        val firstPack = byteArrayOf(
            identifier,
            command,
            ((payloadLen shr 8) and 255).toByte(),
            payloadLen.toByte(),
        )
        val payload = payload
        return if (payload != null) {
            val data = ByteArray(firstPack.size +  payload.size)
            System.arraycopy(firstPack, 0, data, 0, firstPack.size)
            System.arraycopy(payload, 0, data, firstPack.size, payload.size)
            data
        } else {
            firstPack
        }
    }

    /**
     * This converts any float, not only gains, to 4 big-endian bytes and is also used for
     * frequency and Q value.
     */
    private fun getBytes(gain: Float): ByteArray {
        val bb = ByteBuffer.allocate(Float.SIZE_BYTES)
        var gainBytes = bb.putFloat(gain).array()
        return gainBytes
    }
}
