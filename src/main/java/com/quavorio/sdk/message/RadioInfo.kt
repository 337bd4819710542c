/*
 * Models radio state exchanged with a device as TLV-style frames: nested enums map request kinds,
 * radio types, play states and command tags to their wire codes, while Setting and Station hold
 * the decoded values. Outbound, Station serialises itself into tag/value byte arrays built through
 * BytesUtils.append and frequencyBytes. Inbound, parseStationList and parseRadioConfig walk
 * hex-encoded payloads token by token with BytesUtils.retTokenValueAndUnprocessedPayload, matching
 * each leading two-character tag against Command. deepCopy methods on all three classes copy
 * mutable holders so a snapshot can be edited without touching the source.
 */
package com.quavorio.sdk.message

import android.util.Log
import com.quavorio.log.Logger
import com.quavorio.sdk.message.RadioInfo.Command.DABRadioStationID
import com.quavorio.sdk.message.RadioInfo.Command.IsActiveStation
import com.quavorio.sdk.message.RadioInfo.Command.IsPresetStation
import com.quavorio.sdk.message.RadioInfo.Command.PresetStationIndex
import com.quavorio.sdk.message.RadioInfo.Command.RadioType
import com.quavorio.sdk.message.RadioInfo.Command.StationFrequency
import com.quavorio.sdk.utils.BytesUtils
import com.quavorio.sdk.utils.BytesUtils.append
import com.quavorio.sdk.utils.BytesUtils.getIntFullByteArray
import com.quavorio.sdk.utils.BytesUtils.getIntValueWithFullByte
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RadioInfo : Serializable {

    /**
     * Radio range and seek settings, filled by assigning the result of parseRadioConfig; null when
     * none are known.
     */
    var setting: Setting? = null
    var requestType:RequestType? = null

    /**
     * Holds one Command entry; enum values are shared, not copied, by deepCopy.
     */
    var functionality:Command? = null
    var stationList: MutableList<Station> = mutableListOf()

    /**
     * Request kinds with their numeric type code; desc is only descriptive text.
     */
    enum class RequestType(val type:Int, val desc:String) {
        AllPreset(0x0, "request all preset Radio FM and DAB."),
        FMPreset(0x1, "request all preset Radio FM."),
        DABPreset(0x2, "request all preset Radio DAB."),
        RadioSetting(0x3, "request radio settings."),
        LastStation(0x04, "request last FM Radio or DAB"),
        DeviceNotify(0xFF, "device push/or scan result."),

        ;

        companion object {
            @JvmStatic
            fun getRequestType(type: Int): RequestType? {
                val result = values().firstOrNull {
                    it.type == type
                }
                if (result == null) {
                    return AllPreset;
                }
                return result;
            }
        }
    }

    enum class Type(val code: Byte, val desc:String){
        FMRadio(0x04, "1 byte 0x04: FM Radio"),
        DABRadio(0x05, "1 byte 0x05: DAB Radio"),

        ;

        companion object {
            @JvmStatic
            fun getTypeBy(code: Int): Type? {
                return values().firstOrNull { it.code == code.toByte() }
            }
        }
    }

    enum class State(val code: Int, val desc: String) {
        Playing(0x01, "1 byte 0x01: Playing"),
        Stopped(0x02, "1 byte 0x02: Stopped"),

        ;
        companion object {
            @JvmStatic
            fun getStateBy(value: Int): State? {
                return values().firstOrNull { it.code == value }
            }
        }
    }

    /**
     * Every Functionality entry shares tag 0xBA and is told apart only by value; the remaining
     * entries are field tags with a null value.
     */
    enum class Command(val cmd: Int, val value: Int?, val desc:String) {
        FunctionalityScan(0xBA, 0xE1, "1 byte 0xE1: Scan to find all as specified Radio Type."),
        FunctionalityStopScan(0xBA, 0xE2, "1 byte 0xE2: Stop Scan."),
        FunctionalityActiveStation(0xBA, 0xE3, "1 byte 0xE3: Set Active Station. Must with station’s frequency."),
        FunctionalityRemoveStation(0xBA, 0xE4, "1 byte 0xE4: Remove Station. Must with station’s frequency."),
        FunctionalityUpdateStation(0xBA, 0xE5, "1 byte 0xE5: Update preset station status/index. Must with station’s frequency."),
        FunctionalityScanResult(0xBA, 0xE6, "1 byte 0xE6: Return Scan Result."),
        FunctionalityPlay(0xBA, 0xE7, "1 byte 0xE7: Play."),
        FunctionalityStop(0xBA, 0xE8, "1 byte 0xE8: Stop."),
        FunctionalitySwitchRadioType(0xBA, 0xE9, "1 byte 0xE9: Switch Radio Type."),
        FunctionalityPreviousStation(0xBA, 0xEA, "1 byte 0xEA: Previous Station."),
        FunctionalityNextStation(0xBA, 0xEB, "1 byte 0xEB: Next Station"),
        FunctionalityCurrentRadioList(0xBA, 0xEC, "1 byte 0xEC: Get Current Radio List"),
        RadioType(0xBB, null, "1 byte	0x04: FM Radio 0x05: DAB Radio"),
        StationFrequency(0xBC, null, "4 byte Int value in little endian. Unit is MHZ"),
        StationName(0xBD, null, "32 byte UTF-8, max 32 bytes."),
        IsPresetStation(0xBE, null, "1 byte 0x0: false 0x1: true"),
        PresetStationIndex(0xBF, null, "1 byte Preset Station Index. Scope [1, 100]"),
        IsActiveStation(0xC3, null, "1 byte 0x0: false 0x1: true"),
        DABRadioStationID(0xC4, null, "4 byte DAB Radio Station ID"),
        PlayState(0xC5, null, "1 byte 0x01: Playing 0x02: Stop"),

        StartingRadioFrequency(0xC6, null, "4 byte Int value, start value of radio frequency range"),
        EndingRadioFrequency(0xC7, null, "4 byte Int value, end value of radio frequency range"),
        SeekStep(0xC8, null, "4 byte Int value in little endian. Unit is MHZ."),
        ManualSeekStep(0xC9, null, "4 byte Int value in little endian. Unit is MHZ."),
        IsScanBefore(0xCA, null, "1 byte 0x00: false 0x01: true"),
        StationScanStatus(0xCB, null, "1 byte, 0x00:Never scanned, 0x01:scanned and has some stations, 0x02: scanned and no stations"),
        ;

        companion object {
            @JvmStatic
            fun getCommandByCode(code:Int): Command? {
                return values().firstOrNull { it.cmd == code }
            }

            @JvmStatic
            fun getCommandByCode(code:Int, vaue: Int): Command? {
                // Needs both the tag and the sub-value to match; passing a field tag such as 0xBB
                // with any Int gives null, because those entries have a null value.
                return values().firstOrNull { it.cmd == code && it.value == vaue }
            }
        }
    }

    class Setting : Serializable {

        var manualSeekStep: Float? = null //MHZ
        var seekStep: Float? = null //MHZ
        var startFrequency: Float? = null //MHZ
        var endFrequency: Float? = null //MHZ
        /**
         * Defaults to false rather than null, unlike the frequency fields.
         */
        var isScannedBefore: Boolean? = false

        override fun toString(): String {
            return "Setting(manualSeekStep=$manualSeekStep, seekStep=$seekStep, startFrequency=$startFrequency, endFrequency=$endFrequency, isScannedBefore=$isScannedBefore)"
        }

        /**
         * Copies every field into a new instance; all fields are immutable boxed values, so the
         * copy shares no mutable state.
         */
        fun deepCopy(): Setting {
            val result = Setting()
            result.manualSeekStep = this.manualSeekStep
            result.seekStep = this.seekStep
            result.startFrequency = this.startFrequency
            result.endFrequency = this.endFrequency
            result.isScannedBefore = this.isScannedBefore
            return result
        }
    }

    class Station : Serializable {

        var stationID: Int? = null //4byte
        var stationName: String? = null // 32 bytes.
        var isActive: Boolean? = false
        /**
         * Defaults to 1 and isActive/isPreset default to false, so a freshly built Station already
         * emits the index, preset and active tags from infoBytes and presetInfoBytes.
         */
        var stationIndex: Int? = 1 // 1byte
        var isPreset: Boolean? = false // preset or not.
        var frequency: Float? = null // MHZ.
        var state: State? = null
        var radioType: Type? = null // fm or dab.
        var stationScanStatus: Int? = null

        /**
         * Overwrites the fields with fixed sample values; stationIndex and stationScanStatus are
         * left as they were.
         */
        fun mock() {
            stationID = 1232
            stationName = "station 1"
            isActive = true
            isPreset = true
            frequency = 101.5f
            state = State.Playing
            radioType = Type.FMRadio
        }

        fun deepCopy(): Station {
            val result = Station()
            result.stationID = this.stationID
            result.stationName = this.stationName
            result.isActive = this.isActive
            result.stationIndex = this.stationIndex
            result.isPreset = this.isPreset
            result.frequency = this.frequency
            result.state = this.state
            result.radioType = this.radioType
            result.stationScanStatus = this.stationScanStatus

            return result
        }

        /**
         * Produces the tags needed to select a station: the radio type tag, then either the
         * frequency (FM) or the DAB station ID. A null radioType takes the DAB branch, so only
         * stationID is sent.
         */
        fun activeStationInfoBytes(): ByteArray {
            var result = ByteArray(0)
            if (radioType != null) {
                result = append(result, RadioType.cmd.toByte(), byteArrayOf(radioType!!.code))
            }
            if (Type.FMRadio == radioType) {
                if (frequency != null) {
                    // Frequency is sent as thousandths of a MHz in a 4-byte little-endian Int:
                    // 101.5 becomes 101500 (0x00018C7C), giving bytes BC 04 7C 8C 01 00. toInt
                    // truncates any fraction below 0.001.
                    val frequencyBytes = frequencyBytes((frequency!!.times(1000)).toInt())
                    result = append(result, frequencyBytes)
                }
            } else {
                if (stationID != null) {
                    result = append(result, DABRadioStationID.cmd.toByte(), getIntFullByteArray(stationID!!))
                }
            }

            return result
        }

        /**
         * Emits only the preset index and preset flag, in that order; each null field is skipped.
         */
        fun presetInfoBytes(): ByteArray {
            var result = ByteArray(0)
            if (stationIndex != null) {
                result = append(result, PresetStationIndex.cmd.toByte(), byteArrayOf(stationIndex!!.toByte()))
            }
            if (isPreset != null) {
                result = append(result, IsPresetStation.cmd.toByte(), byteArrayOf(if (isPreset!!) 1 else 0))
            }

            return result
        }

        /**
         * Builds the full tag sequence in a fixed order: frequency, preset index, preset flag,
         * active flag, DAB station ID, radio type. Each null field is left out, and stationName,
         * state and stationScanStatus are never written.
         */
        fun infoBytes(): ByteArray {
            var result = ByteArray(0)
            if (frequency != null) {
                result = append(result, frequencyBytes((frequency!!.times(1000)).toInt()))
            }
            if (stationIndex != null) {
                result = append(result, PresetStationIndex.cmd.toByte(), byteArrayOf(stationIndex!!.toByte()))
            }
            if (isPreset != null) {
                result = append(result, IsPresetStation.cmd.toByte(), byteArrayOf(if (isPreset!!) 1 else 0))
            }
            if (isActive != null) {
                result = append(result, IsActiveStation.cmd.toByte(), byteArrayOf(if (isActive!!) 1 else 0))
            }
            if (stationID != null) {
                result = append(result, DABRadioStationID.cmd.toByte(), getIntFullByteArray(stationID!!))
            }

            if (radioType != null) {
                result = append(result, RadioType.cmd.toByte(), byteArrayOf(radioType!!.code))
            }

            return result
        }

        override fun toString(): String {
            return "Station(stationID=$stationID, stationName=$stationName, isActive=$isActive, stationIndex=$stationIndex, isPreset=$isPreset, frequency=$frequency, state=$state, radioType=$radioType, stationScanStatus=$stationScanStatus)"
        }

        /**
         * Identity depends on this station's radioType: FM stations compare only frequency, all
         * others compare only stationIndex, and a null stationIndex here matches any other
         * station. The other station's radioType is not consulted.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Station

            if (radioType == Type.FMRadio) {
                if (frequency != other.frequency) return false
            } else {
                if (stationIndex != null) {
                    if (stationIndex != other.stationIndex) {
                        return false
                    }
                }
            }

            return true
        }

        override fun hashCode(): Int {
            // Mirrors the branch in equals, hashing frequency for FM and stationIndex otherwise; a
            // null value hashes to 0.
            return if (radioType == Type.FMRadio) frequency.hashCode() else stationIndex.hashCode()
        }

        companion object {
            @JvmStatic
            fun frequencyBytes(value: Float): ByteArray {
                val frequencyBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array()
                val frequencyHead = byteArrayOf(StationFrequency.cmd.toByte(), 4)
                return BytesUtils.append(frequencyHead, frequencyBytes)
            }

            @JvmStatic
            fun frequencyBytes(value: Int): ByteArray {
                val frequencyBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()
                val frequencyHead = byteArrayOf(StationFrequency.cmd.toByte(), 4)
                return BytesUtils.append(frequencyHead, frequencyBytes)
            }
        }
    }

    override fun toString(): String {
        return "RadioInfo(setting=$setting, requestType=$requestType, functionality=$functionality, stationList=$stationList)"
    }

    /**
     * Setting and each Station are copied through their own deepCopy, and stationList is rebuilt
     * as a new list, so editing the copy's list leaves this instance untouched.
     */
    fun deepCopy(): RadioInfo {
        val result = RadioInfo()
        result.setting = this.setting?.deepCopy()
        result.requestType = this.requestType
        result.functionality = this.functionality
        result.stationList = this.stationList.map { it.deepCopy() }.toMutableList()
        return result
    }

    /**
     * Input is a hex string of length-prefixed stations: the first two characters give a station's
     * byte count, followed by that many bytes as hex. The result is padded with empty Station
     * objects to at least six entries, even when parsing fails.
     */
    fun parseStationList(receivedPayload: String): MutableList<Station> {
        var receivedPayload = receivedPayload
        val result = mutableListOf<Station>()
        try {
            while (receivedPayload.length > 0) {
                //parse the station.
                val stationLengthStr = receivedPayload.substring(0, 2)
                // Converts the byte count into the character index where this station ends,
                // including the two-character prefix: "05" means 5 bytes, 10 hex characters, so
                // the station occupies characters 2 to 12.
                val stationLength = Integer.parseInt(stationLengthStr, 16) * 2 + 2
                val stationParsePayload = receivedPayload.substring(2, stationLength)
                val station = parseStation(stationParsePayload)
                if (station != null) {
                    result.add(station)
                }
                // Once the declared length reaches or passes the end of the string, the loop
                // stops; a length longer than the remaining text makes substring throw instead.
                receivedPayload = if (stationLength < receivedPayload.length) {
                    receivedPayload.substring(stationLength)
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            // A malformed length or short payload ends parsing here; stations already added are
            // kept and still padded below.
            Log.e(TAG, "buildRadioInfo parseStationList 3 Exception:" + e.message)
        }

        while (result.size < 6) {
            result.add(Station())
        }

        return result
    }

    /**
     * Reads consecutive tag/value tokens from one station's hex body; unknown tags and tokens with
     * empty values are skipped, and later duplicates of a tag overwrite earlier ones.
     */
    private fun parseStation(currentPayload: String): Station {
        val result = Station()
        var receivedPayload = currentPayload

        while (receivedPayload.length > 0) {
            var tokenValue: String?
            //get command.
            val command = receivedPayload.substring(0, 2)

            //get unprocessed payload.
            val parsedTuple = BytesUtils.retTokenValueAndUnprocessedPayload(receivedPayload)
            tokenValue = parsedTuple[0]
            // A null remainder ends the loop by clearing the payload.
            receivedPayload = if (parsedTuple[1] != null) {
                parsedTuple[1]!!
            } else {
                ""
            }

            if (!tokenValue.isNullOrEmpty()) {
                // Uses the cmd-only lookup, so any 0xBA token maps to FunctionalityScan and falls
                // into the else branch.
                when (Command.getCommandByCode(Integer.parseInt(command, 16))) {
                    Command.StationFrequency -> {
                        val frequencyStr = tokenValue.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                        val frequency = ByteBuffer.wrap(frequencyStr).order(ByteOrder.LITTLE_ENDIAN).int
                        result.frequency = frequencyValue2(tokenValue)
                    }
                    Command.DABRadioStationID -> {
                        result.stationID = getIntValueWithFullByte(tokenValue)
                    }
                    Command.RadioType -> {
                        result.radioType = Type.getTypeBy(tokenValue.toInt(16))
                    }
                    Command.PlayState -> {
                        result.state = State.getStateBy(tokenValue.toInt(16))
                    }
                    Command.IsActiveStation -> {
                        // Only an exact 1 counts as true; 0x02 or any other value reads as false.
                        result.isActive = tokenValue.toInt(16) == 1
                    }
                    Command.StationName -> {
                        result.stationName = hexStringToString(tokenValue)
                    }
                    Command.PresetStationIndex -> {
                        result.stationIndex = tokenValue.toInt(16)
                    }
                    Command.IsPresetStation -> {
                        result.isPreset = tokenValue.toInt(16) == 1
                    }
                    Command.StationScanStatus -> {
                        result.stationScanStatus = tokenValue.toInt(16)
                    }
                    else -> {}
                }
            }
        }

        return result
    }


    /**
     * Turns a hex string into UTF-8 text after removing spaces; "" and "00" give an empty string.
     * A pair that fails to parse leaves a zero byte, and a trailing odd character is dropped
     * because the array holds length / 2 bytes. For example "4142" becomes "AB".
     */
    private fun hexStringToString(inputString: String): String {
        Logger.d(TAG, "inputString :$inputString")
        var stringResult = ""
        if ("" != inputString && "00" != inputString) {
            val hexString = inputString.replace(" ", "")
            stringResult = hexString
            val bts = ByteArray(hexString.length / 2)
            for (i in bts.indices) {
                val byteStr = hexString.substring(i * 2, i * 2 + 2)
                try {
                    val b = byteStr.toInt(16) and 0xff
                    bts[i] = b.toByte()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                val asciiString = String(bts, Charsets.UTF_8) // 明确指定UTF-8编码
                stringResult = asciiString
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return stringResult
    }
    /**
     * Expects a leading flag byte: "00" means no settings and returns null, any other value is
     * followed by tag/value tokens for seek steps, frequency range and scan history. Unknown tags
     * are ignored.
     */
    fun parseRadioConfig(receivedPayload: String): RadioInfo.Setting? {
        // Throws if the payload is shorter than two characters, since no length check precedes the
        // substring.
        val currentValue = receivedPayload.substring(0, 2)
        if(Integer.parseInt(currentValue, 16) == 0) {
            return null;
        }

        val result = RadioInfo.Setting()
        var receivedPayload = receivedPayload.substring(2)
        Logger.d(TAG, "parseRadioConfig :" + receivedPayload)
        while (receivedPayload.length > 0) {

            //get command.
            val command = receivedPayload.substring(0, 2)

            //get unprocessed payload.
            val parsedTuple = BytesUtils.retTokenValueAndUnprocessedPayload(receivedPayload)
            val tokenValue = parsedTuple[0]
            receivedPayload = if (parsedTuple[1] != null) {
                parsedTuple[1]!!
            } else {
                ""
            }

            if (!tokenValue.isNullOrEmpty()) {
                val cmd = Command.getCommandByCode(Integer.parseInt(command, 16))
                Logger.d(TAG, "parseRadioConfig command:" + cmd + ", tokenValue:" + tokenValue);
                when (cmd) {
                    Command.ManualSeekStep -> {
                        result.manualSeekStep = frequencyValue2(tokenValue)
                    }
                    Command.SeekStep -> {
                        result.seekStep = frequencyValue2(tokenValue)
                    }
                    Command.StartingRadioFrequency -> {
                        result.startFrequency = frequencyValue2(tokenValue)
                    }
                    Command.EndingRadioFrequency -> {
                        result.endFrequency = frequencyValue2(tokenValue)
                    }
                    Command.IsScanBefore -> {
                        // Only 0x01 sets true; any other value stores false.
                        result.isScannedBefore = (tokenValue.toInt(16) == 1 )
                    }
                    else -> {}
                }
            }
        }

        Logger.d(TAG, "parseRadioConfig setting:" + result)

        return result
    }

    private fun frequencyValue(value: String): Float {
        val result = BytesUtils.getFloatValueWith(value)
        return BytesUtils.roundTo2DecimalPlaces(result)
    }

    /**
     * Decodes the token with BytesUtils.getFloatValueWith2 and passes the result through
     * roundTo2DecimalPlaces; all frequency and step fields in both parsers go through this.
     */
    private fun frequencyValue2(value: String): Float {
        return BytesUtils.roundTo2DecimalPlaces(BytesUtils.getFloatValueWith2(value))
    }

    /**
     * Truncates by character count, not by encoded bytes, so a name containing multi-byte UTF-8
     * characters can still exceed 32 bytes once encoded.
     */
    fun cut2MaxLength(tokenValue:String): String {
        return if (tokenValue.length > MAX_STATION_NAME_BYTE_LENGTH)
            tokenValue.subSequence(0, MAX_STATION_NAME_BYTE_LENGTH).toString()
        else
            tokenValue
    }

    companion object {
        const val TAG = "RadioInfoTAG"

        /**
         * Fixed serial identifier so serialized RadioInfo objects stay readable across builds.
         */
        private const val serialVersionUID = 8795943200838621512L
        const val MAX_STATION_NAME_BYTE_LENGTH = 32

        /**
         * Builds ten FM stations at 101.5 MHz with indexes 0 to 9; because FM equality ignores the
         * index, all ten compare equal under Station.equals.
         */
        fun mockData(): RadioInfo {
            val stationList: MutableList<Station> = ArrayList()
            for (i in 0..9) {
                val station = Station()
                station.mock()
                station.stationIndex = i
                stationList.add(station)
            }
            val result = RadioInfo()
            result.stationList = stationList
            return result
        }
    }
}
