/*
 * Holds Pulse 2 state on top of HmDevice as plain fields with getters and setters; only the MCU
 * version has logic, preferring a stored positive value and otherwise parsing it from the firmware
 * version string.
 */
package com.quavorio.sdk.device

import android.text.TextUtils

/**
 * Manage a Pulse 2 instance.
 */
class Pulse2Device : HmDevice() {

    private var mcuVersion = 0
    private var ledPatternStatus = 0
    private var waveform = 0
    private var highPitch = 0
    private var alto = 0
    private var bass = 0
    var ledPatternId:Byte = -1
    var canvasColor:Int = -1

    fun setMcuVersion(mcuVersion: Int) {
        this.mcuVersion = mcuVersion
    }

    fun getMcuVersion(): Int {
        // Zero or a negative stored value falls through to parsing, so setMcuVersion(0) cannot pin
        // the result.
        if (mcuVersion > 0) {
            return mcuVersion
        }
        val firmwareVer = firmwareVer
        // A null or empty firmware string yields 0.
        if (TextUtils.isEmpty(firmwareVer)) {
            return 0
        }
        // The MCU version is the third dot-separated part of the firmware version
        val fwVer = firmwareVer.split("\\.".toRegex()).toTypedArray()
        var mcuVer = 0
        if (fwVer.size > 2) {
            // Example: "1.2.34" yields 34; two or fewer parts leave 0, and a non-numeric third
            // part makes toInt throw NumberFormatException.
            mcuVer = fwVer[2].toInt(10)
        }
        return mcuVer
    }

    fun getLedPatternStatus(): Int {
        return ledPatternStatus
    }

    fun setLedPatternStatus(ledPatternStatus: Int) {
        this.ledPatternStatus = ledPatternStatus
    }

    fun getWaveform(): Int {
        return waveform
    }

    fun setWaveform(waveform: Int) {
        this.waveform = waveform
    }

    fun getHighPitch(): Int {
        return highPitch
    }

    fun setHighPitch(highPitch: Int) {
        this.highPitch = highPitch
    }

    fun getAlto(): Int {
        return alto
    }

    fun setAlto(alto: Int) {
        this.alto = alto
    }

    fun getBass(): Int {
        return bass
    }

    fun setBass(bass: Int) {
        this.bass = bass
    }

}
