/*
 * Turns the raw BLE advertisement in a ScanRecord into a flat map of string fields, through the
 * BleBroadCastParser interface. parseBleScanRecordData picks one payload source and a matching
 * format number, then parseAdvData dispatches the bytes to a format-specific parser. The source is
 * manufacturer data under company ID 0x57 or 0x0ecb, or one of several service-data UUIDs from
 * DefaultScanFilter. Each parser hex-encodes the payload and cuts fields out by character offset,
 * two hex characters per byte, often expanding a flags byte into a binary string and taking bit
 * groups by position. Every parser catches exceptions, logs them and returns an empty map, so a
 * short or malformed payload yields no fields instead of a crash; the class keeps no state between
 * calls.
 */
package com.quavorio.sdk.impl.scan

import android.bluetooth.le.ScanRecord
import com.quavorio.log.Logger
import com.quavorio.sdk.scan.BleBroadCastParser
import com.quavorio.sdk.utils.CRC16
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.StringUtility

/**
 * @Desc BroadCast parsing Utility.
 */
internal class SpeakerBleBroadCastParser : BleBroadCastParser {

    /**
     * Returns an empty map when no known source is present, so callers can treat an empty result
     * as "not one of ours" and need not handle an exception.
     */
    override fun parseBleScanRecordData(record: ScanRecord): Map<String, String> {
        // getManufacturerSpecificData returns the bytes after the company ID, or null when that ID
        // is absent. This first candidate also gates the TWS check below.
        var serviceData: ByteArray? = record.getManufacturerSpecificData(0x57)
        var advFormatType: Int
        var isTws = false
        if (serviceData != null) {
            val bytes = record.bytes
            if (bytes != null && bytes.size >= 23) {
                // (0x00 or 0x57) is simply 0x57, so this tests the raw record's 22nd byte for 0x57
                // or 0xCB and its 23rd for 0x00. The size check above keeps both indexes in range.
                if (bytes[21] == ((0x00 or 0x57).toByte()) || bytes[21] == 0xCB.toByte()) {
                    // TWS advertisement: 57 00 or CB 00 on 22nd and 23rd byte
                    if (bytes[22] == 0x00.toByte()) {
                        isTws = true
                    }
                }
            }
        }
        if (isTws) {
            // isTws can only become true inside the serviceData != null branch, so the !! here
            // holds.
            return parseTWSAdvPacket(serviceData!!)
        } else {
            if (serviceData == null) {
                // With no 0x57 data the type is first set to 1, but the fallbacks below overwrite
                // it. With 0x57 data the type is 2, or 4 when protocol-4 service data is also
                // present, yet the 0x57 manufacturer bytes are still what gets parsed.
                advFormatType = 1
            } else {
                advFormatType = 2
                val serviceDataFormat4 =
                    record.getServiceData(DefaultScanFilter.HARMAN_SERVICE_DATA_PROTOCOL_4)
                if (serviceDataFormat4 != null) {
                    advFormatType = 4
                }
            }
            // Each fallback assigns its number whether or not its lookup succeeds, and a later
            // step only runs while serviceData is still null. The final number therefore belongs
            // to the first source found: 0x0ecb gives 3, PRO service data 5, protocol-4 service
            // data 6, PROTOCOL_ONE 9.
            if (serviceData == null) {
                serviceData = record.getManufacturerSpecificData(0x0ecb)
                advFormatType = 3
            }
            if (serviceData == null) {
                serviceData =
                    record.getServiceData(DefaultScanFilter.HARMAN_SERVICE_DATA_PRO)
                advFormatType = 5
            }
            if (serviceData == null) {
                serviceData =
                    record.getServiceData(DefaultScanFilter.HARMAN_SERVICE_DATA_PROTOCOL_4)
                advFormatType = 6
            }
            if (serviceData == null) {
                serviceData =
                    record.getServiceData(DefaultScanFilter.HARMAN_SERVICE_DATA_PROTOCOL_ONE)
                advFormatType = 9
            }
            if (serviceData != null) {
                Logger.d(TAG, "parsing device :: " + record.deviceName + " == $advFormatType")
                return parseAdvData(serviceData, advFormatType)
            }
        }
        // Reached only when every lookup returned null.
        return HashMap()
    }

    /**
     * @Description parsing advertisements data
     * @param serviceData
     * @param advPocketType
     */
    private fun parseAdvData(
        serviceData: ByteArray,
        advPocketType: Int
    ): Map<String, String> {
        // Type 7 maps to a parser that returns an empty map, and any unlisted type falls through
        // to the empty map below.
        when (advPocketType) {
            2 -> return parseAdvPacketFormat2(serviceData)
            3 -> return parseAdvPacketFormat3(serviceData)
            4 -> return parseAdvPacketFormat4(serviceData)
            5 -> return parseAdvPacketFormat5(serviceData)
            6 -> return parseAdvPacketFormat6(serviceData)
            7 -> return parseAdvPacketFormat7(serviceData)
            9 -> return parseAdvPacketFormat9(serviceData)
        }
        return HashMap()
    }

    /**
     * Format 9 payloads share format 6's layout, including its split by product ID between the
     * flag-driven and the fixed-offset parser.
     */
    private fun parseAdvPacketFormat9(serviceData: ByteArray): Map<String, String> {
        // use same as Advertise format  =6
        return parseAdvPacketFormat6(serviceData)
    }

    /**
     * <Byte 6> flag bits:
     * 0 Can Connect, 1 - 2 Channel, 3 - 5 Device Battery, 6 - 7 Role
     */
    @Suppress("SpellCheckingInspection")
    private fun parseAdvPacketFormat2(serviceData: ByteArray): Map<String, String> {
        try {
            // Offsets below are hex-character positions, so substring(6, 8) is payload byte 3.
            // Layout: bytes 0-1 product ID, byte 2 model, byte 3 flags, bytes 4-5 CRC, optional
            // bytes 6-7 address; at least 6 bytes are needed or substring throws.
            val format = HexUtil.encodeHexStr(serviceData)
            val advJsonObj = HashMap<String, String>()
            val productId =
                StringUtility.changeToLittleEndian(format.substring(0, 4))
            advJsonObj["Product_ID"] = productId
            val productType =
                StringUtility.changeToLittleEndian(format.substring(4, 6))
            advJsonObj["Model_ID"] = productType
            // <Byte 6>
            val params =
                StringUtility.changeToLittleEndian(format.substring(6, 8))
            // The flags text is parsed to an Int and narrowed back to a Byte for bytes2BinStr.
            // Values 0x80-0xFF become negative Bytes but keep the same eight bits.
            val bitContent = params.toInt(16)

            // Converts the flags byte to a binary string
            val binString: String? = HexUtil.bytes2BinStr(byteArrayOf(bitContent.toByte()))

            // connect able
            advJsonObj["Connect_Able"] = binString!!.substring(0, 1)

            // Channel Byte 6 – Bit 1-2
            advJsonObj["Chanel"] = binString.substring(1, 3)
            // device battery Byte 6 – Bit 3-5
            advJsonObj["Device_Battery"] = binString.substring(3, 6)
            // role Byte 6 – Bit 6-7
            advJsonObj["Role"] = binString.substring(6, 8)
            // <Byte 8>
            val crc =
                StringUtility.changeToLittleEndian(format.substring(8, 12))
            advJsonObj["Crc"] = crc
            // The address is only read when the payload has at least 8 bytes, so a 6-byte payload
            // still returns the other fields.
            if (format.length >= 16) {
                val btClassicAddress =
                    StringUtility.changeToLittleEndian(format.substring(12, 16)) // bt classic address change from big to little endian
                advJsonObj["BT_Classic_Address"] = btClassicAddress
            }
            return advJsonObj
        } catch (e: Exception) {
            Logger.e(TAG, "Exception parsing advertisement format 2:: " + e.message)
            return HashMap()
        }
    }

    /**
     * Parses a TWS advertisement.
     */
    private fun parseTWSAdvPacket(serviceData: ByteArray): Map<String, String> {
        try {
            // The first two manufacturer bytes are skipped. Product ID is bytes 2-3, model byte 4
            // and CRC bytes 5-6, while vendor and both format types are fixed strings.
            val format = HexUtil.encodeHexStr(serviceData)
            val advJsonObj = HashMap<String, String>()
            val productId =
                StringUtility.changeToLittleEndian(format.substring(4, 8))
            val modelID =
                StringUtility.changeToLittleEndian(
                    format.substring(8, 10)
                )
            val crc =
                StringUtility.changeToLittleEndian(format.substring(10, 14))
            advJsonObj["Vendor_ID"] = "0057"
            advJsonObj["KEY_IS_TWS"] = "true"
            advJsonObj["Product_ID"] = productId
            advJsonObj["Model_ID"] = modelID
            advJsonObj["Crc"] = crc
            advJsonObj["command_format_type"] = "2" // Command format type is always going as 2 in TWS
            advJsonObj["advertise_format_type"] = "2" // Advertise format type is always going as 2 in TWS
            return advJsonObj
        } catch (e: Exception) {
            Logger.e(TAG, "Exception parsing advertisement format TWS:: " + e.message)
            return HashMap()
        }

    }

    /**
     * Product_ID MODEL_ID Flags 0_0 DEVICE_BATTERY Crc_Other_Devices Flags 0_4
     * Flags 1_0 Second_Crc_Other_Devices Fags 2_0
     */
    private fun parseAdvPacketFormat3(serviceData: ByteArray): Map<String, String> {
        try {
            // Bytes 0-1 are product ID, byte 2 model, byte 3 flags, byte 4 battery, bytes 5-6
            // other-device CRC, byte 7 party connect, byte 8 second CRC, bytes 11-16 MAC and byte
            // 18 auracast flags.
            val format = HexUtil.encodeHexStr(serviceData)
            val advJsonObj = HashMap<String, String>()
            var binString: String
            val productId =
                StringUtility.changeToLittleEndian(format.substring(0, 4))
            val productType =
                StringUtility.changeToLittleEndian(format.substring(4, 6))
            // <Byte 6>
            val params = format.substring(6, 8)
            // other devices crc
            val crcOtherDevices =
                StringUtility.changeToLittleEndian(format.substring(10, 14))
            // <Byte 14>
            val partyConnectByte = format.substring(14, 16)
            val secondCrcOtherDevices =
                StringUtility.changeToLittleEndian(format.substring(16, 18))
            // <Byte 36> auracast and party flags
            val auracastCapability =
                StringUtility.changeToLittleEndian(format.substring(36, 38))
            val auracastBinString =
                HexUtil.bytes2BinStr(byteArrayOf(auracastCapability.toInt(16).toByte()))
            // From the auracast byte's binary string, position 1 is party permission, position 7
            // support and position 6 status.
            val allowPartyStatus = auracastBinString.substring(1, 2)
            // Converts the flags byte to a binary string
            binString = HexUtil.bytes2BinStr(byteArrayOf(params.toInt(16).toByte()))
            // CSR party box advertisement keeps connect able in bit 5
            val connectAble = binString.substring(5, 6).toInt(2)
            val role = binString.substring(6, 8).toInt(2)
            // Converts the party connect byte to a binary string
            binString = HexUtil.bytes2BinStr(byteArrayOf(partyConnectByte.toInt(16).toByte()))
            val partyConnectMode = binString.substring(6, 8)
            advJsonObj["Vendor_ID"] = "0ecb"
            advJsonObj["Product_ID"] = productId
            advJsonObj["Model_ID"] = productType
            advJsonObj["key_support_auracast"] = auracastBinString.substring(7, 8)
            advJsonObj["key_auracast_status"] = auracastBinString.substring(6, 7)
            advJsonObj["key_allow_party_status"] = allowPartyStatus.toInt(2).toString()
            advJsonObj["KEY_IS_CSR_PARTYBOX_DEVICE"] = "true"
            // connect able
            advJsonObj["Connect_Able"] = connectAble.toString()
            // role
            advJsonObj["Role"] = role.toString()
            // device battery
            advJsonObj["Device_Battery"] = format.substring(8, 10)
            advJsonObj["Crc_Other_Devices"] = crcOtherDevices
            // PC connect mode
            advJsonObj["Party_Connect_Mode"] = partyConnectMode.toInt(2).toString()
            // Only one byte is taken here, unlike the two-byte CRC at bytes 5-6.
            advJsonObj["Second_Crc_Other_Devices"] = secondCrcOtherDevices
            advJsonObj["command_format_type"] = "3"
            advJsonObj["advertise_format_type"] = "3"
            try {
                val byte1 = format.substring(22, 24)
                val byte2 = format.substring(24, 26)
                val byte3 = format.substring(26, 28)
                val byte4 = format.substring(28, 30)
                val byte5 = format.substring(30, 32)
                val byte6 = format.substring(32, 34)
                // Bytes 11-16 are joined in transmitted order and uppercased, e.g. "a4c1380f229b"
                // becomes "A4:C1:38:0F:22:9B".
                val macaddress = "$byte1:$byte2:$byte3:$byte4:$byte5:$byte6".uppercase()
                advJsonObj["Device_mac_address"] = macaddress
            } catch (e: Exception) {
                Logger.d(TAG, "KEY_DEVICE_BT_MAC Exception " + e.message)
            }
            return advJsonObj
        } catch (e: Exception) {
            Logger.e(TAG, "Exception parsing advertisement format 3:: " + e.message)
            return HashMap()
        }

    }

    /**
     * The first 6 bytes match format 2's layout. Bytes 6-7, 8 and 9 are optional trailing fields,
     * each read only when the payload is long enough, so shorter payloads still yield the base
     * fields.
     */
    @Suppress("SpellCheckingInspection")
    private fun parseAdvPacketFormat4(serviceData: ByteArray): Map<String, String> {
        try {
            val format = HexUtil.encodeHexStr(serviceData)
            val advJsonObj = HashMap<String, String>()
            val binString: String?
            val productId: String =
                StringUtility.changeToLittleEndian(format.substring(0, 4))
            val productType: String =
                StringUtility.changeToLittleEndian(format.substring(4, 6))
            // <Byte 6>
            val params: String =
                StringUtility.changeToLittleEndian(format.substring(6, 8))
            // <Byte 8>
            val crc: String = StringUtility.changeToLittleEndian(format.substring(8, 12))
            val bitContent: Int = params.toInt(16)
            // Converts the flags byte to a binary string
            binString = HexUtil.bytes2BinStr(byteArrayOf(bitContent.toByte()))
            advJsonObj["Vendor_ID"] = "0057"
            advJsonObj["Product_ID"] = productId
            advJsonObj["Model_ID"] = productType
            /*BYte 6 (above) */
            // connect able
            advJsonObj["Connect_Able"] = binString!!.substring(0, 1)
            // Channel Byte 6 – Bit 1-2
            advJsonObj["Chanel"] = binString.substring(1, 3)
            // device battery Byte 6 – Bit 3-5
            advJsonObj["Device_Battery"] = binString.substring(3, 6)

            // role Byte 6 – Bit 6-7
            advJsonObj["Role"] = binString.substring(6, 8)
            /*Byte 8 (above) */
            advJsonObj["Crc"] = crc
            /*Byte 12 */
            if (format.length >= 16) {
                var a2dpAddress =
                    format.substring(12, 16) // bt a2dp address change from big to little endian
                a2dpAddress = StringUtility.changeToLittleEndian(a2dpAddress)
                advJsonObj["BT_Classic_Address"] = a2dpAddress
            }
            /*Byte 16 */
            if (format.length >= 18) {
                // Byte 8 carries feature flags by binary-string position: 7 auracast support, 6
                // auracast status, 5 low-energy mode, 4 long-lasting stereo, 3 party permission, 2
                // stereo partner and 1 streaming. Only party permission is converted through base
                // 2; the rest stay as "0" or "1" text.
                val bytes =
                    format.substring(16, 18)
                val bitContent: Int = StringUtility.changeToLittleEndian(bytes).toInt(16)
                // Converts the flags byte to a binary string
                val binString = HexUtil.bytes2BinStr(byteArrayOf(bitContent.toByte()))
                advJsonObj["key_support_auracast"] = binString.substring(7, 8)
                advJsonObj["key_auracast_status"] = binString.substring(6, 7)
                advJsonObj["key_long_lasting_stereo_support_status"] = binString.substring(4, 5)
                advJsonObj["key_support_low_energy_mode"] = binString.substring(5, 6)
                advJsonObj["key_stereo_partner_status"] = binString.substring(2, 3)
                advJsonObj["key_streaming_status"] = binString.substring(1, 2)
                advJsonObj["key_allow_party_status"] =
                    binString.substring(3, 4).toInt(2).toString()
            }
            if (format.length >= 20) {
                // Byte 9 holds the stereo group ID.
                val bytes = format.substring(18, 20)
                val groupId: String = StringUtility.changeToLittleEndian(bytes)
                advJsonObj["key_stereo_group_id"] = groupId
            }
            // The command format is 3 although the advertise format is 4; callers read these keys
            // separately.
            advJsonObj["command_format_type"] = "3"
            advJsonObj["advertise_format_type"] = "4"
            return advJsonObj
        } catch (e: Exception) {
            Logger.e(TAG, "Exception parsing advertisement format 4:: " + e.message)
            return HashMap()
        }
    }

    private fun parseAdvPacketFormat5(serviceData: ByteArray): Map<String, String> {
        try {
            // Byte 0 is skipped. Product ID is bytes 1-2, model byte 3, CRC bytes 4-5, address
            // bytes 6-7 and flags byte 8, so at least 9 bytes are required.
            val format = HexUtil.encodeHexStr(serviceData)
            val advJsonObj = HashMap<String, String>()
            var binString: String
            val productId: String =
                StringUtility.changeToLittleEndian(format.substring(2, 6))
            val productType: String =
                StringUtility.changeToLittleEndian(format.substring(6, 8))
            // <Byte 8> crc
            val crc: String =
                StringUtility.changeToLittleEndian(format.substring(8, 12))

            // <Byte 12> (bt a2dp address change from big to little endian)
            val a2dpAddress: String =
                StringUtility.changeToLittleEndian(format.substring(12, 16))

            // <Byte 16>
            val params: String =
                StringUtility.changeToLittleEndian(format.substring(16, 18))
            // 0xFDDF.toString(16) yields the lowercase text "fddf".
            advJsonObj["Service_ID"] = 0xFDDF.toString(16)
            advJsonObj["Product_ID"] = productId
            advJsonObj["Model_ID"] = productType
            advJsonObj["Crc_Other_Devices"] = crc
            advJsonObj["BT_Classic_Address"] = a2dpAddress
            advJsonObj["BT_Classic_Address_For_Pro_Device"] = a2dpAddress
            advJsonObj["command_format_type"] = "1"
            advJsonObj["advertise_format_type"] = "5"
            // Converts the flags byte to a binary string
            binString = HexUtil.bytes2BinStr(byteArrayOf(params.toInt(16).toByte()))
            // connect able
            advJsonObj["Connect_Able"] = binString.substring(2, 3).toInt(2).toString()

            if (format.length >= 16) {
                var a2dpAddress1 =
                    format.substring(12, 16) // bt a2dp address change from big to little endian
                a2dpAddress1 = StringUtility.changeToLittleEndian(a2dpAddress1)

                advJsonObj["BT_Classic_Address_For_Pro_Device"] = a2dpAddress1
            }
            // Bytes 14 (status) and 15 (capability) are read only when the payload has at least 16
            // bytes. Role and party come from the status byte's positions 6-7 and 4.
            if (format.length >= 32) {
                val auracastCapability: String =
                    StringUtility.changeToLittleEndian(format.substring(30, 32))
                val auracastStatus: String =
                    StringUtility.changeToLittleEndian(format.substring(28, 30))
                binString = HexUtil.bytes2BinStr(byteArrayOf(auracastCapability.toInt(16).toByte()))
                advJsonObj["key_support_auracast"] = binString.substring(5, 6)
                binString = HexUtil.bytes2BinStr(byteArrayOf(auracastStatus.toInt(16).toByte()))
                val role = binString.substring(6, 8)
                val isParty = binString.substring(4, 5)
                advJsonObj["Role"] = role
                // Auracast status is "0" whenever the role bits are "00" or the capability byte is
                // zero, whatever the status byte says; otherwise it is "1".
                advJsonObj["key_auracast_status"] =
                    if (role == "00" || auracastCapability.toInt(16) == 0) "0" else "1"
                advJsonObj["key_allow_party_status"] = isParty.toInt(2).toString()
            }

            advJsonObj["KEY_IS_PRO_DEVICE"] = "true"
            return advJsonObj
        } catch (e: Exception) {
            Logger.e(TAG, "Exception parsing advertisement format 5:: " + e.message)
            return HashMap()
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun parseAdvPacketFormat6(serviceData: ByteArray): Map<String, String> {
        try {
            // The two-byte product ID at bytes 0-1 decides between the flag-driven path and the
            // fixed-offset parser.
            val format = HexUtil.encodeHexStr(serviceData, true)
            var index = 4

            val productId: String =
                StringUtility.changeToLittleEndian(format.substring(0, 4))
            if (DeviceUtils.isAdvFormat6Device(productId)
                || DeviceUtils.isSupportFeatureProtocol4(productId)
            ) {
                Logger.d(TAG, "parsing protocol 4 device :: $productId")
                // Bits of this field tell which optional fields follow
                val valBytes = get2bytesInt(serviceData, 2)
                val advJsonObj = HashMap<String, String>()
                advJsonObj["Vendor_ID"] = "0057"
                advJsonObj["command_format_type"] = "4"
                advJsonObj["advertise_format_type"] = "6"
                advJsonObj["Product_ID"] = productId
                // The model ID is copied as raw hex of byte 4, not passed through
                // changeToLittleEndian.
                if (valBytes shr 15 and 0x1 == 1) {
                    // Model ID is always read at byte 4.
                    val productType: String = format.substring(8, 10)
                    advJsonObj["Model_ID"] = productType
                    index++
                }
                // index is a byte cursor that each present field advances by its width, so every
                // field's position depends on the bits above it. For example, mask 0xD400 (bits
                // 15, 14, 12, 10) puts the model at byte 4, CRC at 5-6, address at 7-8 and battery
                // at byte 9.
                if (valBytes shr 14 and 0x1 == 1) {
                    val crc: String =
                        StringUtility.changeToLittleEndian(format.substring(index * 2, index * 2 + 4))
                    advJsonObj["Crc"] = crc
                    index += 2
                }
                // Bits 13 and 11 mark fields of 2 and 6 bytes that are skipped without being
                // stored, but they must still move the cursor.
                if (valBytes shr 13 and 0x1 == 1) {
                    index += 2
                }
                if (valBytes shr 12 and 0x1 == 1) {
                    var btClassicAddress =
                        format.substring(index * 2, index * 2 + 4)
                    btClassicAddress = StringUtility.changeToLittleEndian(btClassicAddress)
                    advJsonObj["BT_Classic_Address"] = btClassicAddress
                    index += 2
                }
                if (valBytes shr 11 and 0x1 == 1) {
                    index += 6
                }
                if (valBytes shr 10 and 0x1 == 1) {
                    val deviceBattery: String =
                        format.substring(
                            index * 2,
                            index * 2 + 2
                        )
                    advJsonObj["Device_Battery"] = deviceBattery
                    index++
                }
                if (valBytes shr 9 and 0x1 == 1) {
                    // The connect flags are a two-byte little-endian word. Connect_Able defaults
                    // to "0"; for product IDs accepted by DeviceUtils.isGo5Pid, a clear bit 15
                    // gives "1", and a set bit 14 forces "1" for every product.
                    val byte1 = get2bytesInt(serviceData, index)
                    var connectAble = "0"
                    if (DeviceUtils.isGo5Pid(productId)) {
                        connectAble = if (byte1 shr 15 and 0x1 == 1) {
                            "0"
                        } else {
                            "1"
                        }
                    }
                    advJsonObj["Connect_Able"] = connectAble
                    if (byte1 shr 14 and 0x1 == 1) {
                        advJsonObj["Connect_Able"] = "1"
                    }
                    index += 2
                }
                if (valBytes shr 8 and 0x1 == 1) {
                    // Support comes from the top bit of this one byte. Long-lasting stereo is
                    // reported as "1" whenever the field is present.
                    val auracastCapability = get1bytesInt(serviceData, index) shr 7 and 0x1

                    advJsonObj["key_support_auracast"] =
                        auracastCapability.toString()
                    advJsonObj["key_long_lasting_stereo_support_status"] = "1"
                    index++
                }

                // Auracast status
                if (valBytes shr 7 and 0x1 == 1) {
                    val auracastStatus = get2bytesInt(serviceData, index)
                    // %16s with zeros for spaces gives a 16-character binary string, most
                    // significant bit first. Its positions are: 0 status, 1-2 static member role,
                    // 3-4 primary role, 5-6 secondary role, 7-8 my position, 9 party case.
                    val binString = String.format(
                        "%16s",
                        Integer.toBinaryString(auracastStatus)
                    ).replace(' ', '0')

                    val auracastStatusBits = binString.substring(0, 1)
                    val staticMemberRole = binString.substring(1, 3)
                    val primaryRole = binString.substring(3, 5)
                    val secondaryRole = binString.substring(5, 7)
                    val myPosition: Int =
                        binString.substring(7, 9).toInt(2)
                    val partyAllowCaseStatus = binString.substring(9, 10)


                    // Crc is only present when mask bit 14 was set; otherwise compareCRC receives
                    // null. Example: status 0x4000 gives static role "10", so party status is "0"
                    // if the CRC check passes, else "1" from the clear party bit.
                    if (staticMemberRole == "10" && CRC16.compareCRC(advJsonObj["Crc"])) {
                        advJsonObj["key_allow_party_status"] = "0"
                    } else {
                        advJsonObj["key_allow_party_status"] =
                            if (partyAllowCaseStatus == "1") "0" else "1"
                    }

                    // A static role of "01" or "00" gives channel "01". Otherwise position 2 gives
                    // "11", position 1 gives "10", and anything else falls back to "01".
                    val channel =
                        if (staticMemberRole == "01" || staticMemberRole == "00") {
                            // Static is Left or auto
                            "01"
                        } else if (myPosition == 2) {
                            // My position is left
                            "11"
                        } else if (myPosition == 1) {
                            // My position is right
                            "10"
                        }
                    // Init always with left
                    else "01"

                    advJsonObj["Chanel"] = channel

                    // Static role "10" gives role "00". Otherwise secondary "10" maps to "01" and
                    // "01" to "10", and any other value gives the single character "0".
                    val role =
                        if (staticMemberRole == "10") {
                            // Static is right
                            "00"
                        } else if (secondaryRole == "10") {
                            "01"
                        } else if (secondaryRole == "01") {
                            "10"
                        }
                    // Secondary role not valid
                    else "0"
                    advJsonObj["Role"] = role
                    // Auracast status is off when the static member role is right
                    advJsonObj["key_auracast_status"] =
                        if (staticMemberRole == "10") "00" else auracastStatusBits

                }
                if (valBytes shr 6 and 0x1 == 1) {
                    // The group ID is the payload's last byte rather than the cursor position, so
                    // it is correct only when this field ends the advertisement.
                    var groupId =
                        format.substring(format.length - 2, format.length)
                    groupId = StringUtility.changeToLittleEndian(groupId)
                    advJsonObj["key_stereo_group_id"] = groupId
                }
                return advJsonObj
            } else {
                // Products outside the protocol-4 checks use the fixed layout also used by format
                // 3.
                Logger.d(TAG, "parsing non protocol 4 device :: $productId")
                // non protocol 4 device
                return parseVimicroActionsOneData(productId, format)
            }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "Exception parsing advertisement format 6:: " + e.message
            )
            return HashMap()
        }

    }

    @Suppress("SpellCheckingInspection")
    private fun parseVimicroActionsOneData(
        productId: String,
        format: String
    ): Map<String, String> {
        // Offsets match format 3 for bytes 2-18, so at least 19 bytes are needed. Vendor_ID and
        // the format-type keys are not set here, and Service_ID is "fddf".
        try {
            val advJsonObj = HashMap<String, String>()

            advJsonObj["Product_ID"] = productId
            advJsonObj["Service_ID"] = 0xFDDF.toString(16)
            // <Byte 4>
            var binString: String
            val productType: String =
                StringUtility.changeToLittleEndian(format.substring(4, 6))
            advJsonObj["Model_ID"] = productType
            Logger.d(
                TAG,
                "pid = $productId"
            )

            //Support AURACAST
            val auracastCapability: String =
                StringUtility.changeToLittleEndian(format.substring(36, 38))

            val binaryString = HexUtil.bytes2BinStr(byteArrayOf(auracastCapability.toInt(16).toByte()))
            advJsonObj["key_support_auracast"] =
                binaryString.substring(7, 8)
            advJsonObj["key_auracast_status"] = binaryString.substring(6, 7)
            advJsonObj["key_allow_party_status"] =
                binaryString.substring(1, 2).toInt(2).toString()
            binString = HexUtil
                .bytes2BinStr(
                    byteArrayOf(format.substring(6, 8).toInt(16).toByte())
                )

            advJsonObj["KEY_IS_CSR_PARTYBOX_DEVICE"] = "true"
            // Connectable sits at binary position 5 and role at 6-7, both stored as decimal text
            // as in format 3.
            val connectAbleStatus = binString.substring(5, 6).toInt(2)
            advJsonObj["Connect_Able"] = connectAbleStatus.toString()
            advJsonObj["Role"] = binString.substring(6, 8).toInt(2).toString()
            advJsonObj["Device_Battery"] = format.substring(8, 10)
            var crc: String =
                StringUtility.changeToLittleEndian(format.substring(10, 14))
            advJsonObj["Crc_Other_Devices"] = crc
            // <Byte 14>
            val bytes: String = format.substring(14, 16)
            // Converts the party connect byte to a binary string
            binString = HexUtil
                .bytes2BinStr(byteArrayOf(bytes.toInt(16).toByte()))
            val partyConnectMode =
                Integer.parseInt(
                    binString.substring(6, 8),
                    2
                ).toString()
            advJsonObj["Party_Connect_Mode"] = partyConnectMode
            // The second CRC is a single byte.
            crc = StringUtility.changeToLittleEndian(format.substring(16, 18))
            advJsonObj["Second_Crc_Other_Devices"] = crc
            try {
                val byte1 = format.substring(22, 24)
                val byte2 = format.substring(24, 26)
                val byte3 = format.substring(26, 28)
                val byte4 = format.substring(28, 30)
                val byte5 = format.substring(30, 32)
                val byte6 = format.substring(32, 34)
                // MAC bytes 11-16 are joined and uppercased exactly as in format 3.
                val macaddress = "$byte1:$byte2:$byte3:$byte4:$byte5:$byte6".uppercase()
                advJsonObj["Device_mac_address"] = macaddress
            } catch (e: Exception) {
                Logger.d(TAG, "KEY_DEVICE_BT_MAC Exception " + e.message)
            }

            return advJsonObj
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "Exception parsing advertisement format 6 non protocol 4:: " + e.message
            )
            return HashMap()
        }

    }

    private fun parseAdvPacketFormat7(serviceData: ByteArray): Map<String, String> {
        // Returns an empty map for any input.
        return HashMap()
    }

    /**
     * Read 1 bytes and turn it into integer type data
     */
    private fun get1bytesInt(byte: ByteArray, index: Int): Int {
        var value = 0
        // Masking with 0xff turns a signed byte such as 0xFF into 255 rather than -1; the shift by
        // 8 * 0 leaves it in place. An out-of-range index throws, and the calling parser's catch
        // turns that into an empty map.
        value = value or (byte[index].toInt() and 0xff shl 8 * 0)
        return value
    }

    /**
     * Read 2 bytes (little endian) and turn it into integer type data
     */
    private fun get2bytesInt(byte: ByteArray, index: Int): Int {
        var value = 0
        // Little-endian: the byte at index + 1 is the high byte, so bytes 0x34, 0x12 give 0x1234.
        value = value or (byte[index + 1].toInt() and 0xff shl 8 * 1)
        value = value or (byte[index].toInt() and 0xff shl 8 * 0)
        return value
    }

    /**
     * TAG labels log lines. "08", "09" and "FF" are the Bluetooth advertising data type codes for
     * shortened local name, complete local name and manufacturer-specific data.
     */
    companion object {
        private const val TAG = "BLEParser"
        const val BROADCAST_TYPE_DEVICE_SHORT_NAME = "08"
        const val BROADCAST_TYPE_DEVICE_COMPLETE_NAME = "09"
        const val BROADCAST_TYPE_CUSTOMIZED_FIELD = "FF"
        const val BROADCAST_TYPE_CLASSIC_BT_ADDRESS = "0057"
        const val HarmanVendorId = "0057"
    }
}
