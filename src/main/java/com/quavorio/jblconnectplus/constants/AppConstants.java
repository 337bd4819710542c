package com.quavorio.jblconnectplus.constants;

/** Preference keys, intent extras and app-wide flags of the connect-plus part. */
public class AppConstants {
    /** Set once a speaker has been shown as the main device. */
    public static final String PREF_LAST_MAIN_DEVICE = "PREF_LAST_MAIN_DEVICE";
    // developer options
    public static final String OTA_AUTO_CHECK = "ota_auto_check";
    public static final String OTA_SHOW_LOGS = "ota_show_logs";
    public static final String DATA_ANALYTICS = "data_analytics";
    public static final String PUSH_NOTIFICATION = "push_notification";
    public static final String USE_LOCAL_DFU = "use_local_dfu";
    public static final String OTA_SUCCESS_COUNT = "ota_success_count";
    public static final String OTA_FAIL_COUNT = "ota_fail_count";
    public static final String OTA_RECONNECT_COUNT = "ota_reconnect_count";
    public static final String ANALYTICS_DEBUG_KEY = "analytics_debug";
    public static final String analyticsDisplayKey = "analytics_display";
    public static final String TEST_FIRMWARE_KEY = "test_firmware";
    public static final String FIRMWARE_OVERRIDE_KEY = "firmware_override";
    // flags shown once
    public static final String KEY_FIRMWARE_UPDATE = "firmware_update_seen";
    public static final String OTA_INFO_SHOWN_KEY = "ota_info_shown";
    public static final String upgradeInfoKey = "upgrade_info_shown";
    public static final String LIGHT_SHOW_TUTORIAL_KEY = "light_show_tutorial_shown";
    public static final String CAMERA_TUTORIAL_SHOWN = "camera_tutorial_shown";
    public static final String tutorialShownKey1f31 = "tutorial_shown_1f31";
    public static final String tutorialShownKey1f53 = "tutorial_shown_1f53";
    public static final String tutorialShownKey1f56 = "tutorial_shown_1f56";
    public static final String STARTUP_FLAG_KEY = "startup_flag";
    // session entries cleared at start-up
    public static final String SESSION_KEY = "session";
    public static final String SESSION_STATE_KEY = "session_state";
    public static final String SESSION_FLAG_KEY = "session_flag";
    public static final String SESSION_DATA_KEY = "session_data";
    // dashboard start after a connect
    public static final String KEY_BIND_RESULT = "bind_result";
    public static final String BIND_SUCCESS = "bind_success";
    public static final String UNKNOWN_PRODUCT_NAME = "Unknown";
    public static final String UNKNOWN_FIRMWARE_VERSION = "0.0.0";
    /** How long the speaker list waits for device data before a speaker can be opened (ms). */
    public static final long DATA_CHECK_DELAY = 3000;

    public static boolean lightShowSwipeEnabled = true;
    public static boolean DEVELOP_VISIBLE;
    public static long sessionStartTime;
    public static boolean needsReconnectCheck;
    public static boolean isReconnectPending;
    public static boolean isConnectionCheckTimerStarted;
}
