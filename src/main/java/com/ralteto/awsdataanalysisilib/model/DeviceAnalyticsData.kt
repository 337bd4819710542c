/*
 * Carries one record of device usage values: flags, event counts, and durations split into TWS,
 * SingleL and SingleR variants, plus a list of extra string parameters.
 */
package com.ralteto.awsdataanalysisilib.model

/**
 * As a data class, its generated equals and hashCode cover every constructor field, so two records
 * match only when all counters and the custom list agree element by element.
 */
data class DeviceAnalyticsData(
        val isTWS: Int,
        val roleSwitchEnabled: Int,
        val state: Int,
        val voiceAssistant: Int,
        val gATimes: Int,
        val aMATimes: Int,
        val xiaoweiTimes: Int,
        val playPauseTimes: Int,
        val prevNextTimes: Int,
        val vAActivityTimes: Int,
        val manualPairingTimes: Int,
        val aAActiveTimes: Int,
        val tTActiveTimes: Int,
        val aNCTimes: Int,
        val powerOnDurationTWS: Int,
        val powerOnDurationSingleL: Int,
        val powerOnDurationSingleR: Int,
        val playtimeDurationTWS: Int,
        val playtimeDurationSingleL: Int,
        val playtimeDurationSingleR: Int,
        val bTConnectionDurationTWS: Int,
        val bTConnectionDurationSingleL: Int,
        val bTConnectionDurationSingleR: Int,
        val voicecallDurationTWS: Int,
        val voicecallDurationSingleL: Int,
        val voicecallDurationSingleR: Int,
        val lowBattWarningTimesL : Int,
        val lowBattWarningTimesR : Int,
        val deviceAnalyticsCustomParams: List<String>
) {
}
