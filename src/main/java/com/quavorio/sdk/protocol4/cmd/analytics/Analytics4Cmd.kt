/*
 * Decodes a device analytics payload into a map keyed by cloud names, and separately hashes a
 * Bluetooth MAC into an identifier. parseAnalytics walks the byte array record by record. Each
 * record starts with a one-byte feature id, which DeviceAnalyticsFeature4 maps to a cloud name;
 * that name selects a fixed-size or length-prefixed layout. Play analytics records go through
 * processDevicePlayAnalytics, which uses getVolumeLevel for the volume bits. Whether the device
 * pid has RADIO_SUPPORT changes the start offset, the button usage size and the audio status
 * width, while getUUID and getStringMD5 share nothing with the parser beyond the log tag.
 */
package com.quavorio.sdk.protocol4.cmd.analytics

import com.google.gson.Gson
import com.quavorio.log.Logger
import com.quavorio.sdk.impl.scan.HexArray
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.StringUtility
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.Locale

/**
 * Holds no per-instance state, so one instance can parse any number of payloads; every method
 * works only on its arguments.
 */
class Analytics4Cmd {

    companion object {
        /**
         * Log tag taken from the fully qualified class name and used by every log call here.
         */
        private var TAG = Analytics4Cmd::class.java.name
    }

    /**
     * Returns a map from cloud name to an Int, a nested map or a list of maps, depending on the
     * record type. Parsing stops at the first record whose size runs past the end of the payload,
     * and the records decoded before it are still returned.
     */
    fun parseAnalytics(devicePid: String, receivedAllPayload: ByteArray): HashMap<String, Any> {

        // A LinkedHashMap keeps records in payload order for the JSON debug log below.
        var hm: MutableMap<String, Any> = LinkedHashMap()

        // Radio-capable devices start parsing at offset 4
        var index  = if(DeviceUtils.isSupportedFeature(devicePid,"RADIO_SUPPORT")) 4 else 0
        Logger.d(TAG, "receivedAllPayload == $receivedAllPayload and index = $index")


        // The loop needs at least two bytes left, the type id and one more, so a single trailing
        // byte is ignored.
        loop@ while (index < receivedAllPayload.size - 1) {

            val fTypeId = receivedAllPayload[index]
            // Ids are looked up by the signed decimal text of the byte, so 0x85 is looked up as
            // "-123".
            var childcount = DeviceAnalyticsFeature4.getChildCount(devicePid,fTypeId.toString())
            index += 1
            var hashMapChild: HashMap<String, Any> = HashMap()
            var type = DeviceAnalyticsFeature4.getCloudName(fTypeId.toString())
            Logger.d(TAG, "feature ids " + childcount + " == " + fTypeId.toInt() + " == " + index + " == " + type)
            //tlv
            if (type.equals(DeviceAnalyticsFeature4.PowerCableInsertDuration.cloudName)) {
                // This is a fixed 5-byte record. Three bytes are skipped, and the value is the
                // 2-byte field in its last two bytes.
                if (index + 5 > receivedAllPayload.size) break
                val sArray = receivedAllPayload.copyOfRange(index + 3, index + 5)
                hm[type] = HexArray.get2bytesInt(sArray, 0)
                index += 5
            } else if (type.equals(DeviceAnalyticsFeature4.BatteryInfo.cloudName)) {
                //tlv
                if (index + 33 > receivedAllPayload.size) break
                // This is a fixed 33-byte record: a 12-byte model string at offsets 3..14, cell
                // connection at 18..19 and a 10-byte serial at 23..32. The bytes between these
                // fields are not read.
                var hashMapChild: HashMap<String, Any> = HashMap()
                hashMapChild[DeviceAnalyticsFeature4.BatteryPackModel.cloudName] =
                        String(
                            receivedAllPayload.copyOfRange(
                                index + 3,
                                index + 15
                            ), Charset.forName("UTF-8")
                        )
                // The two bytes become a hex string, which is passed through
                // StringUtility.changeToLittleEndian and then parsed base 16 into an Int.
                hashMapChild[DeviceAnalyticsFeature4.BatteryCellConnection.cloudName] =
                        StringUtility.changeToLittleEndian(
                            HexUtil.encodeHexStr(
                                receivedAllPayload.copyOfRange(
                                    index + 18,
                                    index + 20
                                )
                            )
                        ).toInt(16)

                

                hashMapChild[DeviceAnalyticsFeature4.BatterySN.cloudName] =
                        String(
                            receivedAllPayload.copyOfRange(
                                index + 23,
                                index + 33
                            ), Charset.forName("UTF-8")
                        )
                hm[type] = hashMapChild
                index += 33
            } else if (type.equals(DeviceAnalyticsFeature4.LightShowDuration.cloudName)) {
                //tlv
                var lightShowAnalyticsList: ArrayList<HashMap<String, Any>> = ArrayList()
                if (index + 3 > receivedAllPayload.size) break
                // In a length-prefixed record, one byte at index is skipped, a 2-byte length sits
                // at index+1..index+2 and the value starts at index+3. A negative or oversized
                // length ends parsing.
                var lightShowLength= HexArray.get2bytesInt(receivedAllPayload.copyOfRange(index + 1, index + 3), 0)
                if (lightShowLength < 0 || index + 3 + lightShowLength > receivedAllPayload.size) break
                val lightShow = receivedAllPayload.copyOfRange(index + 3, index + 3 + lightShowLength)
                Logger.d(
                    TAG,
                    "LightShowDuration index -- :: " + lightShowLength + " == " + index + " == " + HexUtil.encodeHexStr(
                        lightShow
                    )
                )
                var i = 0
                // Each light show entry is 3 bytes, an id then a 2-byte duration. For length 7,
                // entries at 0 and 3 are read and the last byte is ignored.
                while (i + 3 <= lightShowLength) {
                    val lightShowID = lightShow[i]
                    val lightShowDuration = HexArray.get2bytesInt(lightShow, i + 1)
                    // Entries whose duration is zero or negative are dropped, so the stored list
                    // may be empty.
                    if (lightShowDuration > 0) {
                        var hashMapChild: HashMap<String, Any> = HashMap()
                        // Masking with 0xFF turns the signed byte into an unsigned id in 0..255.
                        hashMapChild[DeviceAnalyticsFeature4.LightShowID.cloudName] = lightShowID.toInt() and 0xFF
                        hashMapChild[DeviceAnalyticsFeature4.LightShowDurationInMinutes.cloudName] =
                            lightShowDuration
                        lightShowAnalyticsList.add(hashMapChild)
                    }

                    Logger.d(
                        TAG,
                        "light show = " + lightShowID.toInt() + " :: duration = " + lightShowDuration
                    )
                    i = i + 3
                }

                hm[type] = lightShowAnalyticsList
                // Skips the skipped byte, the 2-byte length and the value, landing on the next
                // record's type id.
                index = index + 3 + lightShowLength
            }
            else if(type.equals(DeviceAnalyticsFeature4.DevicePlayAnalytics.cloudName)){
                if (index + 3 > receivedAllPayload.size) break
                var playAnalyticsLength= HexArray.get2bytesInt(receivedAllPayload.copyOfRange(index + 1, index + 3), 0)
                if (playAnalyticsLength < 0 || index + 3 + playAnalyticsLength > receivedAllPayload.size) break
                val playAnalyticsPayload = receivedAllPayload.copyOfRange(index + 3, index + 3 + playAnalyticsLength)
                // A payload can hold several play analytics records, and their entries are
                // appended to the list already stored under that name, in payload order.
                if(hm.containsKey(type))
                    hm[type] = (hm[type] as ArrayList<HashMap<String, Any>>) + processDevicePlayAnalytics(devicePid,playAnalyticsPayload)
                else
                    hm[type] = processDevicePlayAnalytics(devicePid,playAnalyticsPayload)


                index = index + 3 + playAnalyticsLength

            }
            else if (type.equals(DeviceAnalyticsFeature4.ButtonUsage.cloudName)) {
                //tlv
                val buttonUsageLength = if (DeviceUtils.isSupportedFeature(devicePid, "RADIO_SUPPORT")) 30 else 15
                // Button usage takes 30 bytes with radio support and 15 without. Counters sit at
                // offsets 3, 8 and 13, each preceded by unread bytes.
                if (index + buttonUsageLength > receivedAllPayload.size) break
                var hashMapChild: HashMap<String, Any> = HashMap()
                hashMapChild[DeviceAnalyticsFeature4.TimesOfDutPowerOn.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 3,
                                index + 5
                            ), 0
                        )
                hashMapChild[DeviceAnalyticsFeature4.DurationOfPowerOn.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 8,
                                index + 10
                            ), 0
                        )
                hashMapChild[DeviceAnalyticsFeature4.TimesOfPlayPausePressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 13,
                                index + 15
                            ), 0
                        )
                if(DeviceUtils.isSupportedFeature(devicePid,"RADIO_SUPPORT")) {
                    // Preset counters are read from offsets 18, 20, 22, 24 and 28.
                    hashMapChild[DeviceAnalyticsFeature4.TimesOfPreset1Pressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 18,
                                index + 20
                            ), 0
                        )

                    hashMapChild[DeviceAnalyticsFeature4.TimesOfPreset2Pressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 20,
                                index + 22
                            ), 0
                        )
                    hashMapChild[DeviceAnalyticsFeature4.TimesOfPreset3Pressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 22,
                                index + 24
                            ), 0
                        )
                    hashMapChild[DeviceAnalyticsFeature4.TimesOfPreset4Pressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 24,
                                index + 26
                            ), 0
                        )

                    hashMapChild[DeviceAnalyticsFeature4.TimesOfPreset6Pressed.cloudName] =
                        HexArray.get2bytesInt(
                            receivedAllPayload.copyOfRange(
                                index + 28,
                                index + 30
                            ), 0
                        )

                    // The advance repeats the radio check made for the size test, so index moves
                    // by exactly the bytes that were checked.
                    index += 30
                }else{
                    index += 15
                }
                hm[type] = hashMapChild
            } else {
                //tlv
                var hashMapChild: HashMap<String, Any> = HashMap()
                // Any other id is read as childcount sub-records of 5 bytes each: a sub id, two
                // skipped bytes, then a 2-byte value. With childcount zero, only the type byte is
                // consumed.
                for (i in 0 until childcount) {
                    // break@loop leaves the whole parse, so a truncated sub-record also drops this
                    // feature's partial map.
                    if (index + 5 > receivedAllPayload.size) break@loop
                    val tempId = receivedAllPayload[index]
                    index += 1
                    val sArray2 = receivedAllPayload.copyOfRange(index + 2, index + 4)
                    index += 4
                    val mType =
                            DeviceAnalyticsFeature4.getCloudName("" + fTypeId.toInt() + tempId.toInt())
                    hashMapChild[mType] = HexArray.get2bytesInt(sArray2, 0)
                }
                hm[type] = hashMapChild
            }
        }
        // If PlaybackUsage was never parsed, casting null fails. The exception is only logged, and
        // the result then has no battery duration.
        try {
            // Battery playback duration = total music playback minus playback with power plugged in
            var playback = hm[DeviceAnalyticsFeature4.PlaybackUsage.cloudName] as HashMap<String, Int>
            // A missing child counts as 0.
            var plugIn = playback[DeviceAnalyticsFeature4.DurationOfPlaybackWithPowerPlugIn.cloudName] ?: 0
            var musicPlay = playback[DeviceAnalyticsFeature4.DurationOfMusicPlayback.cloudName] ?: 0
            // Music playback of 120 with 45 plugged in gives 75. The result can be negative if the
            // plugged-in value is larger.
            var onlinePlayback = musicPlay - plugIn
            playback[DeviceAnalyticsFeature4.PlaybackBatteryDuration.cloudName] = onlinePlayback
            // The nested map was already changed in place, so this put only stores the same
            // instance again.
            hm[DeviceAnalyticsFeature4.PlaybackUsage.cloudName] = playback

        } catch (e: Exception) {
            Logger.e(TAG, "exception playback battery duration :: " + e.message)
        }

        Logger.d(TAG, "final analytics values :: " + Gson().toJson(hm))

        // Copying into a plain HashMap means the caller does not get the insertion order kept by
        // hm.
        return HashMap(hm)

    }

    /**
     * Decodes entries of 4 bytes each into maps; a remainder shorter than 4 bytes is ignored.
     */
    private fun processDevicePlayAnalytics(
        devicePid: String,
        featureValue: ByteArray
    ): ArrayList<HashMap<String, Any>> {

        var analyticsDetails: ArrayList<HashMap<String, Any>> = ArrayList()
        var i = 0
        // i+3 < size guarantees the fourth byte exists. i advances by three pre-increments plus
        // the i += 1 at the end, 4 per entry.
        while (i + 3 < featureValue.size) {
            val hashMapChild: HashMap<String, Any> = HashMap()
            val chargingVolume = featureValue[i]
            // Bit 7 of the first byte is the charging flag. The and 0x01 removes sign extension,
            // so 0x8A gives 1.
            val chargingStatus = chargingVolume.toInt() shr 7 and 0x01
            // Bits 6..1 of the same byte give the volume, so 0x8A yields 5.
            val volume = getVolumeLevel(chargingVolume.toInt())
            val auraCast = featureValue[++i].toInt() and 0xFF
            Logger.d(TAG, "Audio Status auraCastByte :: $auraCast")
            // Bits 7..6 of the second byte are written as binary digits, so 0xD0 gives "11", which
            // later becomes 3.
            var auracastStatus = StringBuilder()
            auracastStatus.append(auraCast shr 7 and 0x01)
                .append(auraCast shr 6 and 0x01)


            var audioStatusString = StringBuilder()
            // Radio devices use three bits (5..3, range 0..7) and others use two (5..4, range
            // 0..3). For 0xD0 these give 2 and 1.
            if(DeviceUtils.isSupportedFeature(devicePid,"RADIO_SUPPORT")){
                audioStatusString.append(auraCast shr 5 and 0x01)
                    .append(auraCast shr 4 and 0x01)
                    .append(auraCast shr 3 and 0x01)
            }else{
                audioStatusString.append(auraCast shr 5 and 0x01)
                    .append(auraCast shr 4 and 0x01)
            }


            // EQ category and play duration are masked to unsigned values in 0..255.
            val eqCategoryId = featureValue[++i].toInt() and 0xFF
            val playDuration = featureValue[++i].toInt() and 0xFF

            Logger.d(TAG, "Auracast Status String :: ${auracastStatus.toString()}")
            Logger.d(TAG, "Auracast Status toInt(16) :: ${(auracastStatus.toString()).toInt(16)}")
            Logger.d(
                TAG,
                "Auracast Status toByte(2).toInt() :: ${(auracastStatus.toString()).toByte(2).toInt()}"
            )
            Logger.d(TAG, "Auracast Status toInt :: ${(auracastStatus.toString()).toInt()}")
            Logger.d(TAG, "Audio Status String :: ${audioStatusString.toString()}")
            Logger.d(TAG, "Audio Status toInt(16) :: ${(audioStatusString.toString()).toInt(16)}")
            Logger.d(
                TAG,
                "Audio Status toByte(2).toInt() :: ${(audioStatusString.toString()).toByte(2)
                    .toInt()}"
            )
            Logger.d(TAG, "Audio Status toInt :: ${(audioStatusString.toString()).toInt()}")

            hashMapChild[DeviceAnalyticsFeature4.ChargingStatus.cloudName] =
                chargingStatus
            hashMapChild[DeviceAnalyticsFeature4.VolumeLevel.cloudName] =
                volume
            hashMapChild[DeviceAnalyticsFeature4.AuraCastStatus.cloudName] =
                auracastStatus.toString().toByte(2).toInt()
            hashMapChild[DeviceAnalyticsFeature4.AudioStatus.cloudName] =
                audioStatusString.toString().toByte(2).toInt()
            hashMapChild[DeviceAnalyticsFeature4.EQCategoryId.cloudName] = eqCategoryId
            hashMapChild[DeviceAnalyticsFeature4.PlayDuration.cloudName] = playDuration
            // Steps past the fourth byte to the start of the next entry.
            i += 1
            analyticsDetails.add(hashMapChild)
        }
        return analyticsDetails
    }

    // Volume is built from bits 6..1 of the value
    private fun getVolumeLevel(value: Int): Int {
        // Starting from "00" and appending six bits gives an 8-digit binary string worth 0..63, so
        // toByte(2) cannot overflow. For example, 0x8A gives "00000101", which is 5.
        var resultString = "00"

        var shift = 6
        while (shift > 0) {
            resultString += ((value shr shift) and 0x01).toString()
            shift--
        }
        Logger.d(TAG, "volume ==" + value + ", final string == " + resultString)
        var result = resultString.toByte(2)
        Logger.d(TAG, "volume result == " + result.toInt())
        return result.toInt()
    }

    /**
     * Returns null for a null MAC, and otherwise the hex MD5 of its upper-cased UTF-8 bytes.
     * Locale.ROOT keeps casing independent of the device locale, so "aa:bb" and "AA:BB" give the
     * same id.
     */
    fun getUUID(btMac: String?): String? {
        if (btMac == null) {
            return null
        }

        val str: ByteArray =
            btMac.uppercase(Locale.ROOT).toByteArray(StandardCharsets.UTF_8)

        val uuid = getStringMD5(str)
        Logger.e(TAG, "btMac: " + btMac + " , uuid: " + uuid)
        return uuid
    }

    /**
     * Returns an empty string for null or empty input or when the digest cannot be created.
     * Otherwise it returns the MD5 digest hex-encoded by HexUtil.
     */
    private fun getStringMD5(buffer: ByteArray?): String {
        if (buffer == null || buffer.size == 0) {
            return ""
        }
        Logger.d(TAG, "getStringMD5, str: " + Arrays.toString(buffer))

        val md5: MessageDigest

        try {
            md5 = MessageDigest.getInstance("MD5")
            md5.update(buffer)
            Logger.d(TAG, "getStringMD5, " + HexUtil.encodeHexStr(buffer))
        } catch (e: Exception) {
            Logger.d(TAG, "Exception:$e")
            return ""
        }
        // This line is reached only when the try block completed, so md5 is initialized and
        // already holds the whole buffer.
        return HexUtil.encodeHexStr(md5.digest())

    }

}
