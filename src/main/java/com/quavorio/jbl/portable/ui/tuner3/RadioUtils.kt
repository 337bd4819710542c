/*
 * Helpers that check a station carries the identifier its radio type needs, and that switch a
 * device's audio source to match a radio type.
 */
package com.quavorio.jbl.portable.ui.tuner3

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.AudioSource

object RadioUtils {

    /**
     * A DAB station needs a stationID; an FM station or any other type needs a frequency. The
     * Boolean result can be used as a filter predicate.
     */
    fun filterStationList(station: RadioInfo.Station): Boolean {

        val result = when (station.radioType) {
            RadioInfo.Type.FMRadio -> station.frequency != null
            RadioInfo.Type.DABRadio -> station.stationID != null
            else -> station.frequency != null
        }
        return result
    }

    /**
     * A null device does nothing; any type other than DAB or FM selects BT_A2DP.
     */
    fun updateCurrentDeviceAudioSource(hmDevice: HmDevice?, radioType: RadioInfo.Type) {
        hmDevice?.let {
            when (radioType) {
                RadioInfo.Type.DABRadio -> {
                    it.setAudioSource(AudioSource.DAB_AUDIO)
                }

                RadioInfo.Type.FMRadio -> {
                    it.setAudioSource(AudioSource.FM_AUDIO)
                }

                else -> {
                    it.setAudioSource(AudioSource.BT_A2DP)
                }
            }
        }
    }

    fun resetStationDetails(){
    }
}
