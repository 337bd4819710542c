/*
 * Turns responses received from a device into BaseMessage values and stores the parsed state on
 * the HmDevice. processCommand handles one-byte command codes whose payload it reads as hex text.
 * Device-info payloads go through processDeviceInfoRes, which picks one of three token parsers.
 * processP4Command handles frames with an 8-byte header: it reassembles numbered fragments in a
 * shared map, then walks the joined data as id/length/value feature records. The fragment map and
 * the last OTA offset are instance state kept between calls, so every frame of one exchange must
 * reach the same instance.
 */
package com.quavorio.sdk.command

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.concurrent.BackgroundWorker
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.airtouchStatus
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.impl.scan.HexArray
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.BatteryInfo
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQBandType
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.EQCategoryMapperProtocol4
import com.quavorio.sdk.message.LightPackageItem
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.message.LightShowPackage
import com.quavorio.sdk.message.LightShowSettings
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.protocol4.cmd.analytics.Analytics4Cmd
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature
import com.quavorio.sdk.protocol4.cmd.imp.HeaderCommandID
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuraCastGroupType
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.AuthenticationResult
import com.quavorio.sdk.utils.BassBoostStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.ScreenDisplay
import java.nio.ByteBuffer
import java.util.LinkedList

/**
 * Keeps state between calls: the fragment buffer and the last OTA offset. Both are used only by
 * processP4Command, which is synchronized, so frames from different threads do not interleave
 * inside it.
 */
class CommandProcessor {

    /**
     * nextOffset from the most recent long OTA notification; 0 also after a short notification or
     * a ProductID feature record. Together with the new offset it decides between sending the next
     * chunk and reporting a transfer error.
     */
    private var previousOTAOffset: Long = 0L
    /**
     * Fragment buffer: packet id to the data bytes after the header (and after the status code,
     * when there is one). It is cleared when a new single-packet response starts and again after a
     * complete set of fragments has been joined.
     */
    private val map: MutableMap<Int, ByteArray> = mutableMapOf()
    companion object {
        private const val TAG = "CommandProcessor"
    }

    /**
     * Chooses a branch by the unsigned command byte and fills a new BaseMessage. Branches that set
     * no message id leave the BaseMessage default, and an unmatched code returns that empty
     * message. Most branches also write the parsed value onto the device and put the device itself
     * in msgContent.
     */
    fun processCommand(device: HmDevice, receiveCommand: Command, sentCommand: Command?): BaseMessage {
        // Most branches parse this hex text, not the bytes. String.toByte(16) accepts only values
        // up to 7f, so the status branches below expect a one-byte payload in 00..7f.
        val content = HexUtil.encodeHexStr(receiveCommand.payload)
        val payload: ByteArray? = receiveCommand.payload

        var baseMessage = BaseMessage()
        // The mask turns a negative byte such as 0xB0 into 176, so it can match the unsigned hex
        // literals below.
        when (receiveCommand.command.toInt() and 0xFF) {

            // The message id is set before the call because the token parser used for some
            // products can replace it, for example with NOTIFY_LLS_CONNECT_STATUS. The parser's id
            // then wins.
            0x12 -> {
                baseMessage.messageId = MessageID.DEVICE_INFO
                processDeviceInfoRes(device, content, baseMessage)
                baseMessage.msgContent = device
            }

            // Sets no message id, so callers get the default id with the updated device as
            // content.
            0x4B -> {
                processDfuVersion(device, content)
                baseMessage.msgContent = device
            }

            // Received and ignored; the caller gets an empty message.
            0x4C -> {}

            // One-byte status codes from here on are stored as raw bytes on the device. The
            // branch's message id tells the caller which field changed.
            0x34 -> {
                device.mfbStatus = content.toByte(16)
                baseMessage.messageId = MessageID.MFB_STATUS
                baseMessage.msgContent = device
            }

            0x72 -> {
                device.lightStatus = content.toByte(16)
                baseMessage.messageId = MessageID.LIGHT_STATUS
                baseMessage.msgContent = device
            }

            0x62 -> {
                device.eqMode = content.toByte(16)
                baseMessage.messageId = MessageID.EQ_MODE_STATUS
                baseMessage.msgContent = device
            }

            0x64 -> {
                device.eqMode = content.toByte(16)
                baseMessage.messageId = MessageID.EQ_MODE_STATUS
                baseMessage.msgContent = device
            }

            0x66 -> {
                device.feedbackToneStatus = content.toByte(16)
                baseMessage.msgContent = device
            }

            0x69 -> {
                device.hfpStatus = content.toByte(16)
                Logger.d(TAG, "showSpeakerphoneLayout REP_HFP_STATUS")
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.HFP_STATUS
            }

            0x34 -> {
                device.mfbStatus = content.toByte(16)
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.MFB_STATUS
            }

            // Parsed as Int, so a payload of any length up to the Int range is accepted. It
            // returns early with no message id.
            0x78 -> {
                device.bassVolume = content.toInt(16)
                baseMessage.msgContent = device
                return baseMessage
            }
            // The first byte decides the role; processRoleCommand reads only the first two hex
            // characters.
            0x16 -> {
                processRoleCommand(device, content)
                baseMessage.messageId = MessageID.DEVICE_INFO
                baseMessage.msgContent = device
            }

            // Handled only for Pulse2Device with a non-empty payload. Byte 0 is the pattern id and
            // the optional byte 1 is the status. Other devices fall out of the when and get an
            // empty message.
            0x52 -> {
                if (device is Pulse2Device && payload != null && payload.isNotEmpty()) {
                    (device as Pulse2Device).ledPatternId = payload[0]
                    if (payload.size > 1) {
                        (device as Pulse2Device).setLedPatternStatus(payload[1].toInt())
                    }
                    baseMessage.messageId = MessageID.RET_LED_PATTERN_INFO
                    return baseMessage
                }
            }

            // Removes the linked device that processDeviceInfoRes stores under the same extra-info
            // key. The next device-info response then builds a fresh one.
            0x22 -> {
                baseMessage.messageId = MessageID.DEVICE_INFO
                if (DeviceUtils.isTwsProduct(device)) {
                    // Clear the linked TWS device
                    device.setExtraInfo("KEY_TWS_LINKED_DEVICE", null)
                }
            }

            0x02 -> {
                Logger.d(TAG, " Receive RET_DEV_BYE_BYE cmd =  $content")
            }

            0xB0 -> {
                device.sqStatus = content.toByte(16)
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.RET_SQ_STATUS
            }

            0xB3 -> {
                device.playtimeBoostStatus = content.toByte(16)
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.RET_PLAYTIME_BOOST_STATUS
            }

            0x82 -> {
                Logger.d(TAG, "big data Receive RET_ANALYTICS_CMD cmd =  $content")
            }
            // Needs at least three bytes; byte 0 must be cb and byte 2 is the display token. For
            // example, "cb0102" yields token "02". Shorter or foreign payloads return an empty
            // message. processScreenDisplayResponse applies the same rule to raw bytes.
            0xB8 -> {
                val displayStatus = content

                if (displayStatus.isNotEmpty()) {
                    if (content.length < 6) {
                        // Content length is too short
                        return baseMessage
                    }
                    Log.d(TAG, "payloadContent： $content")

                    if (displayStatus.isNotEmpty()) {
                        if (content.length < 6) {
                            return baseMessage // Content length is too short
                        }
                        val value = content.substring(0, 2)
                        if (value != "cb") {
                            return baseMessage  // Not our message
                        }

                        val screenDisplayTokenValue = content.substring(4, 6)
                        Log.d(TAG, "screen display value： $screenDisplayTokenValue")
                        val status =
                            ScreenDisplay.getDisplayStatus(screenDisplayTokenValue)
                        device.screenDisplayStatus = status
                        baseMessage.msgContent = device
                        baseMessage.messageId = MessageID.RET_SCREEN_DISPLAY_STATUS
                    }
                }
            }

            // Group data is parsed only for devices whose supportLLS is LLS; any other device gets
            // an empty message even when a payload is present.
            0xA2 -> {
                if (device.supportLLS == LLSSupportType.LLS) {
                    if (receiveCommand.payload != null) {
                        processACGroupResponse(device, receiveCommand.payload!!)
                    }
                    baseMessage.msgContent = device
                    baseMessage.messageId = MessageID.AURA_CAST_GROUP_STATUS
                }
            }

            // A package id of c1 selects a separate parser in processPackageInfo. Both
            // notifications replace the device's active package item.
            0x87 -> {
                processPackageInfo(device, content)
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS

            }

            0x88 -> {
                processPatternInfo(device, content)
                baseMessage.msgContent = device
                baseMessage.messageId = MessageID.NOTIFY_LED_PATTERN_INFO_STATUS

            }

            // parsePatternItem may return null; the active pattern id is then cleared to null
            // while lightStatus is still set to 1.
            0x54 -> {
                baseMessage.msgID = MessageID.LED_INTENSITY_LEVEL
                val pi = LightShowSettings.parsePatternItem(content)
                var id = pi?.id
                baseMessage.msgContent = id
                Logger.d(TAG, "commandprecesser aa54 = ${id}")
                device.lightShowSettings?.activePatterId = id
                device.lightStatus = 0x01.toByte()
            }

            // For a Pulse2Device receiving 0x57, the payload is read as a colour. Every other case
            // of the two codes is stored as a brightness, from the whole payload read as one hex
            // number.
            0x57, 0x58 -> {
                if (device is Pulse2Device && receiveCommand.command.toInt() == 0x57) {
                    if (TextUtils.isEmpty(content) || content.length <= 6) {
                        return baseMessage
                    }
                    // At least 4 bytes are required. The first three are used as R, G and B in
                    // that order.
                    val ledColorRed: String = content.substring(0, 2)
                    val ledColorGreen: String = content.substring(2, 4)
                    val ledColorBlue: String = content.substring(4, 6)

                    // Example: payload "fafbfc00" gives r=250, g=251, b=252; all are at least 240,
                    // so the stored canvas colour is the gray 150,157,166. Payload "ff000000"
                    // stays pure red.
                    val r: Int = ledColorRed.toInt(16)
                    val g: Int = ledColorGreen.toInt(16)
                    val b: Int = ledColorBlue.toInt(16)

                    var color: Int = Color.rgb(r, g, b)

                    // Near-white colors are shown as gray (RGB 150,157,166)
                    if (r >= 240 && g >= 240 && b >= 240) {
                        color = Color.rgb(150, 157, 166)
                    }
                    baseMessage.messageId = MessageID.LED_COLOR_SNIFFER
                    (device as Pulse2Device).canvasColor = color
                    return baseMessage
                } else {
                    //Common handling for 0x58 and 0x57
                    processBrightness(device, content)
                }

                // Only the brightness path reaches here; the colour path has already returned.
                baseMessage.messageId = MessageID.BRIGHTNESS_STATUS
                baseMessage.msgContent = device
            }

            // Reads three bytes: brightness, light status and project status, in that order.
            0x8C -> {
                if (payload != null) {
                    device.brightness = payload[0].toInt()
                    device.lightStatus = payload[1]
                    device.projectStatus = payload[2]
                    baseMessage.msgContent = device
                    baseMessage.messageId = MessageID.RET_LED_BRIGHTNESS_STATUS
                }
            }

            // Only byte 0 is used. A null payload leaves the message empty apart from the log.
            0xF2 -> {
                Logger.d(TAG, "BLE_LOG RADIO_RELATED RET_AUTHENTICATION： $content")
                payload?.let { payload ->
                    device.authenticationResult =
                        AuthenticationResult.getByValue(payload[0])
                    baseMessage.msgContent = device
                    baseMessage.messageId = MessageID.AUTHENTICATION
                }
            }

            // push is set only for radio info, marking the message as device-initiated for the
            // caller.
            0xB5 -> {
                Logger.d(TAG, "BLE_LOG RADIO_RELATED RET_RADIO_INFO： $content")
                buildRadioInfo(device, content)
                baseMessage.msgContent = device
                baseMessage.push = true
                baseMessage.messageId = MessageID.RET_RADIO_INFO
            }
        }
        // Code branches that set nothing still return a valid, empty BaseMessage.
        return baseMessage
    }

    /**
     * Synchronized because the method reads and writes the fragment map and previousOTAOffset.
     * Without the lock, two threads could mix fragments or OTA offsets from different frames.
     */
    @Synchronized
    fun processP4Command(
        device: HmDevice,
        byteArray: ByteArray
    ): BaseMessage {

        // Header layout used below: bytes 0-1 sub-opcode, 2-3 command id, 4 packet total, 5 packet
        // id, 6-7 payload length. The data starts at byte 8.
        val commandId = HexArray.get2bytesInt(byteArray, 2)
        // These responses carry only a status code, so nothing is parsed or stored.
        if (commandId == HeaderCommandID.SET_DEVICE_INFO_0002.getCommandID()) {
            Logger.w(TAG, "parse waring: SET_DEVICE_INFO_0002's response, only have Status Code, so skipped")
            return BaseMessage()
        }
        // Only four command ids go on; anything else returns an empty message before the fragment
        // map is touched.
        if (commandId != HeaderCommandID.GET_DEVICE_INFO_0001.getCommandID() &&
            commandId != HeaderCommandID.NOTIFICATION_TO_APP_0003.getCommandID() &&
            commandId != HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.getCommandID() &&
            commandId != HeaderCommandID.OTA_NOTIFICATION.getCommandID()) {
            Logger.w(TAG, "parse warning: Command ID is not GET_DEVICE_INFO_0001 or NOTIFICATION_TO_APP_0003")
            return BaseMessage()
        }

        // packetTotal and packetID are signed bytes, compared later with the map size and used as
        // map keys.
        val packetTotal = byteArray[4]
        val packetID = byteArray[5]
        val payloadLength = HexArray.get2bytesInt(byteArray,6)

        // OTA notifications skip the length check and the fragment map. They drive the firmware
        // transfer directly from the offsets the device reports.
        if(commandId == HeaderCommandID.OTA_NOTIFICATION.getCommandID()){
            Logger.d("PROTOCOL_4", "length received == $payloadLength == ${device.preferredProtocol}")
            var baseMessage = BaseMessage()
            // Fields read from the long form: status code at byte 10 (2 bytes), next offset at 12
            // (4 bytes), total size at 16 (4 bytes).
            if(payloadLength > 10){
                val statusCode = HexArray.get2bytesInt(byteArray,10)
                val nextOffset = HexArray.get4bytesInt(byteArray,12)
                val totalSize = HexArray.get4bytesInt(byteArray,16)
                Logger.d("PROTOCOL_4", "ota notification received $statusCode == $nextOffset == $totalSize")
                // Cases in order. Status 10000 with zero offset and zero size means complete.
                // Otherwise a zero previous offset, or both offsets positive, sends the chunk at
                // nextOffset. A positive previous offset followed by a zero offset is an error.
                // For example, previous 4096 and next 0 with status 10000 gives completed; with
                // another status it gives an error. Previous 0 and next 0 sends from offset 0
                // again.
                if (totalSize.toInt() == 0 && nextOffset.toInt() == 0 && statusCode == 10000) {
                    baseMessage.msgID = MessageID.OTA_TRANSFER_COMPLETED
                } else if (previousOTAOffset.toInt() == 0 || (previousOTAOffset > 0L && nextOffset > 0L)) {
                    // The chunk is sent on the background executor, so this parser returns at
                    // once. The caller also gets the offset in msgContent.
                    BackgroundWorker.getExecutor().execute {
                        PortableControl.sendOTAData(device, null, nextOffset.toInt())
                    }
                    baseMessage.msgContent = nextOffset
                    baseMessage.msgID = MessageID.OTA_SEND_NEXT_PACKET
                }else if (previousOTAOffset > 0L && nextOffset.toInt() == 0) {
                    baseMessage.msgID = MessageID.OTA_TRANSFER_ERROR
                }
                // Stored in every long-form case, including completion, where it becomes 0 and the
                // next transfer starts from the first case.
                previousOTAOffset = nextOffset
            }else{
                // A short notification ends the transfer as an error and resets the offset, so a
                // later notification is treated as a new start.
                previousOTAOffset = 0L
                baseMessage.msgID = MessageID.OTA_TRANSFER_ERROR
            }
            return baseMessage
        }

        // The payload length must match the bytes after the 8-byte header
        if(payloadLength != byteArray.size - 8) {
            Logger.w(TAG, "parse warning: payloadLength($payloadLength) != receivedData.size(${byteArray.size}) - 8")
            return BaseMessage()
        }else{
            // The two-byte sub-opcode as hex. Feature branches below write to the secondary fields
            // (sec*) unless this equals "00dd", and only "00dd" first packets carry the status
            // code.
            val subOpcodeContent = HexUtil.encodeHexStr(byteArray.copyOfRange(0, 2))

            // A response that claims a single packet discards any fragments left from an
            // incomplete earlier response.
            if(packetTotal == 0x01.toByte() && map.isNotEmpty()){
                map.clear()
            }

            // Packet 0 of a "00dd" response has a 2-byte status code after the header. A non-zero
            // code returns before the fragment is stored, so the map keeps its earlier contents; a
            // zero code moves the data start to byte 10.
            var dataSlice = 8
            if(packetID == 0x00.toByte() && subOpcodeContent == "00dd"){
                val resultCode = HexArray.get2bytesInt(byteArray,8)
                if(resultCode != 0){
                    // If Status Code isn't 0 return Empty.
                    Logger.w(TAG, "parse warning: Status Code is not 0 -> statusCode: $resultCode")
                    return BaseMessage()
                }
                dataSlice = 10
            }
            // Only the data part is kept, so the joined result has no header or status bytes.
            val receivedDataSlice = byteArray.copyOfRange(dataSlice,byteArray.size)

            // key = packetID, value = packet data
            map[packetID.toInt()] = receivedDataSlice

            // A repeated packet id overwrites its entry, so map.size counts distinct ids. Example:
            // total 3 with ids 0 and 1 stored returns empty; once id 2 arrives, all three are
            // joined.
            if(packetTotal.toInt() != map.size){
                // Not all packets have arrived yet, so return an empty message.
                Logger.w(TAG, "parse warning: Not received completely!! packetCount($packetTotal) != map.size(${map.size})")
                return BaseMessage()
            }
            // Starts empty and grows by concatenation, one fragment at a time, in key order.
            var finalReceivedData = byteArrayOf()
            // Sorting by packet id joins the fragments in order even when they arrived out of
            // order. The map is cleared once the fragments are joined, so the next response
            // starts with an empty map.
            for(i in map.entries.sortedBy { it.key }) {
                finalReceivedData += i.value
            }
            map.clear()
            val finalReceivedContent = HexUtil.encodeHexStr(finalReceivedData)

            // Analytics responses are parsed as one block for the device pid. Any exception is
            // logged, and the message is returned with its default id and no content.
            return if(commandId == HeaderCommandID.GET_DEVICE_ANALYTICS_DATA_0201.getCommandID()) {
                val baseMessage = BaseMessage()
                try {
                    Logger.d("PROTOCOL_4", "device analytics :: $finalReceivedContent")
                    val deviceAnalytics = Analytics4Cmd().parseAnalytics(device.devicePid, finalReceivedData)
                    Log.d("PROTOCOL_4", "Analytics final data:: " + Gson().toJson(deviceAnalytics))
                    baseMessage.messageId = MessageID.DEVICE_ANALYTICS_PROTOCOL4
                    baseMessage.msgContent = deviceAnalytics
                }catch (ex1 : IndexOutOfBoundsException){
                    Logger.e("PROTOCOL_4", "error parsing analytics 1 " + ex1.message)
                }catch (ex2 : NumberFormatException){
                    Logger.e("PROTOCOL_4", "error parsing analytics 2 " + ex2.message)
                }catch (ex3 : Exception){
                    Logger.e("PROTOCOL_4", "error parsing analytics 3 " + ex3.message)
                }
                baseMessage
            }else {
                // i counts hex characters, so i / 2 is the byte index into finalReceivedData. The
                // message starts as UNKNOWN with the device as content. Each record type that sets
                // an id overwrites it, so with several records the last id set wins.
                var i = 0
                val baseMessage = BaseMessage()
                baseMessage.messageId = MessageID.UNKNOWN
                baseMessage.msgContent = device
                var endIndex = 0
                try {
                    // Each record has a 2-byte feature id (low byte first), a 1-byte length, one
                    // byte not read, then the value. Example: bytes 05 00 02 00 aa bb give feature
                    // 0x0005, length 2 and value "aabb", and the next record starts at byte 6.
                    while (i < finalReceivedContent.length) {
                        // Feature header: 2-byte id, 1-byte length and one more byte before the value
                        val feature =
                            (finalReceivedData[i / 2 + 1].toInt() shl 8) or (finalReceivedData[i / 2].toInt() and 255)
                        i += 4
                        // The length is read as unsigned, so a value can be up to 255 bytes.
                        val length = finalReceivedData.copyOfRange(i / 2, i / 2 + 1)[0].toInt() and 255
                        i += 4
                        // endIndex is in hex characters: two per value byte. It becomes the start
                        // of the next record.
                        endIndex = i + 2 * length
                        val payloadIndex = i / 2
                        val payloadEndIndex = endIndex / 2
                        val content = HexUtil.encodeHexStr(finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex))
                        // Feature ids with no branch are skipped by their length. Any read past
                        // the end throws into the catch below, which stops the walk.
                        when (DeviceFeature.getFeatureId(feature)) {
                            // A ProductID record resets the OTA offset, so a transfer started
                            // after a new device-info exchange begins in the first OTA case.
                            DeviceFeature.ProductID -> {
                                previousOTAOffset = 0L
                                Logger.d("PROTOCOL_4", "device info received !!")
                                baseMessage.msgID = MessageID.DEVICE_INFO
                            }

                            // The value bytes are decoded with the platform default charset, not
                            // through the hex text.
                            DeviceFeature.DeviceName -> {
                                val deviceName = String(finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex))
                                Logger.d("PROTOCOL_4", "device name received : $content == $deviceName")
                                device.deviceName = deviceName
                                baseMessage.msgID = MessageID.DEVICE_NAME
                            }

                            // Goes to serialNumber for "00dd" responses and to secSerialNumber for
                            // all others. A null decode is stored as an empty string.
                            DeviceFeature.LeftDeviceSerialNumber -> {
                                val parsedHex = HexUtil.hexStringToString(content)
                                if (subOpcodeContent != "00dd") device.secSerialNumber = parsedHex ?: "" else device.serialNumber =
                                    parsedHex ?: ""
                                Logger.d("PROTOCOL_4", "serial number received : $parsedHex == sec: ${subOpcodeContent != "00dd"}")
                                baseMessage.msgID = MessageID.RET_SERIAL_NUMBER
                            }

                            // Each byte becomes its signed decimal value, joined with dots. For
                            // example, bytes 01 02 0a give "1.2.10".
                            DeviceFeature.FirmwareVersion -> {
                                val byteArray = finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex)
                                var version = ""
                                for (i1 in byteArray.indices) {
                                    val b = byteArray[i1]
                                    version = if (i1 > 0) "$version.${b.toInt()}" else version + b.toInt()
                                }
                                Logger.d("PROTOCOL_4", "firmware version: $content == $version == sec: ${subOpcodeContent != "00dd"}")
                                if (subOpcodeContent != "00dd") device.secFwVersion = version else device.firmwareVer = version
                                baseMessage.msgID = MessageID.FIRMWARE_STATUS
                            }

                            // Values above 128 mark boost as enabled, and the rest chooses the
                            // level. For example, 0x82 (130) gives enabled and PLUS, and 0x81
                            // gives enabled and NORMAL. Without the flag, only 2 gives PLUS; 128
                            // itself counts as disabled and NORMAL.
                            DeviceFeature.BassBoostStatus -> {
                                var bassBoostStatus = content.toInt(16)
                                if (bassBoostStatus > 128) {
                                    device.isBassBoostEnabled = true
                                    bassBoostStatus -= 128
                                    device.bassBoostStatus = if (bassBoostStatus > 1) {
                                        BassBoostStatus.BASS_BOOST_PLUS
                                    } else {
                                        BassBoostStatus.NORMAL
                                    }
                                } else {
                                    device.isBassBoostEnabled = false
                                    device.bassBoostStatus = if (bassBoostStatus == 2) {
                                        BassBoostStatus.BASS_BOOST_PLUS
                                    } else {
                                        BassBoostStatus.NORMAL
                                    }
                                }
                                baseMessage.msgID = MessageID.BASS_BOOST_RECEIVED
                                Logger.d("PROTOCOL_4", "Bass boost status received: ${device.bassBoostStatus}")
                            }

                            // content.toInt() reads the hex text as decimal digits, so "01"
                            // becomes 1 and sets the flag.
                            DeviceFeature.BassBoostLightStatus -> {
                                device.isBassBoostLightEnabled = content.toInt() > 0
                                baseMessage.msgID = MessageID.BASS_BOOST_LIGHT_RECEIVED
                            }

                            // After storing the mode, it asks the device for party info straight
                            // away from this thread, while the lock is held.
                            DeviceFeature.AuraCastMode -> {
                                device.auraCastStatus =
                                    AuraCastStatus.getAuraCastType(content.toInt())
                                PortableControl.getPartyInfo(
                                    device,
                                    null
                                )
                                baseMessage.msgID = MessageID.LINK_MODE_STATUS
                            }

                            // Parsed as decimal digits of the hex text, then narrowed to a byte.
                            DeviceFeature.AuraCastSQ -> {
                                val sqStatus = content.toInt()
                                device.sqStatus = sqStatus.toByte()
                                Logger.d("PROTOCOL_4", "sq status received == $sqStatus")
                                baseMessage.messageId = MessageID.RET_SQ_STATUS
                            }

                            // Values of 128 and above mean charging, with level = value - 128. For
                            // example, 0xD0 (208) gives charging at 80. A level of 95 or more,
                            // such as 0xDF giving 95, is then stored as 100.
                            DeviceFeature.LeftDeviceBatteryStatus -> {
                                var parsedBatteryStatus = HexUtil.parseHexStringToInt(content, "44")
                                val info = BatteryInfo()
                                if (parsedBatteryStatus >= 128) {
                                    parsedBatteryStatus -= 128
                                    info.masterLevel = parsedBatteryStatus
                                    info.isMasterCharging = true
                                } else {
                                    // Xtreme 5: a value of 127 is shown as charging at level 0
                                    if (DeviceUtils.isXtreme5Pid(device.devicePid) && parsedBatteryStatus == 127) {
                                        info.masterLevel = 0
                                        info.isMasterCharging = true
                                    } else {
                                        info.masterLevel = parsedBatteryStatus
                                        info.isMasterCharging = false
                                    }
                                }
                                // Levels of 95 and above are shown as full
                                if (info.masterLevel >= 95) {
                                    info.masterLevel = 100
                                }
                                // A new BatteryInfo replaces the old one: primary for "00dd"
                                // responses, secondary for all others.
                                if (subOpcodeContent != "00dd") device.secondaryBatteryInfo = info else device.batteryInfo =
                                    info
                                baseMessage.msgID = MessageID.BATTERY_STATUS
                            }

                            DeviceFeature.PlayTimeBoostStatus -> {
                                device.playtimeBoostStatus = content.toInt(16).toByte()
                                baseMessage.msgID = MessageID.RET_PLAYTIME_BOOST_STATUS

                            }

                            // Only the top bit counts: a one-byte value of 0x80 or more stores 1,
                            // anything lower stores 0.
                            DeviceFeature.FeedbackToneStatus -> {
                                device.feedbackToneStatus = (content.toInt(16) shr 7).toByte()
                                baseMessage.msgID = MessageID.FEEDBACK_TONE_STATUS
                            }

                            DeviceFeature.MicConnectionStatus -> {
                                device.micConnectionStatus = (content.toInt(16) shr 7).toByte()
                                baseMessage.msgID = MessageID.MIC_CONNECTION_STATUS
                            }

                            // Reads two bytes at the value start straight from the joined data,
                            // whatever the record's length says.
                            DeviceFeature.AutoStandby -> {
                                val autoStandbyByte = HexArray.get2bytesInt(finalReceivedData, (i / 2))
                                device.standbyStatus = autoStandbyByte
                                Logger.d("Tracer_AutoStandby", "AutoStandbyByte : ${device.standbyStatus}")
                                baseMessage.msgID = MessageID.AUTO_STANDBY_STATUS
                            }

                            // The byte is kept unsigned through the airtouchStatus extension
                            // property.
                            DeviceFeature.PartyStatus -> {
                                device.airtouchStatus = content.toInt(16).toByte().toUByte()
                                baseMessage.msgID = MessageID.AIR_TOUCH_STATUS
                            }

                            // Top bit only. No message id is set, so a response holding only this
                            // record returns UNKNOWN.
                            DeviceFeature.LEAudioConnectionStatus -> {
                                device.leAudioStatus = if ((content.toInt(16) shr 7) > 0) 1.toByte() else 0.toByte()
                                Logger.d("PROTOCOL_4", "Le audio connection status $content")
                            }

                            // Stored as raw hex text without separators, unlike deviceMAC from the
                            // one-byte command path.
                            DeviceFeature.DeviceMacAddress -> {
                                Logger.d("PROTOCOL_4", "mac address: $content")
                                device.deviceMACFromDevice = content
                            }

                            // The device's codes 1 and 2 are swapped before DeviceRole.getRole,
                            // and any other value maps to 0.
                            DeviceFeature.PartyRole -> {
                                var role = when (content.toInt()) {
                                    1 -> 2  // SrcGroup
                                    2 -> 1  // Sink
                                    else -> 0 // Normal
                                }
                                device.role = DeviceRole.getRole(role)
                                Logger.d("PROTOCOL_4", "party role received == $content")
                                baseMessage.msgID = MessageID.RET_ROLE_INFO
                            }


                            // Applied only while the LL stereo group is connected. That flag can
                            // be set by a PartyGroupType or LLSConnectionStatus record earlier in
                            // the same response or by an earlier response, so record order
                            // matters.
                            DeviceFeature.PartyChannelType -> {
                                if (device.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED) {
                                    val channelType = AudioChannel.getChannel(content.toInt())
                                    device.channel = channelType
                                }
                                Logger.d("PROTOCOL_4", "party channel received == $content == ${device.channel}")
                            }


                            DeviceFeature.PartyGroupID -> {
                                Logger.d("PROTOCOL_4", "party group id received")
                                baseMessage.msgID = MessageID.SEND_LLS_PARTNER_MAC_ADDRESS
                            }


                            // Types 4 and 5 both mark the LL stereo group as connected and differ
                            // only in the air-touch flag. Any other type is stored as an aura-cast
                            // status, and NO_AURACAST also resets the role to NORMAL.
                            DeviceFeature.PartyGroupType -> {
                                val intAuracastType = content.toInt()
                                Logger.d("PROTOCOL_4", "${finalReceivedContent.length} group status $content ")
                                when(intAuracastType) {
                                    4 -> {
                                        //Long Lasting Stereo
                                        device.isLLStereoGroupConnected = LLStereoConnectedType.LL_STEREO_CONNECTED
                                        Logger.d("PROTOCOL_4", "device.isAirTouchStereoConnected = false")
                                        device.isAirTouchStereoConnected = false
                                    }
                                    5 -> {
                                        //Air Touch
                                        Logger.d("PROTOCOL_4", "device.isAirTouchStereoConnected = true")
                                        device.isAirTouchStereoConnected = true
                                        device.isLLStereoGroupConnected = LLStereoConnectedType.LL_STEREO_CONNECTED
                                    }
                                    else -> {
                                        device.auraCastStatus = AuraCastStatus.getAuraCastType(intAuracastType)
                                        if (device.auraCastStatus == AuraCastStatus.NO_AURACAST) {
                                            device.role = DeviceRole.NORMAL
                                        }
                                    }
                                }

                                // The id depends on the whole joined response, not on this record.
                                // A lone record with a one-byte value is 5 bytes (10 hex
                                // characters) and gives PARTY_GROUP_TYPE_RECEIVED; any additional
                                // data gives AURA_CAST_GROUP_STATUS.
                                if (finalReceivedContent.length > 10){
                                    baseMessage.msgID = MessageID.AURA_CAST_GROUP_STATUS
                                }else {
                                    baseMessage.msgID = MessageID.PARTY_GROUP_TYPE_RECEIVED
                                }
                            }

                            DeviceFeature.PartyGroupAction -> {
                                Logger.d("PROTOCOL_4", "party group action received")
                                baseMessage.msgID = MessageID.LLS_PARTY_GROUP_ACTION_RECEIVED
                            }

                            // Parsed as hex, and any non-zero count sets the air-touch stereo
                            // flag. No message id is set.
                            DeviceFeature.LLSConnectionType -> {
                                val partnerCount = content.toInt(16)
                                Logger.d("PROTOCOL_4", "lls connection type received: $partnerCount ")
                                device.isAirTouchStereoConnected = partnerCount > 0
                                Logger.d("PROTOCOL_4", "device.isAirTouchStereoConnected = ${device.isAirTouchStereoConnected} ")
                            }

                            // Parsed as decimal digits. Zero also drops the secondary battery
                            // info, so stale partner battery data is not shown once the partner is
                            // gone.
                            DeviceFeature.LLSConnectionStatus -> {
                                val partnerCount = content.toInt()
                                Logger.d("PROTOCOL_4", "lls connection status $content ")
                                if (partnerCount > 0) {
                                    device.isLLStereoGroupConnected = LLStereoConnectedType.LL_STEREO_CONNECTED
                                } else {
                                    device.secondaryBatteryInfo = null
                                    device.isLLStereoGroupConnected = LLStereoConnectedType.NO_LL_STEREO_CONNECTED
                                }
                                Logger.d("PROTOCOL_4", "lls connection status ${device.isLLStereoGroupConnected} ")
                                baseMessage.messageId = MessageID.NOTIFY_LLS_CONNECT_STATUS
                            }

                            DeviceFeature.PartyPartnerMacAddress -> {
                                Logger.d("PROTOCOL_4", "mac address ack received ....")
                                baseMessage.msgID = MessageID.LLS_MAC_ADDRESS_ACKNOWLEDGED
                            }

                            // A first byte of 0 means the custom category, and other values go
                            // through the category mapper. An unmapped value makes
                            // EQCategory.valueOf throw, which stops the walk.
                            DeviceFeature.CustomEQData -> {
                                val byteArray = HexUtil.hexStringToByteArray(content)
                                var categoryId = if (byteArray[0].toInt() == 0) {
                                    EQCategory.CUSTOM_C2
                                } else {
                                    EQCategory.valueOf(EQCategoryMapperProtocol4.getOldCategoryId(byteArray[0]))
                                }
                                Logger.d("PROTOCOL_4", "$categoryId Eq Info Received == $content")
                                // The list is created and given one entry when needed, so get(0)
                                // below always finds a settings object to update.
                                if (device.advancedNewEQSettings == null) {
                                    device.advancedNewEQSettings = LinkedList()
                                }
                                device.advancedNewEQSettings?.let { settingsList ->
                                    if (settingsList.size <= 0) {
                                        settingsList.add(AdvancedNewEQSettings())
                                    }
                                }
                                device.advancedNewEQSettings?.get(0)?.let {
                                    it.activeCategoryId = categoryId
                                    Logger.d(TAG, "activeCategoryId: ${it.activeCategoryId}")
                                    val c2Payload = DefaultPresetEQPayload()
                                    c2Payload.categoryId = EQCategory.CUSTOM_C2

                                    // Band gains are parsed only when the value has at least 145
                                    // bytes (290 hex characters). Shorter values still replace
                                    // customEQPayload with an empty custom payload.
                                    if (content.length >= 290) {
                                        processC2EQResponseGrip(byteArray, c2Payload)
                                    }
                                    it.customEQPayload = c2Payload
                                    Logger.d(TAG, "advancedNewEQSettings: $it")
                                }
                                baseMessage.msgID = MessageID.RET_ADVANCED_EQ_STATUS
                            }

                            // Unlike CustomEQData, the category always goes through the mapper,
                            // even for 0.
                            DeviceFeature.EQInfo -> {
                                val byteArray = HexUtil.hexStringToByteArray(content)
                                val categoryId = EQCategory.valueOf(EQCategoryMapperProtocol4.getOldCategoryId(byteArray[0]))
                                Logger.d("PROTOCOL_4", "$categoryId Eq Info Received == $content")
                                if (device.advancedNewEQSettings == null) {
                                    device.advancedNewEQSettings = LinkedList()
                                }
                                device.advancedNewEQSettings?.let { settingsList ->
                                    if (settingsList.size <= 0) {
                                        settingsList.add(AdvancedNewEQSettings())
                                    }
                                }
                                // Needs at least 32 bytes before anything is written. Shorter
                                // values leave the existing settings untouched, apart from
                                // creating the list.
                                if (content.length >= 64) {
                                    device.advancedNewEQSettings?.get(0)?.let {
                                        it.activeCategoryId = EQCategory.valueOf(EQCategoryMapperProtocol4.getOldCategoryId(byteArray[0]))
                                        Logger.d(TAG, "activeCategoryId: ${it.activeCategoryId}")
                                        val c2Payload = DefaultPresetEQPayload()
                                        c2Payload.categoryId = EQCategory.CUSTOM_C2
                                        processC2EQResponse(byteArray, c2Payload, DeviceUtils.isSupportFeatureProtocol4(device.devicePid))
                                        it.customEQPayload = c2Payload
                                        Logger.d(TAG, "advancedNewEQSettings: $it")
                                    }
                                }
                                baseMessage.msgID = MessageID.RET_ADVANCED_EQ_STATUS
                            }

                            DeviceFeature.LightShowColorPresets -> {
                                device.lightShowColorMode = content.toInt()
                                Logger.d("PROTOCOL_4", "light color mode received: $content")
                                baseMessage.msgID = MessageID.LIGHT_SHOW_COLOR_MODE_RECEIVED
                            }

                            // The id and the message id change only when the new id differs from
                            // the stored one. A repeated value leaves the message id as it was.
                            DeviceFeature.LightShow -> {
                                val savedLightShowId = device.lightShowId
                                val byteArray = HexUtil.hexStringToByteArray(content)
                                if (byteArray.isNotEmpty() && savedLightShowId != LightShowNew.valueOf(byteArray[0])) {
                                    device.lightShowId = LightShowNew.valueOf(byteArray[0])
                                    baseMessage.msgID = MessageID.LIGHT_SHOW_ID_RECEIVED
                                }
                                Logger.d("PROTOCOL_4", "light show received: $content : ${device.lightShowId} : $savedLightShowId")
                            }

                            // The value is read in pairs of show id and flag byte, and each pair
                            // updates the shuffle map in place. Ids not in the value keep their
                            // old entries.
                            DeviceFeature.LightShowShuffle -> {
                                val byteArray = HexUtil.hexStringToByteArray(content)
                                for (i in byteArray.indices step 2) {
                                    val key = LightShowNew.valueOf(byteArray[i])
                                    val value = byteArray[i + 1].toInt() > 0
                                    device.lightShowShuffleData[key] = value
                                }
                                Logger.d("PROTOCOL_4", "light show shuflle received: $content : ${device.lightShowShuffleData}")
                                baseMessage.msgID = MessageID.LIGHT_SHOW_SHUFFLE_RECEIVED
                            }

                            // Only values above 128 carry a speed, which is the rest after
                            // removing 128. For example, 0x85 gives 5, while 0x05 and 0x80 give 0.
                            DeviceFeature.LightSpeed -> {
                                var tempoSpeed = content.toInt(16)
                                if (tempoSpeed > 128) {
                                    tempoSpeed -= 128
                                }else{
                                    tempoSpeed = 0
                                }
                                device.lightTempoSpeed = tempoSpeed
                                Logger.d("PROTOCOL_4", "light speed received: $content : ${device.lightTempoSpeed}")
                                baseMessage.msgID = MessageID.LIGHT_TEMPO_RECEIVED
                            }

                            // The top bit is the on/off status and the low seven bits the level.
                            // For example, 0xB2 (178) gives status true and brightness 50.
                            DeviceFeature.LightBrightness -> {
                                var brightness = content.toInt(16)
                                val status = (brightness shr 7) > 0
                                brightness = if (status) (brightness - 128) else brightness
                                device.lightBrightness = brightness
                                device.lightBrightnessStatus = status
                                Logger.d("PROTOCOL_4", "light brightness received: $content : ${content.toInt(16)}")
                                baseMessage.msgID = MessageID.LIGHT_BRIGHTNESS_RECEIVED
                            }

                            // Only the top bit of the byte decides the state.
                            DeviceFeature.LightState -> {
                                val status = (content.toInt(16)shr 7) > 0
                                device.lightState = status
                                Logger.d("PROTOCOL_4", "light status received: $content : ${content.toInt(16)}")
                                baseMessage.msgID = MessageID.LIGHT_STATE_RECEIVED
                            }

                            // Values above 128 lose 128 and smaller values are kept as they are,
                            // so 0x8A and 0x0A both give 10.
                            DeviceFeature.LightTemperature -> {
                                var temperature = content.toInt(16)
                                if (temperature > 128) {
                                    temperature = temperature - 128
                                }
                                device.lightTemperature = temperature
                                Logger.d("PROTOCOL_4", "light temperature received: $content : ${device.lightTemperature}")
                                baseMessage.msgID = MessageID.LIGHT_TEMPERATURE_RECEIVED
                            }

                            // Only a 4-byte value is parsed: effect byte, then RGB. Other sizes
                            // still report LIGHT_COLOR_RECEIVED but leave the stored item
                            // unchanged.
                            DeviceFeature.LightColorMode -> {
                                val byteArray = finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex)
                                if (byteArray.isNotEmpty()) {
                                    if (byteArray.size == 4) {
                                        val effect = byteArray[0]
                                        val rgbArray = byteArray.copyOfRange(1, byteArray.size)
                                        val lightPackageItem = LightPackageItem()
                                        var hexColorCode = HexUtil.encodeHexStr(rgbArray)

                                        // Pure red ff0000 is stored as fb321f
                                        if (hexColorCode == "ff0000") {
                                            hexColorCode = "fb321f"
                                        }

                                        lightPackageItem.customColor = hexColorCode
                                        lightPackageItem.colorEffect = effect
                                        device.lightPackageItem = lightPackageItem
                                        Logger.d("PROTOCOL_4", "light color mode received: $content : ${effect.toInt()}, $hexColorCode")
                                    }
                                }
                                Logger.d("PROTOCOL_4", "light color mode received: $content : ${device.lightTemperature}")
                                baseMessage.msgID = MessageID.LIGHT_COLOR_RECEIVED
                            }

                            // Four bytes become an integer, stored as decimal text. PowerOnTime
                            // below uses the same steps and the same message id.
                            DeviceFeature.PlaybackTime -> {
                                val byteArray = finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex)
                                device.playBackTime =
                                    HexArray.get4bytesInt(byteArray, 0).toString()
                                Logger.d(
                                    "PROTOCOL_4",
                                    "playback time received = $content = ${device.playBackTime}"
                                )
                                baseMessage.msgID = MessageID.DEVICE_USAGE_BATTERY_STATUS
                            }

                            DeviceFeature.PowerOnTime -> {
                                val byteArray = finalReceivedData.copyOfRange(payloadIndex, payloadEndIndex)
                                device.powerOnTime =
                                    HexArray.get4bytesInt(byteArray, 0).toString()
                                Logger.d(
                                    "PROTOCOL_4",
                                    "power on time received = $content = ${device.powerOnTime}"
                                )
                                baseMessage.msgID = MessageID.DEVICE_USAGE_BATTERY_STATUS
                            }

                            // The two bytes at the value start are stored as the device MTU,
                            // whatever the record's length says.
                            DeviceFeature.OTAMaximumSize -> {
                                val otaOffset = HexArray.get2bytesInt(finalReceivedData, (i / 2))
                                Logger.d("PROTOCOL_4", "OTA Maximum size received : $content : $otaOffset")
                                device.mtu = otaOffset
                                baseMessage.msgID = MessageID.OTA_INFO_RECEIVED
                            }

                            // The next two OTA records are only logged; they change no state and
                            // set no message id.
                            DeviceFeature.OTAPacketCountSize -> {
                                Logger.d("PROTOCOL_4", "OTA packet count received  : $content")
                            }

                            DeviceFeature.OTAPacketIntervalTime -> {
                                Logger.d("PROTOCOL_4", "OTA packet interval time received : $content")
                            }

                            else -> {}
                        }
                        // Moves to the next record. A zero-length record still takes 4 bytes: the
                        // id, the length byte and the unread byte.
                        i = endIndex
                    }
                } catch (e: Exception) {
                    // Fields written for earlier records stay set. The message keeps the last id
                    // assigned before the failure.
                    Logger.d(TAG,"Exception parsing feature :: ${e.message}")
                }
                return baseMessage
            }
        }
    }

    /**
     * Builds 7 fixed bands from bytes 1..7. The caller guarantees the length through its
     * 290-character check, and copyOfRange would throw on fewer than 8 bytes. Frequencies and
     * filter types are fixed per position, the sample rate is fixed at 48000, and each byte only
     * picks a gain from a table.
     */
    private fun processC2EQResponseGrip(byteArray: ByteArray, c2Payload: AdvancedPresetEQPayload) {
        Logger.d(TAG,"processC2EQResponse called : $byteArray")
        val slicedBytes = byteArray.copyOfRange(1, 8)
        c2Payload.categoryId = EQCategory.CUSTOM_C2
        Logger.d(
            TAG,
            "processC2EQResponse bandCount : ${slicedBytes.size} and sampleRate : 48000"
        )
        // Band 0 is a low shelf at 125, bands 1-5 are peaking with q 2.0 at 250..4000, and band 6
        // is a high shelf at 8000. The shelves keep q 0.707.
        slicedBytes.forEachIndexed { index, byte ->
            var type = EQBandType.LOW_SHELF_FILTER
            var frequency = 125
            var qValue = 0.707f
            var gain = 0.0f
            // Index 0 is +6 dB and index 24 is -6 dB, in 0.5 dB steps; index 12 is 0 dB.
            val gainValueGrip = floatArrayOf(
                6.0f, 5.5f, 5.0f, 4.5f, 4.0f, 3.5f, 3.0f, 2.5f, 2.0f, 1.5f, 1.0f, 0.5f, 0.0f,
                -0.5f, -1.0f, -1.5f, -2.0f, -2.5f, -3.0f, -3.5f, -4.0f, -4.5f, -5.0f, -5.5f, -6.0f
            )
            // Used only for band 0. It matches the other table down to index 12, then falls in
            // 0.75 dB steps to -9 dB. For example, byte 14 gives -1.5 here and -1.0 for the other
            // bands.
            val lowBassGainValueGrip = floatArrayOf(
                6.0f, 5.5f, 5.0f, 4.5f, 4.0f, 3.5f, 3.0f, 2.5f, 2.0f, 1.5f, 1.0f, 0.5f, 0.0f,
                -0.75f, -1.5f, -2.25f, -3.0f, -3.75f, -4.5f, -5.25f, -6.0f, -6.75f, -7.5f, -8.25f, -9.0f
            )
            when (index) {
                0 -> {
                    //Low Shelf Filter
                    frequency = 125
                    type = EQBandType.LOW_SHELF_FILTER
                }

                1 -> {
                    //Peaking EQ
                    frequency = 250
                    type = EQBandType.PEAKING_EQ
                    qValue = 2.0f
                }

                2 -> {
                    //Peaking EQ
                    frequency = 500
                    type = EQBandType.PEAKING_EQ
                    qValue = 2.0f
                }

                3 -> {
                    //Peaking EQ
                    frequency = 1000
                    type = EQBandType.PEAKING_EQ
                    qValue = 2.0f
                }

                4 -> {
                    //Peaking EQ
                    frequency = 2000
                    type = EQBandType.PEAKING_EQ
                    qValue = 2.0f
                }

                5 -> {
                    //Peaking EQ
                    frequency = 4000
                    type = EQBandType.PEAKING_EQ
                    qValue = 2.0f
                }

                6 -> {
                    //High Shelf filter
                    frequency = 8000
                    type = EQBandType.HIGH_SHELF_FILTER
                }

                else -> {
                    qValue = 0f
                }
            }
            // A byte outside 0..24 throws here and is swallowed, so that band keeps 0 dB.
            try {
                gain = if (index == 0) {
                    //Low Bass
                    lowBassGainValueGrip[byte.toInt()]
                } else {
                    //All other Bands
                    gainValueGrip[byte.toInt()]
                }
            } catch (ex: Exception) {

            }

            // Each band appends a new Parameter, so the params list grows in band order.
            val parameter = AdvancedPresetEQPayload.Parameter()
            parameter.sampleRate = 48000
            Logger.d(TAG,"processC2EQResponse sampleRate : ${parameter.sampleRate}")
            parameter.type = type
            parameter.gain = gain
            parameter.frequency = frequency.toFloat()
            parameter.qValue = qValue
            c2Payload.params.add(parameter)
            val sampleRate = parameter.sampleRate
            val gain1 = parameter.gain
            val frequency1 = parameter.frequency
            val qValue1 = parameter.qValue
            Logger.d(
                TAG,
                "processC2EQResponse sampleRate : ${sampleRate} and type : ${type} and gain : ${gain1} and frequency : ${frequency1} and qValue : ${qValue1}"
            )
        }
    }

    /**
     * Builds a new RadioInfo from the hex payload and replaces device.radioInfo with it. Byte 0 is
     * the request type. Station lists are parsed from the rest, and preset stations are copied
     * into the device's preset slots.
     */
    private fun buildRadioInfo(device: HmDevice, content: String) {
        // Throws if the payload has less than one byte.
        val requestType = RadioInfo.RequestType.getRequestType(content.substring(0,2).toInt(16))
        var functionality: RadioInfo.Command? = null
        // The command needs at least 5 bytes; it comes from bytes 2 and 4. Shorter payloads leave
        // functionality null and the RadioInfo default unchanged.
        if (content.length >= 10){
            functionality = RadioInfo.Command.getCommandByCode(content.substring(4,6).toInt(16), content.substring(8,10).toInt(16))
        }
        Logger.d(TAG, "buildRadioInfo requestType : $requestType and functionality : $functionality")
        val radioInfo =RadioInfo().apply {
            this.requestType = requestType
            functionality?.let { this.functionality = it }
            when(requestType) {
                RadioInfo.RequestType.RadioSetting -> {
                    val config = content.substring(2)
                    setting = parseRadioConfig(config)
                }
                // Only stations that pass filterStationList reach the preset slots. The station
                // list of the new RadioInfo gets every parsed station, filtered or not.
                RadioInfo.RequestType.FMPreset, RadioInfo.RequestType.DABPreset, RadioInfo.RequestType.AllPreset -> {
                    // Above 120 bytes (240 hex characters) the whole payload, including the
                    // request-type byte, is handed to the station parser. Otherwise that first
                    // byte is dropped.
                    val stationContent = if (content.length > 240) {
                        content.substring(0)
                    }else {
                        content.substring(2)
                    }
                    val notifiedList = parseStationList(stationContent)
                    var filterList: MutableList<RadioInfo.Station>? = null
                    notifiedList?.let { stationList ->
                        filterList = stationList.filter { station -> filterStationList(station) }.toMutableList()
                    }
                    
                    // Update device's presetStationList ONLY using current received notified list
                    updatePresetStationList(device, filterList)
                    
                    // Taken from the RadioInfo just built, not from device.radioInfo, so stations
                    // from earlier notifications are not merged in.
                    val savedStationList = this.stationList ?: mutableListOf()
                    notifiedList?.let {
                        savedStationList.addAll(notifiedList)
                        stationList = savedStationList
                    }
                }
                else -> {
                    // Other request types parse the stations the same way but do not touch the
                    // preset slots.
                    val stationContent = if (content.length > 240) {
                        content.substring(0)
                    }else {
                        content.substring(2)
                    }
                    val notifiedList = parseStationList(stationContent)
                    Logger.d(TAG, "RADIO_RELATED notifiedList:" + notifiedList)
                    val savedStationList = stationList ?: mutableListOf()
                    notifiedList?.let {
                        // Scan results are appended; any other command replaces what the list held
                        // before.
                        if (functionality != RadioInfo.Command.FunctionalityScanResult) {
                            savedStationList.clear()
                        }
                        savedStationList.addAll(notifiedList)
                        stationList = savedStationList
                    }
                }
            }
        }
        Logger.d(TAG, "RADIO_RELATED buildRadioInfo:${radioInfo}")
        device.radioInfo = radioInfo
    }

    /**
     * Keeps FM stations with a frequency, DAB stations with a station id, and stations of any
     * other type with a frequency.
     */
    fun filterStationList(station: RadioInfo.Station): Boolean {
        return when(station.radioType) {
            RadioInfo.Type.FMRadio -> {
                station.frequency != null
            }
            RadioInfo.Type.DABRadio -> {
                station.stationID != null
            }
            else -> {
                station.frequency != null
            }
        }
    }

    /**
     * Writes each preset station whose index is 1..6 into slot index-1 of the device's preset
     * list, in place. Slots for stations not in the list keep their old entries. A later station
     * with the same index overwrites an earlier one.
     */
    fun updatePresetStationList(mainDevice: HmDevice, stationList: List<RadioInfo.Station>?) {
        val savedList = mainDevice.presetStationList
        stationList?.forEach { station ->
            if (station.isPreset == true) {
                station.stationIndex?.let { index ->
                    val indexInt = index.toInt()
                    // Indexes above 6 are ignored. The list must have at least 6 entries for index
                    // 6 to be written.
                    if (indexInt <= 6) {
                        val presetStation = PresetStation().apply {
                            this.station = station
                            presetIndex = index
                        }
                        // Index 0 or a negative index passes the check above but is skipped here.
                        if (indexInt - 1 >= 0) {
                            savedList[indexInt - 1] = presetStation
                        }
                    }
                }
            }
        }
        Logger.d(TAG, "Update presetStationList : ${mainDevice.presetStationList.size}")
    }

    /**
     * Keeps the last occurrence of each element, in the order of those last occurrences. For
     * example, [a, b, a, c] gives [b, a, c]. Every step runs contains on the result, so the cost
     * grows with the square of the size.
     */
    fun <T> List<T>.distinctLast(): List<T> = mutableListOf<T>().apply {
        val iterator = this@distinctLast.listIterator(this@distinctLast.size)
        while (iterator.hasPrevious()) {
            val ele = iterator.previous()
            if (!contains(ele)) {
                add(0, ele)
            }
        }
    }

    /**
     * Parses a list of full-parameter EQ bands into c2Payload. Each band reads one type byte and
     * three 4-byte big-endian fields.
     */
    fun processC2EQResponse(receivedPayload: ByteArray, c2Payload: AdvancedPresetEQPayload, isProtocol4: Boolean) {
        Logger.d(TAG,"processC2EQResponse called : $receivedPayload")
        // bandCount is a signed byte, so a value of 0x80 or more gives no loop passes.
        val bandCount = receivedPayload[2]
        c2Payload.categoryId = EQCategory.CUSTOM_C2
        // Bytes 3-6 hold the sample rate shared by every band, decoded as a big-endian int in
        // addC2Param.
        val sampleRate = byteArrayOf(
            receivedPayload[3],
            receivedPayload[4],
            receivedPayload[5],
            receivedPayload[6]
        )
        // Start position before the first band. The band's type byte is at position + 1, so band
        // data begins at byte 7, or at byte 19 for the newer format.
        var eqBandPos = 6
        if (isProtocol4){
            eqBandPos = 18
        }

        Logger.d(
            TAG,
            "processC2EQResponse bandCount : ${bandCount} and sampleRate : ${sampleRate}"
        )
        // Each pass moves the position forward by 13 bytes, one band.
        for (i in 0 until bandCount) {
            // A band is added only when its last byte (position + 13) exists. Bands that do not
            // fit are skipped instead of failing.
            if (eqBandPos + 13 < receivedPayload.size) {
                Logger.d(TAG, "----------------- processC2EQResponse band $i --------------------")
                eqBandPos = addC2Param(c2Payload, receivedPayload, eqBandPos, sampleRate, isProtocol4)
                Logger.d(TAG, "-----------------------------------------------------------------------")
            }
        }
    }

    /**
     * Byte 0 must be 0xCB, and then byte 2 chooses the display state; any other first byte gives
     * UNKNOWN. Needs at least three bytes when the first matches.
     */
    fun processScreenDisplayResponse(receivedPayload: ByteArray): ScreenDisplay {
        Logger.d(TAG, "processScreenDisplayResponse called : ${receivedPayload}")
        return if (receivedPayload[0] == 0xCB.toByte()) {
            Logger.d(TAG, "tokenValue: ${receivedPayload[2]}")
            ScreenDisplay.valueOf(receivedPayload[2])
        } else {
            ScreenDisplay.UNKNOWN
        }
    }

    /**
     * Reads one band starting at index + 1 and returns index + 13, the position for the next band.
     * ByteBuffer reads big-endian by default, so all four fields are big-endian.
     */
    fun addC2Param(c2Payload: AdvancedPresetEQPayload, receivedPayload: ByteArray, index: Int, sampleRate: ByteArray, isProtocol4: Boolean): Int {
        val filterType = receivedPayload[index + 1]
        val gainArray: ByteArray
        val frequencyArray: ByteArray
        // The newer format puts frequency before gain; the older one puts gain before frequency.
        // The q value is last in both.
        if (isProtocol4){
             gainArray = byteArrayOf(
                 receivedPayload[index + 6],
                 receivedPayload[index + 7],
                 receivedPayload[index + 8],
                 receivedPayload[index + 9]
             )
            frequencyArray = byteArrayOf(
                receivedPayload[index + 2],
                receivedPayload[index + 3],
                receivedPayload[index + 4],
                receivedPayload[index + 5]
            )
        }else{
             gainArray = byteArrayOf(
                 receivedPayload[index + 2],
                 receivedPayload[index + 3],
                 receivedPayload[index + 4],
                 receivedPayload[index + 5]
             )
            frequencyArray = byteArrayOf(
                receivedPayload[index + 6],
                receivedPayload[index + 7],
                receivedPayload[index + 8],
                receivedPayload[index + 9]
            )
        }
        // The q value always sits at the band's last four bytes, index + 10 .. index + 13.
        val qValueArray = byteArrayOf(
            receivedPayload[index + 10],
            receivedPayload[index + 11],
            receivedPayload[index + 12],
            receivedPayload[index + 13]
        )
        val parameter = AdvancedPresetEQPayload.Parameter()
        parameter.sampleRate = ByteBuffer.wrap(sampleRate).int
        Logger.d(TAG,"processC2EQResponse sampleRate : ${parameter.sampleRate}")
        parameter.type = EQBandType.getEqBandType(filterType)
        parameter.gain = ByteBuffer.wrap(gainArray).float
        parameter.frequency = ByteBuffer.wrap(frequencyArray).float
        parameter.qValue = ByteBuffer.wrap(qValueArray).float
        c2Payload.params.add(parameter)
        Logger.d(TAG,"processC2EQResponse sampleRate : ${parameter.sampleRate} and type : $filterType and gain : ${parameter.gain} and frequency : ${parameter.frequency} and qValue : ${parameter.qValue}")
        // The next band's type byte is then at index + 14.
        return index + 13
    }

    /**
     * Walks tag-based records where byte i is the tag, byte i + 1 is a length and the value starts
     * at i + 2. Most tags skip by a fixed width instead of using the length byte. The result
     * replaces the device's group info even when no tag was recognised.
     */
    fun processACGroupResponse(device: HmDevice, receivedPayload: ByteArray) {
        Logger.d(TAG, "processACGroupResponse called")
        val acGroupInfo = AuraCastGroupInfo()
        var i = 0
        // An unknown tag ends the walk at once, keeping whatever was parsed before it.
        while (i < receivedPayload.size) {
            when (receivedPayload[i]) {
                // Group type: one value byte, so the record takes 3 bytes.
                0x02.toByte() -> {
                    acGroupInfo.type = AuraCastGroupType.valueOf(receivedPayload[i + 2])
                    i += 3
                }
                // Group id: four value bytes, 6 bytes in all.
                0x05.toByte() -> {
                    acGroupInfo.stereoGroupID = byteArrayOf(receivedPayload[i + 2], receivedPayload[i + 3], receivedPayload[i + 4], receivedPayload[i + 5])
                    i += 6
                }
                //LLS or Party GroupName comes in below switch case "0x06"
                0x06.toByte() -> {
                    try {
                        Logger.d(TAG, "Before i: $i")
                        val payloadContent: String = HexUtil.encodeHexStr(receivedPayload)
                        Logger.d(TAG, "payloadContent: $payloadContent")
                        // The hex text from byte i + 1 on: its first two characters are the name
                        // length, then the name bytes follow.
                        val temp = payloadContent.substring(2 + (i * 2))
                        Logger.d(TAG, "temp: $temp")
                        val tempNameLen = temp.substring(0, 2)
                        val nameLen = tempNameLen.toInt(16)
                        Logger.d(TAG, "nameLen: $nameLen")
                        // Example: bytes 06 03 x y z give nameLen 3. The three bytes after the
                        // length are decoded, and i moves by 5 to the next tag.
                        val desiredDevName = temp.substring(2, (nameLen * 2) + 2)
                        val stereoNameValue: String = HexUtil.hexStringToString(desiredDevName)
                        i += nameLen + 2
                        acGroupInfo.stereoGroupName = stereoNameValue
                        Logger.d(TAG, "stereoName: $stereoNameValue")
                        Logger.d(TAG, "After i: $i")
                    } catch (ex: Exception) {
                        Logger.d(TAG, "Exception in processACGroupResponse : ${ex.message}")
                        break
                    }
                }
                // Partner address: six value bytes, 8 bytes in all.
                0x07.toByte() -> {
                    acGroupInfo.stereoPartnerAddress = byteArrayOf(
                        receivedPayload[i + 2],
                        receivedPayload[i + 3], receivedPayload[i + 4],
                        receivedPayload[i + 5], receivedPayload[i + 6], receivedPayload[i + 7]
                    )
                    i += 8
                }
                // The channel is stored only for devices without the AIR_TOUCH_STEREO feature; the
                // record is consumed either way.
                0x04.toByte() -> {
                    Logger.d(TAG, "DebugBLN Channel data received: ${receivedPayload[i + 2].toInt()}")
                    if (!DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")) {
                        acGroupInfo.channel = AudioChannel.valueOf(receivedPayload[i + 2])
                    }
                    Logger.d(TAG, "DebugBLN auraCastGroupInfo.channel: ${acGroupInfo.channel}")
                    i += 3
                }
                // Tags 01 and 03 are recognised but carry nothing kept; each is skipped as a
                // 3-byte record.
                0x01.toByte(), 0x03.toByte() -> {
                    i += 3
                }
                else -> {
                    break
                }
            }
        }
        device.stereoAuraCastGroupInfo = acGroupInfo
    }


    /**
     * Applies the active package and pattern ids from a pattern info notification.
     */
    private fun processPatternInfo(device: HmDevice?, payloadStr: String) {

        // The first byte as hex. When it is c1 the pattern id is two bytes (hex 2..6); otherwise
        // it is one byte (hex 2..4).
        val packageId = payloadStr.substring(0, 2)

        if ("c1".equals(packageId, true)) {

            device?.lightShowPackage?.activePackageId = packageId
            device?.lightShowPackage?.activePackageItem =
                LightShowPackage.getPackageById(packageId)
            val packageItem = device?.lightShowPackage?.activePackageItem
            packageItem?.activePatternId = payloadStr.substring(2, 6)
        } else {
            device?.lightShowPackage?.activePackageId = packageId
            device?.lightShowPackage?.activePackageItem =
                LightShowPackage.getPackageById(packageId)
            val packageItem = device?.lightShowPackage?.activePackageItem
            packageItem?.activePatternId = payloadStr.substring(2, 4)
        }
    }

    private fun processPackageInfo(device: HmDevice?, payloadStr: String) {

        // c1 packages go to parseCanvasPackageItem and all others to parsePackageItem. The active
        // id comes from the parsed item, so a failed parse clears both the id and the item.
        val packageId = payloadStr.substring(0, 2)

        if ("c1".equals(packageId, true)) {
            val packageItem = LightShowPackage.parseCanvasPackageItem(payloadStr)
            device?.lightShowPackage?.activePackageId = packageItem?.packageId
            device?.lightShowPackage?.activePackageItem = packageItem
        } else {
            val packageItem = LightShowPackage.parsePackageItem(payloadStr)
            device?.lightShowPackage?.activePackageId = packageItem?.packageId
            device?.lightShowPackage?.activePackageItem = packageItem
        }
    }

    /**
     * Byte 0 is the index of the device the data belongs to; the rest is token data. The model's
     * role and extra info may change here, and the chosen parser fills fields and sometimes the
     * message id.
     */
    private fun processDeviceInfoRes(
        deviceModel: HmDevice,
        payloadContent: String,
        messageSb: BaseMessage
    ) {
        val key2 = "KEY_TWS_LINKED_DEVICE"
        val tempIndex = payloadContent.substring(0, 2)
        val deviceIndex = tempIndex.toInt(16)
        val unprocessedPayload: String = payloadContent.substring(2)
        // On a TWS product, an index different from the model's known one (not -1) means the data
        // describes the linked device. For example, a model at index 0 receiving index 01 stores
        // the data on the linked device and becomes MASTER.
        if ((deviceIndex != deviceModel.deviceIndex && deviceModel.deviceIndex != -1) && DeviceUtils.isTwsProduct(
                deviceModel
            )
        ) {
            var twsLinkedDevice = deviceModel.getExtraInfo(key2)
            // An existing linked device is reused, so fields from earlier responses survive; a
            // missing or foreign extra is replaced by a fresh HmDevice.
            if (twsLinkedDevice == null || twsLinkedDevice !is HmDevice) twsLinkedDevice = HmDevice()
            twsLinkedDevice.deviceIndex = deviceIndex
            deviceModel.setExtraInfo(key2, twsLinkedDevice)
            deviceModel.role = DeviceRole.MASTER
            processTWSLinkedDeviceInfo(twsLinkedDevice, unprocessedPayload, messageSb)
        } else {
            // The model takes this index. Later tokens then choose primary or secondary fields
            // (serial, battery, firmware) by it.
            deviceModel.deviceIndex = deviceIndex
            if (unprocessedPayload.isEmpty()) return
            // The front-walking parser runs only when both the payload check and the product check
            // agree; every other case uses the parser that reads tokens from the end.
            if (isDevInfoFromVimicro(unprocessedPayload) && (DeviceUtils.isVimicroOrActionsProduct(
                    deviceModel
                ))
            ) {
                processVimicroDeviceInfoRes(deviceModel, unprocessedPayload, messageSb)
            } else {
                processNormalDeviceInfoRes(deviceModel, unprocessedPayload)
            }
        }
    }

    /**
     * Counts how many of eight token strings appear anywhere in the hex text, even across byte
     * boundaries. Fewer than 7 hits, or 36 characters (18 bytes) or fewer, counts as the
     * front-walking format.
     */
    private fun isDevInfoFromVimicro(cmd: String): Boolean {
        val tookenCount = hasToken(cmd, "48") +
                hasToken(cmd, "47") +
                hasToken(cmd, "46") +
                hasToken(cmd, "45") +
                hasToken(cmd, "44") +
                hasToken(cmd, "43") +
                hasToken(cmd, "42") +
                hasToken(cmd, "c1")
        // For example, a 40-character payload containing all eight strings returns false and goes
        // to processNormalDeviceInfoRes.
        return tookenCount < 7 || cmd.length <= 36
    }

    /**
     * Reads fixed-width tokens from the end of the payload backwards. The expected layout is: name
     * section, 42 pid (2 bytes), 43, 44, 45, 46, 47 (1 byte each), 48 MAC (6 bytes) at the very
     * end. Each step passes the remaining front part to the next one.
     */
    private fun processNormalDeviceInfoRes(deviceModel: HmDevice, unprocessedPayload: String) {
        var unprocessedPayloadTemp: String = unprocessedPayload
        // 14 hex characters are the 48 tag plus a 6-byte address. The returned token still begins
        // with its tag, which is stripped below.
        val tempPair = retDevInfoTokenIds(14, "48", unprocessedPayloadTemp)
        var deviceMAC: String? = tempPair[0]
        unprocessedPayloadTemp = tempPair[1] ?: return

        if (deviceMAC != null && deviceMAC.startsWith("48")) {
            deviceMAC = deviceMAC.substring(2)
            deviceMAC = deviceMAC.uppercase()
            if (deviceMAC.length >= 12) {
                // These products send the address bytes in a different order. Example:
                // "112233445566" is stored as "22:11:33:66:55:44", while other products give
                // "11:22:33:44:55:66".
                if (DeviceUtils.isConnectPlusProduct(deviceModel)) {
                    val macAddressPart1 = deviceMAC.substring(2, 4)
                    val macAddressPart2 = deviceMAC.substring(0, 2)
                    val macAddressPart3 = deviceMAC.substring(4, 6)
                    val macAddressPart4 = deviceMAC.substring(10, 12)
                    val macAddressPart5 = deviceMAC.substring(8, 10)
                    val macAddressPart6 = deviceMAC.substring(6, 8)
                    deviceModel.deviceMAC =
                        macAddressPart1 +
                                ":" +
                                macAddressPart2 +
                                ":" +
                                macAddressPart3 +
                                ":" +
                                macAddressPart4 +
                                ":" +
                                macAddressPart5 +
                                ":" +
                                macAddressPart6
                    Logger.d(TAG, "deviceModel.deviceMAC: ${deviceModel.deviceMAC}")
                } else {
                    val macAddressPart1 = deviceMAC.substring(0, 2)
                    val macAddressPart2 = deviceMAC.substring(2, 4)
                    val macAddressPart3 = deviceMAC.substring(4, 6)
                    val macAddressPart4 = deviceMAC.substring(6, 8)
                    val macAddressPart5 = deviceMAC.substring(8, 10)
                    val macAddressPart6 = deviceMAC.substring(10, 12)
                    deviceModel.deviceMAC =
                        macAddressPart1 + ":" +
                                macAddressPart2 + ":" +
                                macAddressPart3 + ":" +
                                macAddressPart4 + ":" +
                                macAddressPart5 + ":" +
                                macAddressPart6
                }
            }
        }

        // Each later call uses the remainder from the previous call. If a token is absent, its
        // value is null and the remainder is only trimmed of a trailing bare tag.
        val tempPair1 = retDevInfoTokenIds(4, "47", unprocessedPayloadTemp) //Audio source
        val audioSource: String? = tempPair1[0]

        val tempPair2 = retDevInfoTokenIds(4, "46", tempPair1[1])
        val activeChannel: String? = tempPair2[0]

        val tempPair3 = retDevInfoTokenIds(4, "45", tempPair2[1])
        val linkedCount: String? = tempPair3[0]

        val tempPair4 = retDevInfoTokenIds(4, "44", tempPair3[1])
        val batteryStatus: String? = tempPair4[0]

        val tempPair5 = retDevInfoTokenIds(4, "43", tempPair4[1])
        val mid: String? = tempPair5[0]

        // The pid token is 6 hex characters: the 42 tag and two bytes.
        val tempPair6 = retDevInfoTokenIds(6, "42", tempPair5[1])
        val pid: String? = tempPair6[0]

        // Whatever is left after all tokens is treated as the name section and searched for the c1
        // marker.
        val deviceName = tempPair6[1]

        //Process Applying battery info to model
        if (batteryStatus != null) {
            // Values of 128 and above mean charging, level = value - 128, capped at 100. For
            // example, 0xE4 (228) gives charging at 100. Certain pids also round 95 and above up
            // to 100.
            var batteryDec = HexUtil.parseHexStringToInt(batteryStatus, "44")
            val batteryInfo = BatteryInfo()
            if (batteryDec >= 128) {
                batteryDec -= 128
                batteryInfo.masterLevel = if (batteryDec >= 100) 100 else batteryDec
                batteryInfo.isMasterCharging = true
            } else {
                batteryInfo.masterLevel = if (batteryDec >= 100) 100 else batteryDec
                batteryInfo.isMasterCharging = false
            }

            if (DeviceUtils.isVimicroOrActionsProductByPid(deviceModel.devicePid) && batteryInfo.masterLevel >= 95) {
                batteryInfo.masterLevel = 100
            }

            deviceModel.batteryInfo = batteryInfo
        }

        //Process Applying active channels to model
        if (!TextUtils.isEmpty(activeChannel)) {
            // The channel value follows the 46 tag, so the tag's two characters are dropped before
            // parsing.
            val channel: AudioChannel = if (activeChannel != null) {
                val activeChannelsValue = activeChannel.substring(2)
                DeviceUtils.parseChannel(activeChannelsValue)
            } else {
                AudioChannel.NONE_CHANNEL
            }
            deviceModel.channel = channel
        }

        //Process Applying MID to model
        if (mid != null) {
            deviceModel.deviceMid = mid.substring(2)
        }

        //Process Applying PID to model
        if (pid != null) {
            deviceModel.devicePid = pid.substring(2)
            Logger.d(
                TAG,
                "1. set pid : ${deviceModel.devicePid}"
            )
        }

        //Process Applying Device Name to model
        if (deviceName != null) {
            Logger.d(
                TAG,
                "unprocessedPayload: $deviceName"
            )
            // The name is the length-prefixed hex after the first c1 found. No match leaves the
            // stored name unchanged.
            val devName = retrieveConnectPlusDevName("c1", deviceName)
            if (devName != null) {
                Logger.d(TAG, "deviceName: $devName, length: ${devName.length}")
                deviceModel.deviceName = HexUtil.hexStringToString(devName)
                Logger.d(
                    TAG,
                    "device name test deviceName = $devName , deviceModel.deviceName = ${deviceModel.deviceName}"
                )
            }
        }
    }

    /**
     * Formats the first 12 hex characters as six colon-separated pairs, for example "a1b2c3d4e5f6"
     * becomes "a1:b2:c3:d4:e5:f6". Extra characters are ignored, and input shorter than 12 gives
     * an empty string.
     */
    private fun macAddressWithColon(macAddress: String): String {
        val macAddressWithColon = StringBuilder()
        if (macAddress.length >= 12) {
            val macAddressPart1 = macAddress.substring(0, 2)
            macAddressWithColon.append(macAddressPart1)
            macAddressWithColon.append(":")
            val macAddressPart2 = macAddress.substring(2, 4)
            macAddressWithColon.append(macAddressPart2)
            macAddressWithColon.append(":")
            val macAddressPart3 = macAddress.substring(4, 6)
            macAddressWithColon.append(macAddressPart3)
            macAddressWithColon.append(":")
            val macAddressPart4 = macAddress.substring(6, 8)
            macAddressWithColon.append(macAddressPart4)
            macAddressWithColon.append(":")
            val macAddressPart5 = macAddress.substring(8, 10)
            macAddressWithColon.append(macAddressPart5)
            macAddressWithColon.append(":")
            val macAddressPart6 = macAddress.substring(10, 12)
            macAddressWithColon.append(macAddressPart6)
        }
        return macAddressWithColon.toString()
    }

    /**
     * Walks tokens from the front. Each step reads a 2-character tag and, by default, consumes 4
     * characters (tag plus one byte); tags with longer values set strHexLength. An unknown tag
     * stops parsing, and so does a remainder too short to hold a tag.
     */
    private fun processVimicroDeviceInfoRes(
        deviceModel: HmDevice, unprocessedPayload: String,
        messageSb: BaseMessage
    ) {
        if (unprocessedPayload.length < 2) return

        var unprocessedPayloadTemp: String = unprocessedPayload

        // Holds the current tag, despite its name.
        var device: String? = unprocessedPayloadTemp.substring(0, 2)
        var pid: String? = null
        while (!TextUtils.isEmpty(device)) {
            // Reset for each token, so a tag that does not set it consumes exactly one value byte.
            var strHexLength = 4

            when {
                // A 6-byte MAC is stored as raw hex text, 14 characters including the tag.
                device.equals("48", true) -> {
                    strHexLength = 14
                    val deviceMAC = unprocessedPayloadTemp.substring(2, strHexLength)
                    deviceModel.deviceMACFromDevice = deviceMAC

                    val macFromDevInfo = unprocessedPayloadTemp.substring(2, strHexLength)
                    Logger.d(TAG, "Mac Address from Dev Info Response : $macFromDevInfo")
                }

                // One byte of aura-cast support, stored as a type.
                device.equals("4c", true) -> {
                    val strAuraCastSourceInfo = unprocessedPayloadTemp.substring(2, 4)
                    val auraCastSupportType: AuraCastSupportType =
                        if (!TextUtils.isEmpty(strAuraCastSourceInfo)) {
                            AuraCastSupportType.getAuracastSourceType(
                                strAuraCastSourceInfo
                            )
                        } else {
                            AuraCastSupportType.UNKNOWN
                        }
                    deviceModel.auraCastSupportFromDevInfo = auraCastSupportType
                    Logger.d(TAG, "auraCastSupportFromDevInfo : $auraCastSupportType")
                }

                // Four version bytes (characters 2..10) go through formatVersion. Device index 1
                // writes the secondary firmware version; any other index writes the primary.
                device.equals("4d", true) -> {
                    strHexLength = 10
                    val strFirmwareVersion = unprocessedPayloadTemp.substring(2, strHexLength)
                    processFirmwareVersion(deviceModel, strFirmwareVersion)
                    Logger.d("TracerSecond", "Secondary FirmwareVer : ${deviceModel.secFwVersion}")
                }

                // A length-prefixed serial number: tag, length byte, then length bytes. Index 0
                // writes the primary serial and any other index the secondary.
                device.equals("c2", true) -> {
                    val unprocessedPayloadCopy =
                        unprocessedPayloadTemp.substring(2, unprocessedPayloadTemp.length)
                    val serialNumberSizeForHexString = unprocessedPayloadCopy.substring(0, 2)
                    var serialNumberSize = serialNumberSizeForHexString.toInt(16)
                    val serialNumberForHexString =
                        unprocessedPayloadCopy.substring(2, 2 + (serialNumberSize * 2))
                    val desiredDevName = HexUtil.hexStringToString(serialNumberForHexString)
                    // Example: length 05 consumes 4 + 10 = 14 characters, the tag, the length byte
                    // and five serial bytes.
                    strHexLength = 4 + (serialNumberSize * 2)
                    if (deviceModel.deviceIndex == 0) {
                        deviceModel.serialNumber = desiredDevName ?: ""
                        Logger.d(
                            "TracerSecond",
                            "Primary Serial Number : ${deviceModel.serialNumber}"
                        )
                    } else {
                        deviceModel.secSerialNumber = desiredDevName ?: ""
                        Logger.d(
                            "TracerSecond",
                            "Secondary Serial Number : ${deviceModel.secSerialNumber}"
                        )
                    }
                }

                // Tags 51 and 4f are handled the same way. Both set the LL stereo state and the
                // message id, which a later 46 tag in the same payload then checks.
                device.equals("51", true) -> {
                    val longLastingStereoConnected = unprocessedPayloadTemp.substring(2, 4)
                    deviceModel.isLLStereoGroupConnected =
                        LLStereoConnectedType.getLLStereoConnectedType(
                            longLastingStereoConnected
                        )
                    Logger.d(
                        TAG, "longLastingStereoConnected : $longLastingStereoConnected"
                    )
                    messageSb.messageId = MessageID.NOTIFY_LLS_CONNECT_STATUS
                }

                device.equals("4f", true) -> {
                    val longLastingStereoConnected = unprocessedPayloadTemp.substring(2, 4)
                    deviceModel.isLLStereoGroupConnected =
                        LLStereoConnectedType.getLLStereoConnectedType(
                            longLastingStereoConnected
                        )
                    Logger.d(
                        TAG, "longLastingStereoConnected : $longLastingStereoConnected"
                    )
                    messageSb.messageId = MessageID.NOTIFY_LLS_CONNECT_STATUS
                }

                // Four bytes of the DAB firmware version, formatted like the main version. A null
                // result keeps the old value.
                device.equals("50", true) -> {
                    strHexLength = 10
                    val strDabFirmwareVersion = unprocessedPayloadTemp.substring(2, strHexLength)
                    val dabFirmwareVersion = formatVersion(strDabFirmwareVersion)
                    if (dabFirmwareVersion != null) {
                        deviceModel.dabFirmwareVer = dabFirmwareVersion
                    }
                    Logger.d(
                        TAG,
                        "dabFirmwareVer : ${deviceModel.dabFirmwareVer}"
                    )
                }

                // Only "01" marks a microphone as connected; see getMicConnectionType.
                device.equals("53", true) -> {
                    val micConnectionStatus = unprocessedPayloadTemp.substring(2, 4)
                    deviceModel.micConnectionStatus =
                        getMicConnectionType(micConnectionStatus)
                    Logger.d(TAG, "micConnectionStatus : $micConnectionStatus")
                    messageSb.messageId = MessageID.MIC_CONNECTION_STATUS
                }

                // The source value is stored twice, on the live field and on the field that
                // records what device info reported.
                device.equals("47", true) -> {
                    val auStatus = unprocessedPayloadTemp.substring(2, 4)
                    val au = HexUtil.parseHexStringToInt(auStatus, "47")
                    deviceModel.audioSource = AudioSource.getSource(au)
                    deviceModel.audioSourceFromDevInfo = deviceModel.audioSource
                    if (au > 0) {
                        messageSb.messageId = MessageID.REQUEST_SET_CHANNEL
                    }
                    messageSb.messageId = MessageID.NOTIFY_AUDIO_SOURCE
                    Logger.d(TAG, "audio : $au")
                }

                // The channel is applied only when the device lacks the AIR_TOUCH_STEREO feature
                // and is not in an LL stereo group. A 51 or 4f tag earlier in the payload can
                // therefore block it.
                device.equals("46", true) -> {
                    val activeChannels = unprocessedPayloadTemp.substring(2, 4)
                    val channel: AudioChannel =
                        if (!TextUtils.isEmpty(activeChannels)) DeviceUtils.parseChannel(
                            activeChannels
                        ) else AudioChannel.NONE_CHANNEL
                    if (!DeviceUtils.isSupportedFeature(
                            deviceModel.devicePid,
                            "AIR_TOUCH_STEREO"
                        ) &&
                        deviceModel.isLLStereoGroupConnected != LLStereoConnectedType.LL_STEREO_CONNECTED
                    ) {
                        deviceModel.channel = channel
                        Logger.d(TAG, "activeChannels : $channel")
                    }
                }

                // On TWS products, count 0 gives NORMAL, count 1 gives TWS_MASTER only at index 0
                // (otherwise the role is kept), and 2 or more gives MASTER. On other products only
                // index 0 is reset to NORMAL.
                device.equals("45", true) -> {
                    val linkedCountStatus = unprocessedPayloadTemp.substring(2, 4)
                    val linkedCount = HexUtil.parseHexStringToInt(linkedCountStatus, "45")
                    Logger.d(TAG, "linkedCount : $linkedCount")
                    if (DeviceUtils.isTwsProduct(deviceModel)) {
                        if (linkedCount == 0) {
                            deviceModel.role = DeviceRole.NORMAL
                        } else if (linkedCount == 1) {
                            if (deviceModel.deviceIndex == 0) {
                                deviceModel.role = DeviceRole.TWS_MASTER
                            }
                        } else {
                            deviceModel.role = DeviceRole.MASTER
                        }
                    } else {
                        if (deviceModel.deviceIndex == 0) {
                            deviceModel.role = DeviceRole.NORMAL
                        }
                    }
                }

                // Same charging-bit rule as elsewhere: 128 and above means charging, level = value
                // - 128. Index 0 writes the primary battery, and any other index the secondary.
                // Levels here are not capped at 100.
                device.equals("44", true) -> {
                    val batteryStatus = unprocessedPayloadTemp.substring(2, 4)
                    var batteryDec = batteryStatus.toInt(16)
                    val info = BatteryInfo()
                    if (deviceModel.deviceIndex == 0) {
                        if (batteryDec >= 128) {
                            batteryDec -= 128
                            info.masterLevel = batteryDec
                            info.isMasterCharging = true
                        } else {
                            info.masterLevel = batteryDec
                            info.isMasterCharging = false
                        }

                        if (DeviceUtils.isVimicroOrActionsProductByPid(deviceModel.devicePid)
                            && info.masterLevel >= 95
                        ) {
                            info.masterLevel = 100
                        }

                        deviceModel.batteryInfo = info
                    } else {
                        if (batteryDec >= 128) {
                            batteryDec -= 128
                            info.masterLevel = batteryDec
                            info.isMasterCharging = true
                        } else {
                            info.masterLevel = batteryDec
                            info.isMasterCharging = false
                        }

                        if (DeviceUtils.isVimicroOrActionsProductByPid(deviceModel.devicePid)
                            && info.masterLevel >= 95
                        ) {
                            info.masterLevel = 100
                        }

                        deviceModel.secondaryBatteryInfo = info
                    }

                    Logger.d(TAG, "batteryStatus : $batteryStatus")
                }

                device.equals("43", true) -> {
                    val mid2 = unprocessedPayloadTemp.substring(2, 4)
                    deviceModel.deviceMid = mid2
                    Logger.d(TAG, "mid : $mid2")
                }

                // Also kept in the local pid so a later c1 tag in the same payload can check it.
                device.equals("42", true) -> {
                    strHexLength = 6
                    try {
                        val pid2 = unprocessedPayloadTemp.substring(2, strHexLength)
                        deviceModel.devicePid = pid2
                        Logger.d(TAG, "2. Set pid : $pid2")
                        pid = pid2
                    } catch (e: Exception) {
                        // A truncated pid makes strHexLength longer than the remainder, so the
                        // remainder becomes empty and the walk ends.
                        strHexLength = unprocessedPayloadTemp.length + 1
                    }
                }

                // A length-prefixed name: tag, length byte, then the name bytes as hex.
                device.equals("c1", true) -> {
                    val tempUnprocessedPayloadTemp =
                        unprocessedPayloadTemp.substring(2, unprocessedPayloadTemp.length)
                    val devNameSizeStringForm = tempUnprocessedPayloadTemp.substring(0, 2)
                    val devNameSize = devNameSizeStringForm.toInt(16)
                    val desiredDevName =
                        tempUnprocessedPayloadTemp.substring(2, 2 + devNameSize * 2)
                    val devName = HexUtil.hexStringToString(desiredDevName);
                    // Two exact pid and name pairs are replaced by fixed spellings. The first
                    // check uses deviceModel.devicePid, which may come from an earlier response.
                    // The second uses the local pid, which is set only if a 42 tag came earlier in
                    // this payload.
                    val deviceName = if (deviceModel.devicePid == "20dc" && devName == "JBL Xtreme4") {
                        Logger.d(TAG, "update the device name to : JBL Xtreme 4")
                        "JBL Xtreme 4"
                    } else if (pid == "20e3" && devName == "JBL Charge6") {
                        Logger.d(TAG, "update the device name to : JBL Charge 6")
                        "JBL Charge 6"
                    }else{
                        devName
                    }
                    deviceModel.deviceName = deviceName ?: ""
                    // Example: length 04 consumes 4 + 8 = 12 characters.
                    strHexLength = 4 + devNameSize * 2
                    Logger.d(TAG, "deviceName : $devName")
                }

                else -> return
            }
            // A token longer than what is left empties the remainder instead of failing here.
            unprocessedPayloadTemp =
                if (strHexLength > unprocessedPayloadTemp.length) {
                    ""
                } else unprocessedPayloadTemp.substring(strHexLength)
            // An empty or one-character remainder makes substring throw; the return ends the walk
            // there.
            try {
                device = unprocessedPayloadTemp.substring(0, 2)
            } catch (e: Exception) {
                return
            }
        }

    }

    /**
     * Only "1" and "01" give 1; null, empty, "0", "00" and any other text give 0.
     */
    fun getMicConnectionType(sourceType: String?): Byte {
        if (TextUtils.isEmpty(sourceType)) return 0x00
        when (sourceType) {
            "1", "01" -> {
                return 0x01
            }
            "0", "00" -> {
            }
        }
        return 0x00
    }

    /**
     * Each pair of hex characters becomes one byte, then one ISO-8859-1 character. Every byte
     * value maps to exactly one character, for example "3132" gives "12". Odd-length input fails
     * the require check.
     */
    fun String.decodeHex(): String {
        require(length % 2 == 0) { "Must have an even length" }

        return chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
            .toString(Charsets.ISO_8859_1)
    }

    private fun processFirmwareVersion(deviceModel: HmDevice, content: String?) {
        val firmwareVersion = formatVersion(content)
        if (firmwareVersion != null) {
            if (deviceModel.deviceIndex == 1) {
                deviceModel.secFwVersion = firmwareVersion
            } else {
                deviceModel.firmwareVer = firmwareVersion
            }
        }
    }

    private fun formatVersion(content: String?): String? {
        if (TextUtils.isEmpty(content)) return null
        val fwVer = StringBuffer()
        var i = 0
        while (i < content!!.length) {
            if ((i + 2) <= content.length) {
                // The pair is decoded first so bytes 0x30..0x39 show as their digit characters.
                if (containsOnlyDigitsRegex(content.substring(i, i + 2).decodeHex())) {
                    Logger.d("Tracer", "It is decodeHex : " + content.substring(i, i + 2))
                    fwVer.append(content.substring(i, i + 2).decodeHex())
                } else {
                    Logger.d("Tracer", "It is decodeInt : " + content.substring(i, i + 2))
                    fwVer.append(content.substring(i, i + 2).toInt())
                }
                fwVer.append(".")
            }
            i = i + 2
        }
        // Removes the dot added after the last pair.
        fwVer.setLength(fwVer.length - 1)
        return fwVer.toString()
    }

    /**
     * True only for a non-null string of one or more digits; an empty string is false.
     */
    fun containsOnlyDigitsRegex(str: String?): Boolean {
        if (str != null) {
            return str.matches("\\d+".toRegex())
        }
        return false
    }

    /**
     * The same front-walking token loop as processVimicroDeviceInfoRes, writing to the linked TWS
     * device. It knows fewer tags, and any other tag stops the walk.
     */
    private fun processTWSLinkedDeviceInfo(
        twsLinkedDevice: HmDevice, unprocessedPayload: String,
        messageSb: BaseMessage
    ) {
        if (unprocessedPayload.length < 2) return

        var unprocessedPayloadTemp: String = unprocessedPayload

        var device: String? = unprocessedPayloadTemp.substring(0, 2)

        while (!TextUtils.isEmpty(device)) {
            var strHexLength = 4

            when {
                // Consumed (4 characters) but not stored for the linked device.
                device.equals("45", true) -> {
                }

                // Charging bit as elsewhere, but with no rounding near full and no cap at 100.
                device.equals("44", true) -> {
                    val batteryStatus = unprocessedPayloadTemp.substring(2, 4)
                    var batteryDec = HexUtil.parseHexStringToInt(batteryStatus, "44")
                    val info = BatteryInfo()
                    if (batteryDec >= 128) {
                        batteryDec -= 128
                        info.masterLevel = batteryDec
                        info.isMasterCharging = true
                    } else {
                        info.masterLevel = batteryDec
                        info.isMasterCharging = false
                    }

                    twsLinkedDevice.batteryInfo = info
                    Logger.d(TAG, "batteryStatus : $batteryStatus")
                }

                device.equals("43", true) -> {
                    val mid2 = unprocessedPayloadTemp.substring(2, 4)
                    twsLinkedDevice.deviceMid = mid2
                    Logger.d(TAG, "mid : $mid2")
                }

                // Sets only the linked device's pid. A truncated value empties the remainder and
                // ends the walk.
                device.equals("42", true) -> {
                    strHexLength = 6
                    try {
                        val pid2 = unprocessedPayloadTemp.substring(2, strHexLength)
                        twsLinkedDevice.devicePid = pid2
                        Logger.d(TAG, "Set pid : $pid2")
                    } catch (e: Exception) {
                        strHexLength = unprocessedPayloadTemp.length + 1
                    }
                }

                // Tag, length byte, then the name bytes as hex. An empty name is not stored.
                device.equals("c1", true) -> {
                    val tempUnprocessedPayloadTemp =
                        unprocessedPayloadTemp.substring(2, unprocessedPayloadTemp.length)
                    val devNameSizeStringForm = tempUnprocessedPayloadTemp.substring(0, 2)
                    val devNameSize = devNameSizeStringForm.toInt(16)

                    // With length 0 the default 4 characters are consumed: the tag and the length
                    // byte.
                    if ((2 + devNameSize * 2) > 2) {
                        val desiredDevName =
                            tempUnprocessedPayloadTemp.substring(2, 2 + devNameSize * 2)
                        val devName = HexUtil.hexStringToString(desiredDevName)
                        strHexLength = 4 + devNameSize * 2
                        if (!TextUtils.isEmpty(devName)) {
                            twsLinkedDevice.deviceName = devName
                            Logger.d(TAG, "deviceName : $devName")
                        }
                    }
                }

                else -> return
            }
            // Too long a token empties the remainder; the substring below then throws and ends the
            // walk.
            unprocessedPayloadTemp =
                if (strHexLength > unprocessedPayloadTemp.length) {
                    ""
                } else unprocessedPayloadTemp.substring(strHexLength)
            try {
                device = unprocessedPayloadTemp.substring(0, 2)
            } catch (e: Exception) {
                return
            }
        }

    }

    /**
     * A plain substring test, so a match can straddle two bytes.
     */
    private fun hasToken(cmd: String, stringToken: String): Int {
        return if (cmd.contains(stringToken)) 1 else 0
    }

    /**
     * Takes a fixed-width token (its tag included) from the end of the payload. Returns the token
     * or null, plus the remaining front part. Null input gives [null, null], and input shorter
     * than the width gives [null, input].
     */
    private fun retDevInfoTokenIds(
        tokenIDBytesLength: Int,
        tokenID: String,
        unprocessedPayload: String?
    ): Array<String?> {
        var tempTokenID: String? = null
        var unprocessedPayloadTemp: String? = unprocessedPayload
        // Example: width 4, tag "44" and payload "...4464" return "4464" and the payload without
        // those four characters.
        if ((unprocessedPayloadTemp != null) && (unprocessedPayloadTemp.length >= tokenIDBytesLength)) {
            val tempTokenIDToEndLength = unprocessedPayloadTemp.length - tokenIDBytesLength
            tempTokenID = unprocessedPayloadTemp.substring(
                tempTokenIDToEndLength,
                unprocessedPayloadTemp.length
            )
            // Only the tail of exactly tokenIDBytesLength characters is checked for the tag, so
            // tokens must sit at the very end.
            if (tempTokenID.startsWith(tokenID)) unprocessedPayloadTemp =
                unprocessedPayloadTemp.substring(0, tempTokenIDToEndLength)
            else {
                // No token found. A bare tag at the very end is still cut off, so the next call
                // starts after it.
                tempTokenID = null
                if (unprocessedPayloadTemp.endsWith(tokenID)) unprocessedPayloadTemp =
                    unprocessedPayloadTemp.substring(
                        0,
                        unprocessedPayloadTemp.length - tokenID.length
                    )
            }
        }
        return arrayOf(tempTokenID, unprocessedPayloadTemp)
    }

    /**
     * Finds the first case-insensitive match of the tag. The byte after it is the name length, and
     * the next length × 2 hex characters are returned. For example, "c102aabb" gives "aabb".
     * Returns null when there is no match or nothing follows the tag.
     */
    private fun retrieveConnectPlusDevName(tokenID: String, unprocessedPayload: String?): String? {
        if (unprocessedPayload != null) {
            // The search is over characters, so a match can start at an odd position.
            val tempTokenIDCurIndex = unprocessedPayload.indexOf(tokenID, 0, true)
            if (tempTokenIDCurIndex >= 0 && (tempTokenIDCurIndex + 2) < unprocessedPayload.length) {
                val nextTokenIDLength = unprocessedPayload.substring(
                    tempTokenIDCurIndex + 2, tempTokenIDCurIndex
                            + 4
                )
                    .toInt(16)
                return unprocessedPayload.substring(
                    tempTokenIDCurIndex + 4,
                    tempTokenIDCurIndex + 4 + nextTokenIDLength * 2)
            }
        }
        return null
    }

    /**
     * The whole payload is read as one hex number, so payloads longer than 8 hex characters
     * overflow Int and throw.
     */
    private fun processBrightness(device: HmDevice, payload: String) {
        val currentBrightness = Integer.parseInt(payload,16)
        device.brightness = currentBrightness
    }

    /**
     * Only a value different from the stored one is considered. Text with a dot is kept as it is;
     * otherwise the first three hex pairs are joined with dots as text, so "010203" becomes
     * "01.02.03".
     */
    private fun processDfuVersion(deviceModel: HmDevice, content: String) {
        if (content != deviceModel.dfuVersion) {
            if (content.contains(".")) {
                deviceModel.dfuVersion = content
            } else {
                // Shorter undotted values leave the stored version unchanged.
                if (content.length >= 6) {
                    val dfuVersionPart1 = content.substring(0, 2)
                    val dfuVersionPart2 = content.substring(2, 4)
                    val dfuVersionPart3 = content.substring(4, 6)
                    deviceModel.dfuVersion = "$dfuVersionPart1.$dfuVersionPart2.$dfuVersionPart3"
                }
            }
        }
    }

    /**
     * Passes only the first byte's two hex characters to DeviceRole.getRole(String).
     */
    private fun processRoleCommand(deviceModel: HmDevice, content: String) {
        val role = content.substring(0, 2)
        deviceModel.role = DeviceRole.getRole(role)
    }
}
