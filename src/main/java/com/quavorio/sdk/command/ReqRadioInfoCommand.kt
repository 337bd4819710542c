/*
 * Requests radio information of one RadioInfo.RequestType by sending 0xb4 with the type value as a
 * single payload byte. buildRadioInfo turns a hex-string reply into a RadioInfo that replaces
 * device.radioInfo. The first two hex characters select the request type. The rest is parsed as
 * settings for RadioSetting, or as a station list otherwise.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.RadioInfo

class ReqRadioInfoCommand(private val requestType: RadioInfo.RequestType) : BaseCommand() {
    companion object {
        const val TAG = "ReqRadioInfoCommand"
        const val MAX_STATION_NAME_BYTE_LENGTH = 32
    }


    init {
        command = 0xb4.toByte()
        payload = byteArrayOf(requestType.type.toByte())
    }

    private fun buildRadioInfo(device: HmDevice, receivedPayload: String) {
        // receivedPayload must hold at least two characters or substring throws; a payload
        // starting "02" gives type value 2.
        val requestTypeStr = receivedPayload.substring(0, 2)
        val requestType = RadioInfo.RequestType.getRequestType(requestTypeStr.toInt(16))

        Logger.d(TAG, " RADIO_RELATED buildRadioInfo requestType:$requestType")

        // A payload of four characters or fewer is only logged here. The RadioSetting branch still
        // parses whatever follows the first two characters.
        if (receivedPayload.length <= 4) {
            Logger.d(TAG, " RADIO_RELATED buildRadioInfo receivedPayload: radio info is empty")
        }
        val radioInfo = RadioInfo()
        radioInfo.requestType = requestType

        Logger.i(TAG, " RADIO_RELATED buildRadioInfo radioInfo:$radioInfo")
        when (requestType) {
            RadioInfo.RequestType.RadioSetting -> {
                val settingStr = receivedPayload.substring(2)
                radioInfo.setting = radioInfo.parseRadioConfig(settingStr)
            }

            else -> {
                // For types other than RadioSetting, four or fewer characters give an empty
                // station list without parsing; "0100", for example, yields no stations.
                val stationList = if (receivedPayload.length <= 4) {
                    ArrayList<RadioInfo.Station>()
                } else {
                    val stationListStr = receivedPayload.substring(2)
                    radioInfo.parseStationList(stationListStr)
                }
                radioInfo.stationList = stationList
            }
        }
        Logger.d(TAG, "RADIO_RELATED ReqRadioInfoCommand buildRadioInfo:$radioInfo")
        device.radioInfo = radioInfo
    }
}
