/*
 * Defines a fixed table of analytics entries, each pairing a string id with a cloud field name and
 * a base child count, and offers three lookups keyed by that id. Single-digit ids are top-level
 * groups. Two-digit ids from 11 to 92 are entries within those groups, with the tens digit
 * matching the group id. The "01" to "04" and 101 to 116 ids are further keys. getFeatureId
 * resolves an id to its entry, getChildCount gives how many children a top-level group has on a
 * given device by checking DeviceUtils feature flags, and getCloudName turns an id into its field
 * name. No state is kept, so the lookups can be called in any order.
 */
package com.quavorio.sdk.protocol4.cmd.analytics

import android.util.Log
import com.quavorio.sdk.utils.DeviceUtils

/**
 * featureId is matched by exact string equality in every lookup, so it must stay unique and keep
 * its exact form. childCount is non-zero only on the nine top-level entries and is the unadjusted
 * value getChildCount starts from.
 */
enum class DeviceAnalyticsFeature4 (
    val featureId: String,
    val cloudName: String,
    val childCount: Int
) {
    //Level 1 analytics featurres
    AuraCastUsage("1", "auracast_usage",4),
    EQUsage("2", "eq_usage",5),
    PlaybackUsage("3", "playback_usage",2),
    PowerCableInsertDuration("4", "power_cable_insert_duration",1),
    ButtonUsage("5", "button_usage",3),
    VolumeUsage("6", "volume_usage",2),
    DevicePlayAnalytics("7", "device_play_analytics",1),
    BatteryInfo("8", "battery_info",3),
    LightShowDuration("9", "light_show_duration",1),

    //Leve 2 AuraCast
    TimesOfAuraCastUsed("11", "auracast_times",0),
    DurationOfPlayAsPartyReceiver("12", "auracast_receiver_duration",0),
    DurationOfAuraCastStereoUsed("13", "auracast_stereo_duration",0),
    DurationOfAuraCastPartyUsed("14", "auracast_party_duration",0),

    //Leve 2 EQ
    DurationOfPresetEQ("21", "eq_preset_duration",0),
    DurationOfCustomEQ("22", "eq_custom_duration",0),
    DurationOfPlaytimeBoost("23", "eq_playtimeboost_duration",0),
    DurationOfBassBoostLevel1("24", "eq_bassboost_1_duration",0),
    DurationOfBassBoostLevel2("25", "eq_bassboost_2_duration",0),

    //Leve 2 Music playback
    DurationOfMusicPlayback("31", "playback_duration",0),
    DurationOfPlaybackWithPowerPlugIn("32","playback_ac_duration",0),
    PlaybackBatteryDuration("33", "playback_battery_duration",0),

    //Leve 2 Power cable
    DurationOfPowerCableInsertDuration("41", "power_cable_insert_duration",0),

    //Leve 2 Button usage
    TimesOfDutPowerOn("51", "btn_power_on_times",0),
    DurationOfPowerOn("52", "btn_power_on_duration",0),
    TimesOfPlayPausePressed("53", "btn_play_pause_times",0),
    TimesOfPreset1Pressed("54", "btn_preset1_times",0),
    TimesOfPreset2Pressed("55", "btn_preset2_times",0),
    TimesOfPreset3Pressed("56", "btn_preset3_times",0),
    TimesOfPreset4Pressed("57", "btn_preset4_times",0),
    TimesOfPreset5Pressed("58", "btn_preset5_times",0),
    TimesOfPreset6Pressed("59", "btn_preset6_times",0),

    //Leve 2 Volume usage
    TimesThatUserAdjustVolumeThroughPhysicalButtons("61", "volume_change_by_button_times",0),
    TimesThatUserAdjustVolumeThroughPhysicalAVRCP("62", "volume_change_by_avrcp_times",0),

    //Leve 2 Device analytics
    ChargingStatus("71", "charging_status",0),
    VolumeLevel("72", "volume_level",0),
    AuraCastStatus("73", "auracast_status",0),
    AudioStatus("74", "audio_status",0),
    EQCategoryId("75", "eq_category_id",0),
    PlayDuration("76", "play_duration",0),

    //Leve 2 battery
    BatteryPackModel("81", "battery_1_pack_model",0),
    BatteryCellConnection("82", "battery_1_cell_connection",0),
    BatterySN("83", "battery_1_sn",0),

    //Level 2 light show duration
    LightShowID("91", "pattern_id",0),
    LightShowDurationInMinutes("92", "using_duration",0),

    /**
     * These ids carry a leading zero, so "01" never matches AuraCastUsage's "1" in any lookup.
     * getChildCount returns 0 for them and getCloudName returns an empty string, since neither
     * lists them.
     */
    General("01", "general",0),
    Portable("02", "portable",0),
    PartitionKey("03", "partition_key",0),
    AnalyticsKey("04", "analytics_payload",0),

    //User Property for General
    DeviceProductId("101", "device_product_id",0),
    DeviceColorId("102", "device_color_id",0),
    DeviceModelName("103", "device_model_name",0),
    DeviceMacAddress("104", "device_mac_address",0),
    DeviceMacHashAddress("105", "device_mac_hash_address",0),
    DeviceSerialNumber("106", "device_serial_number",0),
    DeviceUUID("107", "device_uuid",0),
    DeviceFirmwareVersion("108", "device_firmware_version",0),
    MobilePlatform("109", "mobile_platform",0),
    MobileOsVersion("110", "mobile_os_version",0),
    MobileBrand("111", "mobile_brand",0),
    MobileModel("112", "mobile_model",0),
    AppName("113", "app_name",0),
    AppVersion("114", "app_version",0),
    DeviceCategory("115", "product_category",0),
    AppPseduoId("116", "app_pseduo_id",0);

    companion object {
        /**
         * Scans values() in declaration order and returns the first entry whose featureId equals
         * the argument, or null when none does. For example "22" gives DurationOfCustomEQ while
         * "022" gives null. Each call copies the values array and scans it linearly.
         */
        fun getFeatureId(featureId:String):DeviceAnalyticsFeature4? {
            for (value in values()) {
                if(value.featureId == featureId) return value
            }
            return null
        }

        /**
         * Returns the child count for a top-level group id, adjusted for the device named by
         * devicePid. Every other id, level-2 ones included, gives 0. devicePid is used only for
         * the two feature checks below.
         */
        fun getChildCount(devicePid:String, id:String):Int {
            return when (id) {
                AuraCastUsage.featureId -> AuraCastUsage.childCount
                // Without BASS_BOOST_SUPPORT the EQ group shrinks from 5 to 3 children, so "2"
                // yields 5 on a device with the flag and 3 without it.
                EQUsage.featureId -> if(DeviceUtils.isSupportedFeature(devicePid, "BASS_BOOST_SUPPORT")) EQUsage.childCount else EQUsage.childCount-2
                PlaybackUsage.featureId -> PlaybackUsage.childCount
                PowerCableInsertDuration.featureId -> PowerCableInsertDuration.childCount
                // The button group grows instead: RADIO_SUPPORT turns the base 3 into 5, otherwise
                // 3 is returned unchanged.
                ButtonUsage.featureId -> if(DeviceUtils.isSupportedFeature(devicePid, "RADIO_SUPPORT")) ButtonUsage.childCount+2 else ButtonUsage.childCount
                VolumeUsage.featureId -> VolumeUsage.childCount
                DevicePlayAnalytics.featureId -> DevicePlayAnalytics.childCount
                BatteryInfo.featureId -> BatteryInfo.childCount
                LightShowDuration.featureId -> LightShowDuration.childCount
                else -> 0
            }
        }

        /**
         * Maps a top-level or group-entry id to its cloud name through an explicit branch per id
         * rather than reading the enum table. A new entry therefore needs a branch here as well.
         * Ids without a branch, such as the "01" to "04" keys and the 101 to 116 user properties,
         * return an empty string, never null.
         */
        fun getCloudName(id:String):String {
            // Every call logs the incoming id at debug level under the PROTOCOL_4 tag, including
            // ids that fall through to the empty result.
            Log.d("PROTOCOL_4","analytics id $id")
            return when (id) {
                AuraCastUsage.featureId -> AuraCastUsage.cloudName
                EQUsage.featureId -> EQUsage.cloudName
                PlaybackUsage.featureId -> PlaybackUsage.cloudName
                PowerCableInsertDuration.featureId -> PowerCableInsertDuration.cloudName
                ButtonUsage.featureId -> ButtonUsage.cloudName
                VolumeUsage.featureId -> VolumeUsage.cloudName
                DevicePlayAnalytics.featureId -> DevicePlayAnalytics.cloudName
                BatteryInfo.featureId -> BatteryInfo.cloudName
                LightShowDuration.featureId -> LightShowDuration.cloudName

                TimesOfAuraCastUsed.featureId -> TimesOfAuraCastUsed.cloudName
                DurationOfPlayAsPartyReceiver.featureId -> DurationOfPlayAsPartyReceiver.cloudName
                DurationOfAuraCastStereoUsed.featureId -> DurationOfAuraCastStereoUsed.cloudName
                DurationOfAuraCastPartyUsed.featureId -> DurationOfAuraCastPartyUsed.cloudName

                DurationOfPresetEQ.featureId  -> DurationOfPresetEQ.cloudName
                DurationOfCustomEQ.featureId  -> DurationOfCustomEQ.cloudName
                DurationOfPlaytimeBoost.featureId  -> DurationOfPlaytimeBoost.cloudName
                DurationOfBassBoostLevel1.featureId  -> DurationOfBassBoostLevel1.cloudName
                DurationOfBassBoostLevel2.featureId  -> DurationOfBassBoostLevel2.cloudName

                DurationOfMusicPlayback.featureId  -> DurationOfMusicPlayback.cloudName
                DurationOfPlaybackWithPowerPlugIn.featureId  -> DurationOfPlaybackWithPowerPlugIn.cloudName
                // Ids "4" and "41" both resolve to "power_cable_insert_duration", so a returned
                // name alone does not tell the group from its entry.
                DurationOfPowerCableInsertDuration.featureId  -> DurationOfPowerCableInsertDuration.cloudName
                TimesOfDutPowerOn.featureId  -> TimesOfDutPowerOn.cloudName

                DurationOfPowerOn.featureId  -> DurationOfPowerOn.cloudName
                TimesOfPlayPausePressed.featureId  -> TimesOfPlayPausePressed.cloudName
                TimesOfPreset1Pressed.featureId  -> TimesOfPreset1Pressed.cloudName
                TimesOfPreset2Pressed.featureId  -> TimesOfPreset2Pressed.cloudName
                TimesOfPreset3Pressed.featureId  -> TimesOfPreset3Pressed.cloudName
                TimesOfPreset4Pressed.featureId  -> TimesOfPreset4Pressed.cloudName
                TimesOfPreset5Pressed.featureId  -> TimesOfPreset5Pressed.cloudName
                TimesOfPreset6Pressed.featureId  -> TimesOfPreset6Pressed.cloudName

                TimesThatUserAdjustVolumeThroughPhysicalButtons.featureId  -> TimesThatUserAdjustVolumeThroughPhysicalButtons.cloudName
                TimesThatUserAdjustVolumeThroughPhysicalAVRCP.featureId  -> TimesThatUserAdjustVolumeThroughPhysicalAVRCP.cloudName

                ChargingStatus.featureId  -> ChargingStatus.cloudName
                VolumeLevel.featureId  -> VolumeLevel.cloudName
                AuraCastStatus.featureId  -> AuraCastStatus.cloudName
                AudioStatus.featureId  -> AudioStatus.cloudName
                EQCategoryId.featureId  -> EQCategoryId.cloudName
                PlayDuration.featureId  -> PlayDuration.cloudName

                BatteryPackModel.featureId  -> BatteryPackModel.cloudName
                BatteryCellConnection.featureId  -> BatteryCellConnection.cloudName
                BatterySN.featureId  -> BatterySN.cloudName
                LightShowID.featureId  -> LightShowID.cloudName
                LightShowDurationInMinutes.featureId  -> LightShowDurationInMinutes.cloudName

                else -> ""
            }
        }
    }
}
