/*
 * Holds fixed string identifiers and one function that maps a device's preferred connection
 * protocol to one of three short protocol strings. Values starting with "di_" are shaped as
 * dimension keys and those starting with "event_" as event names. A few values, such as
 * "join_party" or "rename", carry neither prefix. Every member is a const val, so its string is
 * copied into each calling class at compile time, and a changed value reaches only callers that
 * are recompiled. The Kotlin name and its string often differ in spelling, so a search for a key
 * should use the string.
 */
package com.quavorio.jbl.portable.constants

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceProtocol

/**
 * Members are reached through the object name without creating an instance, and no member holds
 * state.
 */
object JBLFireBaseConstant {

    // region fireBase Event

    const val DI_DEVICE_UID = "di_device_uid"

    const val DI_APP_LAUNCH_SEQUENCE_NUM = "di_app_launch_sequence_num"

    /**
     * The value is DI_DEVICE_UID's value with "_sha256" added, so the two are separate keys and
     * neither string stands for the other.
     */
    const val DI_DEVICE_SHA256 = "di_device_uid_sha256"

    const val DI_CURRENT_SPEAKER_NAME = "di_current_speaker_name"

    const val EVENT_NEARBY_STATUS = "event_nearby_status"

    const val DI_MODEL_NAME = "di_model_name"

    const val EVENT_DEVICE_CONNECT_FAIL = "event_device_connect_fail"

    const val DI_FIRMWARE_VERSION = "di_firmware_version"

    const val DI_CONNECTION_DURATION = "di_connection_duration"

    const val EVENT_DEVICE_CONNECT_SUCCESS = "event_device_connect_success"

    const val DI_AUDIO_IN = "di_audio_in"

    const val DI_DEVICE_MAC = "di_device_mac"

    const val EVENT_DEVICE_ANALYTICS = "event_device_analytics"

    const val EVENT_OTA_STARTED = "event_ota_started"

    const val DI_TARGET_FIRMWARE_VERSION = "di_target_firmware_version"

    const val DI_DEVICE_COLOR = "di_device_color"

    const val EVENT_PRO_DEVICE_DETECTED = "event_pro_device_detected"

    const val DI_NEARBY_DEVICE_COUNT = "di_nearby_device_count"

    /**
     * The seven vendor-code strings drop the "device" part of the name, running from
     * "di_vendor_code_1" to "di_vendor_code_7".
     */
    const val DI_DEVICE_VENDOR_CODE_1 = "di_vendor_code_1"

    const val DI_DEVICE_VENDOR_CODE_2 = "di_vendor_code_2"

    const val DI_DEVICE_VENDOR_CODE_3 = "di_vendor_code_3"

    const val DI_DEVICE_VENDOR_CODE_4 = "di_vendor_code_4"

    const val DI_DEVICE_VENDOR_CODE_5 = "di_vendor_code_5"

    const val DI_DEVICE_VENDOR_CODE_6 = "di_vendor_code_6"

    const val DI_DEVICE_VENDOR_CODE_7 = "di_vendor_code_7"

    const val DI_LANGUAGE = "di_language"

    const val DI_TWS_STATUS = "di_tws_status"

    const val DI_BASE_EQ_STATUS = "di_base_eq_status"

    const val DI_SOURCE_FIRMWARE_VERSION = "di_source_firmware_version"

    const val DI_OTA_RESULT = "di_ota_result"

    const val DI_OTA_DURATION = "di_ota_duration"

    const val DI_PARTY_BOOST_STATUS = "di_party_boost_status"

    /**
     * Light keys 1 to 10 shorten "device" to "dev" in the string; for example, DI_DEVICE_LIGHT_3
     * holds "di_dev_light_3".
     */
    const val DI_DEVICE_LIGHT_1 = "di_dev_light_1"

    const val DI_DEVICE_LIGHT_2 = "di_dev_light_2"

    const val DI_DEVICE_LIGHT_3 = "di_dev_light_3"

    const val DI_DEVICE_LIGHT_4 = "di_dev_light_4"

    const val DI_DEVICE_LIGHT_5 = "di_dev_light_5"

    const val DI_DEVICE_LIGHT_6 = "di_dev_light_6"

    const val DI_DEVICE_LIGHT_7 = "di_dev_light_7"

    const val DI_DEVICE_LIGHT_8 = "di_dev_light_8"

    const val DI_DEVICE_LIGHT_9 = "di_dev_light_9"

    const val DI_DEVICE_LIGHT_10 = "di_dev_light_10"

    const val DI_BRIGHTNESS_LEVEL = "di_brightness_level"

    const val DI_COLOR_MODE = "di_color_mode"

    /**
     * Red, green and blue each get their own key rather than one combined color string.
     */
    const val DI_COLOR_RED = "di_color_red"

    const val DI_COLOR_GREEN = "di_color_green"

    const val DI_COLOR_BLUE = "di_color_blue"

    const val EVENT_SETTING_LIGHT_SHOW = "event_setting_light_show"

    const val DI_LIGHT_SHOW_THEME_NAME = "di_light_show_theme_name"

    /**
     * These three lowercase values are the only results getProtocolDimensionString can return.
     */
    const val PROTOCOL_SPP = "spp"

    const val PROTOCOL_BLE = "ble"

    const val PROTOCOL_BREDR = "bredr"

    const val DI_CONNECT_PROTOCOL = "di_connect_protocol"

    /**
     * The values from here to HIDE_NEARBY_DEVICE_LIST, and those of JOIN_PARTY and QUIT_PARTY,
     * carry neither the "di_" nor the "event_" prefix, so a filter on those prefixes misses them.
     */
    const val SHOW_PARTY_DEVICE_MORE = "show_party_device_more"

    const val SHOW_PARTY_DEVICE_INFO = "show_party_device_info"

    const val HIDE_PARTY_DEVICE_INFO = "hide_party_device_info"

    const val ENTER_PARTY_PAGE = "enter_party_page"

    const val SHOW_NEARBY_DEVICE_LIST = "show_nearby_device_list"

    const val HIDE_NEARBY_DEVICE_LIST = "hide_nearby_device_list"

    const val JOIN_PARTY = "join_party"

    const val DI_HFP_STATUS = "di_hfp_status"

    const val DI_FEEDBACK_TONE_STATUS = "di_feedback_tone_status"

    const val DI_MFB_STATUS = "di_mfb_status"

    const val DI_BALANCE_TYPE = "di_balance_type"

    const val QUIT_PARTY = "quit_party"

    const val DI_AURACAST_STATUS = "di_auracast_status"

    const val DI_PLAYING_GROUP = "di_playing_group"

    const val DI_CURRENT_PLAY_COUNT = "di_current_play_count"

    const val DI_IS_RESUME_OTA = "di_is_resume_ota"

    const val DI_SCREEN_DISPLAY_TYPE = "di_screen_display_type"

    const val EVENT_SETTING_DEVICE_DASHBOARD = "event_setting_device_dashboard"

    /**
     * Counter and duration strings use the short "di_dev_" and "di_dev_dur_" prefixes even where
     * the Kotlin name spells out DEVICE_DURATION. For example, DI_DEVICE_DURATION_PARTY_ON holds
     * "di_dev_dur_party_on".
     */
    const val DI_DEVICE_POWER_ON_COUNT = "di_dev_power_on_count"

    const val DI_DEVICE_DURATION_POWER_ON_OFF = "di_dev_duration_power_on_off"

    const val DI_DEVICE_DURATION_ALLLIGHT_OFF = "di_dev_dur_alllight_off"

    const val DI_DEVICE_DURATION_ALLLIGHT_ON = "di_dev_dur_alllight_on"

    const val DI_DEVICE_DURATION_BODYLIGHT_ON = "di_dev_dur_bodylight_on"

    const val DI_DEVICE_DURATION_PROJECTIONLIGHT_ON = "di_dev_dur_projectionlight_on"

    const val DI_DEVICE_DURATION_PARTY_ON = "di_dev_dur_party_on"

    const val DI_DEVICE_DURATION_STEREO_ON = "di_dev_dur_stereo_on"

    const val DI_DEVICE_PLAY_TIME_IN_POWER = "di_dev_play_time_in_power"

    const val DI_DEVICE_PLAY_TIME_IN_BATTERY = "di_dev_play_time_in_battery"

    const val DI_DEVICE_PLAY_TIME_IN_AUX = "di_dev_play_time_in_aux"

    const val DI_DEVICE_CHARGING_TIME = "di_dev_charging_time"

    const val DI_DEVICE_PD_CHARGING_TIME = "di_dev_pd_charging_time"

    const val DI_DEVICE_CRITICAL_TEMPERATURE = "di_dev_critical_temperature"

    const val EVENT_SETTING_MFB = "event_setting_mfb"

    const val EVENT_SETTING_FEEDBACK_TONE = "event_setting_feedback_tone"

    const val EVENT_SETTING_VENDOR_CODE = "event_setting_vendor_code"

    const val DI_DEVICE_POWER_BANK = "di_dev_power_bank"

    const val DI_LIGHT_PROJECT_STATUS = "di_light_project_status"

    const val EVENT_ACTION = "event_action"

    const val DI_CHARGING_STATUS = "di_charging_status"

    const val DI_DEVICE_USB_WATER_PROOF_TRIGGERED = "di_dev_usb_water_proof_triggered"

    const val DI_DEVICE_SPEAKER_PHONE = "di_dev_speaker_phone"

    /**
     * Light themes come in pairs, a _PLAYING key and a _PLAYINGWITHMUSIC key. The string of the
     * second always ends in "_playingmusic", not "_playingwithmusic", as in
     * "di_dev_dur_focus_playingmusic".
     */
    const val DI_DEVICE_DURATION_FOCUS_PLAYING = "di_dev_dur_focus_playing"

    const val DI_DEVICE_DURATION_FOCUS_PLAYINGWITHMUSIC = "di_dev_dur_focus_playingmusic"

    const val DI_DEVICE_DURATION_NORTHNIGHT_PLAYING = "di_dev_dur_northnight_playing"

    const val DI_DEVICE_DURATION_NORTHNIGHT_PLAYINGWITHMUSIC = "di_dev_dur_northnight_playingmusic"

    const val DI_DEVICE_DURATION_UNIVERSE_PLAYING = "di_dev_dur_universe_playing"

    const val DI_DEVICE_DURATION_UNIVERSE_PLAYINGWITHMUSIC = "di_dev_dur_universe_playingmusic"

    const val DI_DEVICE_DURATION_FRUITGIN_PLAYING = "di_dev_dur_fruitgin_playing"

    const val DI_DEVICE_DURATION_FRUITGIN_PLAYINGWITHMUSIC = "di_dev_dur_fruitgin_playingmusic"

    const val DI_DEVICE_DURATION_GEOMETRY_PLAYING = "di_dev_dur_geometry_playing"

    const val DI_DEVICE_DURATION_GEOMETRY_PLAYINGWITHMUSIC = "di_dev_dur_geometry_playingmusic"

    const val DI_DEVICE_DURATION_RAINBOW_PLAYING = "di_dev_dur_rainbow_playing"

    const val DI_DEVICE_DURATION_RAINBOW_PLAYINGWITHMUSIC = "di_dev_dur_rainbow_playingmusic"

    const val DI_DEVICE_DURATION_EQUALIZER_PLAYING = "di_dev_dur_equalizer_playing"

    const val DI_DEVICE_DURATION_EQUALIZER_PLAYINGWITHMUSIC = "di_dev_dur_equalizer_playingmusic"

    const val DI_DEVICE_DURATION_MOJITO_PLAYING = "di_dev_dur_mojito_playing"

    const val DI_DEVICE_DURATION_MOJITO_PLAYINGWITHMUSIC = "di_dev_dur_mojito_playingmusic"

    const val DI_DEVICE_DURATION_TAKILASUNRISE_PLAYING = "di_dev_dur_takilasunrise_playing"

    const val DI_DEVICE_DURATION_TAKILASUNRISE_PLAYINGWITHMUSIC =
        "di_dev_dur_takilasunrise_playingmusic"

    const val DI_DEVICE_DURATION_CHERRYMARGARITA_PLAYING = "di_dev_dur_cherrymargarita_playing"

    const val DI_DEVICE_DURATION_CHERRYMARGARITA_PLAYINGWITHMUSIC =
        "di_dev_dur_cherrymargarita_playingmusic"

    const val DI_DEVICE_DURATION_LAVE_PLAYING = "di_dev_dur_lave_playing"

    const val DI_DEVICE_DURATION_LAVA_PLAYINGWITHMUSIC = "di_dev_dur_lava_playingmusic"

    const val DI_DEVICE_DURATION_CLOUD_PLAYING = "di_dev_dur_cloud_playing"

    const val DI_DEVICE_DURATION_CLOUD_PLAYINGWITHMUSIC = "di_dev_dur_cloud_playingmusic"

    const val DI_DEVICE_DURATION_RAIN_PLAYING = "di_dev_dur_rain_playing"

    const val DI_DEVICE_DURATION_RAIN_PLAYINGWITHMUSIC = "di_dev_dur_rain_playingmusic"

    const val DI_DEVICE_DURATION_SNOW_PLAYING = "di_dev_dur_snow_playing"

    const val DI_DEVICE_DURATION_SNOW_PLAYINGWITHMUSIC = "di_dev_dur_snow_playingmusic"

    const val DI_DEVICE_DURATION_SKY_PLAYING = "di_dev_dur_sky_playing"

    const val DI_DEVICE_DURATION_SKY_PLAYINGWITHMUSIC = "di_dev_dur_sky_playingmusic"

    const val DI_DEVICE_DURATION_STORM_PLAYING = "di_dev_dur_storm_playing"

    const val DI_DEVICE_DURATION_STORM_PLAYINGWITHMUSIC = "di_dev_dur_storm_playingmusic"

    const val DI_DEVICE_DURATION_THUNDER_PLAYING = "di_dev_dur_thunder_playing"

    const val DI_DEVICE_DURATION_THUNDER_PLAYINGWITHMUSIC = "di_dev_dur_thunder_playingmusic"

    const val DI_DEVICE_DURATION_SPIN_PLAYING = "di_dev_dur_spin_playing"

    const val DI_DEVICE_DURATION_SPIN_PLAYINGWITHMUSIC = "di_dev_dur_spin_playingmusic"

    const val DI_DEVICE_DURATION_SEAWAVE_PLAYING = "di_dev_dur_seawave_playing"

    const val DI_DEVICE_DURATION_SEAWAVE_PLAYINGWITHMUSIC = "di_dev_dur_seawave_playingmusic"

    const val DI_DEVICE_DURATION_DYNAMICWAVE_PLAYING = "di_dev_dur_dynamicwave_playing"

    const val DI_DEVICE_DURATION_DYNAMICWAVE_PLAYINGWITHMUSIC = "di_dev_dur_dynamicwave_playingmusic"

    const val DI_DEVICE_DURATION_STROBE_PLAYING = "di_dev_dur_strobe_playing"

    const val DI_DEVICE_DURATION_STROBE_PLAYINGWITHMUSIC = "di_dev_dur_strobe_playingmusic"

    const val DI_DEVICE_DURATION_CAMPFIRE_PLAYING = "di_dev_dur_campfire_playing"

    const val DI_DEVICE_DURATION_CAMPFIRE_PLAYINGWITHMUSIC = "di_dev_dur_campfire_playingmusic"

    /**
     * Canvas theme strings shorten "canvas" to "can_". The MASHMALLOW pair shortens further to
     * "mash", giving "di_dev_dur_can_mash_playing".
     */
    const val DI_DEVICE_DURATION_CANVAS_LULLABY_PLAYING = "di_dev_dur_can_lullaby_playing"

    const val DI_DEVICE_DURATION_CANVAS_LULLABY_PLAYINGWITHMUSIC =
        "di_dev_dur_can_lullaby_playingmusic"

    const val DI_DEVICE_DURATION_CANVAS_NEBULA_PLAYING = "di_dev_dur_can_nebula_playing"

    const val DI_DEVICE_DURATION_CANVAS_NEBULA_PLAYINGWITHMUSIC =
        "di_dev_dur_can_nebula_playingmusic"

    const val DI_DEVICE_DURATION_CANVAS_MASHMALLOW_PLAYING = "di_dev_dur_can_mash_playing"

    const val DI_DEVICE_DURATION_CANVAS_MASHMALLOW_PLAYINGWITHMUSIC =
        "di_dev_dur_can_mash_playingmusic"

    const val DI_DEVICE_DURATION_CANVAS_POETRY_PLAYING = "di_dev_dur_can_poetry_playing"

    const val DI_DEVICE_DURATION_CANVAS_POETRY_PLAYINGWITHMUSIC =
        "di_dev_dur_can_poetry_playingmusic"

    const val DI_DEVICE_DURATION_CANVAS_MEADOW_PLAYING = "di_dev_dur_can_meadow_playing"

    const val DI_DEVICE_DURATION_CANVAS_MEADOW_PLAYINGWITHMUSIC =
        "di_dev_dur_can_meadow_playingmusic"

    const val DI_EQ_TYPE = "di_eq_type"

    const val DI_EQ_LOW = "di_eq_low"

    const val DI_EQ_MID = "di_eq_mid"

    const val DI_EQ_HIGH = "di_eq_high"

    const val DI_EQ_BASS = "di_eq_bass"

    const val DI_EQ_TREBLE = "di_eq_treble"

    const val EVENT_SETTING_EQ = "event_setting_eq"

    const val DI_EQ_CATEGORY_ID = "di_eq_category_id"

    const val DI_DEVICE_SMART_CONTROL_TRIGGERED = "di_dev_smart_control_triggered"

    const val EVENT_OTA_RESULT = "event_ota_result"

    const val DI_DEVICE_PLAY_PAUSE = "di_dev_play_pause"

    const val EVENT_SETTING_BASE_EQ = "event_setting_base_eq"

    const val EVENT_SETTING_LIGHT_SPEED = "event_setting_light_speed"

    const val DI_LIGHT_SPEED_TYPE = "di_light_speed_type"

    const val DI_PLAY_DURATION = "di_play_duration"

    const val DI_DEVICE_ADJUST_VOLUME_BY_BUTTON = "di_dev_adjust_volume_by_button"

    const val DI_DEVICE_ADJUST_VOLUME_BY_AVRCP = "di_dev_adjust_volume_by_avrcp"

    const val DI_VOLUME_LEVEL = "di_volume_level"

    const val DI_DEVICE_POPULAR_VOLUME_USAGE = "di_dev_popular_volume_usage"

    const val DI_DEVICE_POPULAR_VOLUME_LEVEL = "di_dev_popular_volume_level"

    const val DI_RECORDED_PLAY_TIMES = "di_recorded_play_times"

    const val DI_RATING = "di_rating"

    /**
     * The string is just "rename", with no prefix.
     */
    const val DEVICE_RENAME = "rename"

    const val DI_DEVICE_PLAY_TIME = "di_dev_play_time"

    /**
     * The string ends in "_brightness", which the Kotlin name leaves out.
     */
    const val EVENT_SETTING_SCREEN_DISPLAY = "event_setting_screen_display_brightness"

    const val DI_LIGHT_STATUS = "di_light_status"

    /**
     * The string is "di_play_arr"; the LIST suffix exists only in the Kotlin name.
     */
    const val DI_PLAY_ARR_LIST = "di_play_arr"

    const val DI_DEVICE_EQ_MODE = "di_dev_eq_mode"

    /**
     * These two strings spell "duration" in full, unlike the "dur" form used by the theme keys.
     */
    const val DI_DEVICE_JBL_CONNECT = "di_dev_jbl_connect"

    const val DI_DEVICE_DURATION_JBL_CONNECT = "di_dev_duration_jbl_connect"

    /**
     * The string stops at "di_dev_lightprotection_actived"; SINCE_BOOTUP appears only in the
     * Kotlin name.
     */
    const val DI_DEVICE_LIGHTPROTECTION_ACTIVED_SINCE_BOOTUP = "di_dev_lightprotection_actived"

    const val DI_DEV_PLAY_DURATION_SEC = "di_dev_play_duration_sec"

    const val EVENT_OTA_RECONNECTED = "event_ota_reconnected"

    /**
     * These two values carry no prefix either.
     */
    const val PARTY_BOOST_PARTY = "partyboost_party"

    const val AURACAST_PARTY = "auracast_party"

    /**
     * DI_PARTY_BOOST_STATUS holds "di_party_boost_status" and this constant holds
     * "di_partyboost_status". They differ by one underscore, so they are two separate keys.
     */
    const val DI_PARTYBOOST_STATUS = "di_partyboost_status"

    const val DI_DEVICE_TURN_ON_PROJECTOR = "di_dev_turn_on_projector"

    const val DI_ACTION_ITEM = "di_action_item"

    const val DI_ACTION_TYPE = "di_action_type"

    const val DI_DEVICE_JBL_CONNECT_PRIMARY_DEVICE = "di_dev_jbl_connect_primary_device"

    const val EVENT_DEV_PLAY_DATA = "event_dev_play_data"

    const val DI_ACTION_EQ_TYPE = "di_action_eq_type"
    // endregion

    fun getProtocolDimensionString(device: HmDevice): String {
        // Compares the device's preferredProtocol with three DeviceProtocol constants and returns
        // a matching lowercase string: SPP gives "spp", BLE gives "ble" and GATT BR/EDR gives
        // "bredr". Any other value falls to the else branch and also gives "ble". The result is
        // therefore never empty, but a "ble" result does not show that the protocol matched
        // PROTOCOL_BLE.
        return when (device.preferredProtocol) {
            DeviceProtocol.PROTOCOL_SPP -> {
                PROTOCOL_SPP
            }

            DeviceProtocol.PROTOCOL_BLE -> {
                PROTOCOL_BLE
            }

            // GATT over BR/EDR is reported under the shorter "bredr" rather than a string of its
            // own for GATT.
            DeviceProtocol.PROTOCOL_GATT_BR_EDR-> {
                PROTOCOL_BREDR
            }

            else -> {
                PROTOCOL_BLE
            }
        }
    }


}
