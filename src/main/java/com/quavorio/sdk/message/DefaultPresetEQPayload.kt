/*
 * Builds the byte payload for an EQ preset from the inherited band parameters. Reading rawBytes
 * runs genFirmwarePayload, which makes one biquad per band from its type, frequency, sample rate,
 * gain and Q. It then normalises each biquad by a0, scales it to fixed point, and packs every int
 * as four bytes, low byte first. Nothing is cached, so each read recomputes from the current
 * params.
 */
package com.quavorio.sdk.message

import java.util.ArrayList

open class DefaultPresetEQPayload : AdvancedPresetEQPayload() {
    /**
     * The getter builds its result from params on every read and never reads the backing field
     * that the setter writes.
     */
    override var rawBytes: ByteArray? = null
        get() {
            val content = genFirmwarePayload(params)
            // turn intArray to byteArray (little endian)
            val byteArray = ByteArray(content.size * 4)
            for (i in content.indices) {
                // Low byte first: 0x20000000 is written as 00 00 00 20, and toByte keeps only the
                // low eight bits of each shift.
                byteArray[i * 4] = content[i].toByte()
                byteArray[i * 4 + 1] = (content[i] shr 8).toByte()
                byteArray[i * 4 + 2] = (content[i] shr 16).toByte()
                byteArray[i * 4 + 3] = (content[i] shr 24).toByte()

            }

            return byteArray
        }
        set(value) {
            field = value
        }
    /**
     * EQ BIQUAD COEFFICIENTS
     *
     * [https://en.wikipedia.org/wiki/Digital_biquad_filter](https://en.wikipedia.org/wiki/Digital_biquad_filter)
     *  Y(i) = B(0) * X(i) + B(1) * X(i-1) + B(2) * X(i-2) - A(1) * Y(i-1) - A(2) * Y(i-2);
     *
     * Each band yields five values: b0, b1, b2, -a1, -a2, normalised by a0 and
     * stored as fixed point scaled by 2^29.
     */
    private fun genFirmwarePayload(paramList: ArrayList<Parameter>): IntArray {
        val firmwareQ31Values = IntArray(paramList.size * 5)
        for (i in paramList.indices) {
            val param = paramList[i]
            val fc = param.frequency.toDouble()
            val fs = param.sampleRate.toDouble()
            val dB = param.gain.toDouble()
            var q = param.qValue
            // Linear gain 10^(dB/20): -6 dB gives about 0.501, and 0 dB gives exactly 1.
            val G = Math.pow(10.0, dB * 0.05)
            val V0 = G
            // With fc 1000 and fs 48000 the angle is about 0.0654 rad, so K is about 15.3; K grows
            // as fc falls relative to fs.
            val K = 1 / Math.tan((Math.PI.toFloat() * fc / fs))
            val K2 = K * K
            val norm: Double

            val b0: Double
            val b1: Double
            val b2: Double
            val a0: Double
            val a1: Double
            val a2: Double
            when (param.type) {
                EQBandType.PEAKING_EQ -> {
                    // On a cut, Q is scaled by G, so q 1.0 at -6 dB becomes about 0.501; at 0 dB
                    // the b terms equal the a terms, giving a flat band.
                    if (G < 1) {
                        q = (q * G).toFloat()
                    }
                    val q2 = V0 * K / q
                    b0 = 1 + q2 + K2
                    b1 = 2 * (1 - K2)
                    b2 = 1 - q2 + K2
                    a0 = 1 + K / q + K2
                    a1 = 2 * (1 - K2)
                    a2 = K2 + (1 - K / q)
                }
                EQBandType.HIGH_SHELF_FILTER -> {
                    // boost is applied to the numerator, cut to the denominator
                    var iB0 = 1.0
                    var q_scale = 1.0
                    // At exactly 0 dB, G is 1 and the else branch runs with both scales at 1, so
                    // numerator equals denominator and the band is flat.
                    if (G > 1) {
                        iB0 *= G
                    } else {
                        q_scale = 1 / G
                        iB0 = 1.0
                    }
                    b0 = 1 + Math.sqrt(iB0) * K / q + iB0 * K2
                    b1 = (1 - iB0 * K2) * 2
                    b2 = 1 - Math.sqrt(iB0) * K / q + iB0 * K2
                    a0 = 1 + Math.sqrt(q_scale) * K / q + K2 * q_scale
                    a1 = 2 * (1 - K2 * q_scale)
                    a2 = K2 * q_scale + (1 - Math.sqrt(q_scale) * K / q)
                }
                EQBandType.LOW_SHELF_FILTER -> {
                    // boost is applied to the numerator, cut to the denominator
                    var iB0_ = 1.0
                    var qScale = 1.0
                    if (G > 1) {
                        iB0_ *= G
                    } else {
                        qScale = 1 / G
                        iB0_ = 1.0
                    }
                    b0 = Math.sqrt(iB0_) * K / q + iB0_ + K2
                    b1 = (iB0_ - K2) * 2
                    b2 = iB0_ - Math.sqrt(iB0_) * K / q + K2
                    a0 = qScale + Math.sqrt(qScale) * K / q + K2
                    a1 = 2 * (qScale - K2)
                    a2 = qScale - Math.sqrt(qScale) * K / q + K2
                }
                // Gain is not used here, and the denominator is the same one the low-pass uses.
                EQBandType.HIGH_PASS_FILTER -> {
                    b0 = K2
                    b1 = -2 * K2
                    b2 = K2
                    a0 = 1 + K / q + K2
                    a1 = 2 * (1 - K2)
                    a2 = 1 - K / q + K2
                }
                EQBandType.LOW_PASS_FILTER -> {
                    b0 = 1.0
                    b1 = 2.0
                    b2 = 1.0
                    a0 = 1 + K / q + K2
                    a1 = 2 * (1 - K2)
                    a2 = K2 + (1 - K / q)
                }
                else -> {
                    // Any other type gives a pass-through band that packs as 536870912, 0, 0, 0,
                    // 0.
                    b0 = 1.0
                    b1 = 0.0
                    b2 = 0.0
                    a0 = 1.0
                    a1 = 0.0
                    a2 = 0.0
                }
            }
            // Dividing by a0 makes the leading denominator term one, so only five values per band
            // are stored.
            norm = 1 / a0
            // Scaling by 2^29 maps 1.0 to 536870912, so magnitudes must stay below 4 to fit an
            // Int. Double.toInt truncates toward zero and clamps out-of-range values.
            firmwareQ31Values[i * 5] = (b0 * norm * 0x20000000 + 0.5).toInt()
            firmwareQ31Values[i * 5 + 1] = (b1 * norm * 0x20000000 + 0.5).toInt()
            firmwareQ31Values[i * 5 + 2] = (b2 * norm * 0x20000000 + 0.5).toInt()
            firmwareQ31Values[i * 5 + 3] = (-a1 * norm * 0x20000000 + 0.5).toInt()
            firmwareQ31Values[i * 5 + 4] = (-a2 * norm * 0x20000000 + 0.5).toInt()
        }
        return firmwareQ31Values
    }

    override fun toString(): String {
        return "AdvancedPresetEQPayload(params=$params)"
    }

    companion object

}
