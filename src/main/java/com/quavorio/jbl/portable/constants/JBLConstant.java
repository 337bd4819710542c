/*
 * Holds shared string and int values: key strings, product ID strings, device name strings,
 * animation codes, font file names and a few limits. The String and int fields are compile-time
 * constants, so their values are inlined into callers and a change takes effect only where those
 * callers are recompiled. The boxed Long and the array are read at run time instead. Several
 * values repeat under two field names, so a check against either name matches the same input.
 */
package com.quavorio.jbl.portable.constants;

public class JBLConstant {

  public static final String KEY_DEVICE_HOLDER = "KEY_DEVICE_HOLDER";

  public static final String KEY_WHOLE_DEVICE_HOLDER = "KEY_WHOLE_DEVICE_HOLDER";

  public static final String KEY_DEVICE_LONG_TAP = "KEY_DEVICE_LONG_TAP";

  public static final String KEY_IS_REMOVE_CLOSE_ICON = "KEY_IS_REMOVE_CLOSE_ICON";

  public static final String KEY_IS_EQ_THEME_2 = "KEY_IS_EQ_THEME_2";

  public static final String KEY_IS_START_LLS = "KEY_IS_START_LLS";

  public static final String KEY_START_LLS_MID = "KEY_START_LLS_MID";

  public static final String KEY_START_LLS_SEC_ADDRESS = "KEY_START_LLS_SEC_ADDRESS";

  /**
   * Anything saved or looked up with these keys matches on the string value, not the field name.
   * Renaming a field is harmless, but changing a value means entries written under the old string
   * are no longer found.
   */
  public static final String KEY_RANDOM_VALUE = "key_random_value";

  public static final String KEY_DISPLAY_BRIGHTNESS = "KEY_DISPLAY_BRIGHTNESS";

  public static final String KEY_DEVICE_FEATURES_CONFIG = "KEY_DEVICE_FEATURES_CONFIG";

  /**
   * The value is KEY_AS, not the field name, so searching stored data for the name's text will not
   * find it.
   */
  public static final String KEY_AMBIENT_SOUND = "KEY_AS";

  public static final String CUSTOM = "custom";

  public static final String DEVICE_PLUS = "PLUS";

  public static final int FADE_POP_BACK = 4;

  public static final String FROM_PARTY_LIST = "from_party_list";

  public static final String FROM_PARTY_BOOST_LIST = "from_party_boost_list";

  public static final String FROM_PARTY_BOOST_LIST_NON_COMPATIBLE_PARTY = "from_party_boost_list_non_compatible_party";

  public static final String DISABLED_FEATURE = "DISABLED_FEATURE";

  /**
   * Product ID values are four lowercase hex digits, and String.equals is case sensitive, so
   * "1ED1" would not equal JBL_FLIP_4.
   */
  public static final String JBL_FLIP_4 = "1ed1";

  public static final String JBL_FLIP_5 = "1f31";

  public static final String JBL_FLIP_6 = "204f";

  public static final String OTA_FAILED = "OTA_FAILED";

  public static final String JBL_CHARGE_4 = "1f17";

  /**
   * JBL_CHARGE_3 and CHARGE_PID hold the same value, so a test against either accepts the same
   * input. As constant expressions they cannot both be case labels in one String switch, because
   * that would be a duplicate label.
   */
  public static final String JBL_CHARGE_3 = "1ebc";

  public static final String CHARGE_PID = "1ebc";

  /**
   * PULSE3_PID and JBL_PULSE_3 share a value, while PULSE3_PID_QCC is a different string, so a
   * match on PULSE3_PID alone does not accept it.
   */
  public static final String PULSE3_PID = "1ed2";

  public static final String PULSE3_PID_QCC = "1f28";

  public static final String JBL_PULSE_3 = "1ed2";

  public static final String JBL_Pulse4 = "1f56";

  /**
   * Same value as BOOMBOX_PID below; likewise JBL_XTREME_2 equals XTREME_PID.
   */
  public static final String JBL_BOOMBOX = "1ee7";

  public static final String JBL_Xtreme3 = "202f";

  public static final String JBL_Boombox2 = "1f53";

  public static final String JBL_Charge5 = "2040";

  public static final String JBL_XTREME_2 = "1efc";

  public static final String BOOMBOX_PID = "1ee7";

  public static final String XTREME_PID = "1efc";

  public final static String LOOP_OTA_WITH_LOCAL_FIRMWARE = "loop_ota_with_local_firmware";

  public final static String PUSH_NOTIFICATION_TESTING = "push_notification_testing";

  public final static String AUTO_OTA_TEST = "auto_ota_test";

  public static final String SHOW_OTA_LOGS = "show_ota_logs";

  public static final String PREFERENCE_KEY_AUTOMATION_COUNT_SUCCESS = "automation_success_count";
  public static final String PREFERENCE_KEY_AUTOMATION_COUNT_FAILED = "automation_failed_count";
  public static final String PREFERENCE_KEY_AUTOMATION_COUNT_RETRY = "automation_retry_count";

  /**
   * The value reads OTA_CONNECTION_FAILED rather than the field name, so text compared with it
   * must use that string.
   */
  public static final String OTA_RESTART_FAILED = "OTA_CONNECTION_FAILED";

  public static final String OTA_UPGRADE_VERSION_NOT_MATCHED = "OTA_UPGRADE_VERSION_NOT_MATCHED";
  //For resume OTA
  public static final String PREFERENCE_KEY_RESUME_UPGRADE_MAC_LIST = "PREFERENCE_KEY_RESUME_UPGRADE_MAC_LIST";

  public static final String PREFERENCE_KEY_VERIFYING_OTA_DEVICES = "verifying_ota_devices";

  public static final String PREFERENCE_KEY_SHOW_RESUME_UPGRADE = "SHOW_RESUME_UPGRADE";

  /**
   * The value ends in an underscore, so text joined to it follows directly: adding "A" gives
   * key_ota_reconnect_analytics_A.
   */
  public static final String KEY_OTA_RECONNECT_ANALYTICS = "key_ota_reconnect_analytics_";

  public static final String KILL_APP_IN_OTA_PROCESS = "Kill_App_In_OTA_Process";

  public static final String DATA_ANALYTICS_LOGS = "data_analytics_logs";

  public static final String DEFAULT_SELECTED_PLAY_LIST = "default_selected_play_list";

  public static final String SPOTIFY_SELECTED_PLAY_LIST_NAME = "spotify_selected_play_list_name";

  public static final int SPOTIFY_MAX_PLAY_LIST = 3;

  /**
   * SPOTIFY_IMAGE_BASE_URL ends with a slash and this prefix does not start with one, so base +
   * prefix + id puts exactly one slash between base and prefix.
   */
  public static final String SPOTIFY_IMAGE_PRE_FIX = "image/";

  /**
   * This string is 14 characters long, so substring(14) on a value that starts with it leaves only
   * what follows it. For example, "spotify:image:abc" gives "abc".
   */
  public static final String SPOTIFY_IMAGE_PRE_FIX_REMOVE = "spotify:image:";

  public static final String SPOTIFY_IMAGE_BASE_URL = "https://i.scdn.co/";

  public static final String KEY_SELECTED_AMBIENT_SOUND_LIST = "key_selected_ambient_sound_list";

  public static final String KEY_RESUME_OTA_MAC = "KEY_RESUME_OTA_MAC";

  public static final String FROM_DEMO_SOUND = "from_demo_sound";

  public static final String DOWNLOAD_FIRMWARE_FAILED = "DOWNLOAD_FIRMWARE_FAILED";

  public static final String FROM_SOUND_DOWNLOAD_PROGRESS = "from_sound_download_progress";

  public static final String KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME = "key_louder_music_with_longer_playtime";

  public static final String KEY_PARTY_BOOST_TUTORIAL = "KEY_PARTY_BOOST_TUTORIAL";

  public static final String KEY_NEW_PARTY_BOOST_UI_ENABLED = "key_new_party_boost_ui_enabled";
  public static final String KEY_NEW_PARTY_BOOST_UI_STATUS = "key_new_party_boost_ui_status";
  public static final String KEY_NEW_PARTY_BOOST_UI_SHOW = "key_new_party_boost_ui_show";
  public static final String KEY_NEW_PARTY_BOOST_UI_HIDE = "key_new_party_boost_ui_hide";

  public static final String FROM_PARTY_RECYCLER_VIEW = "from_party_recycler_view";

  public static final String PREFERENCE_KEY_TUNER_FM_DAB_SELECTION = "key_tuner_fm_dab_selection";

  public static final String PREFERENCE_KEY_TUNER_BLE_AUTHENTICATED = "key_tuner_ble_authenticated";

  public static final String KEY_STEREO_LIST = "KEY_STEREO_LIST";

  public static final String STEREO_FAIL_MSG = "stereo_fail_msg";
  /**
   * Holds a different string from PRIMARY_MAC_ADDRESS below, so a value stored under one key is
   * not found under the other.
   */
  public static final String KEY_PRIMARY_MAC_ADDRESS = "KEY_PRIMARY_MAC_ADDRESS";

  public static final String STEREO_UNGROUPED = "stereo_ungrouped";

  public static final String STEREO_MSG_TYPE = "stereo_msg_type";

  public static final String UNGROUP_HELP = "UNGROUP_HELP";

  public static final int FADE_IN_OUT = 3;

  public static final String KEY_DISABLE_EQ_FOR_AC_PB = "KEY_DISABLE_EQ_FOR_AC_PB";

  public static final String KEY_OLD_FM = "KEY_OLD_FM";

  public static final String PREFERENCE_KEY_WIFI_DEVICES = "key_wifi_devices";

  public static final String ACTION_AWS_ANALYTICS = "amazon.send.analytics.data";
  public static final String ACTION_PLAY_ANALYTICS = "ACTION_PLAY_ANALYTICS";
  /**
   * The AWS extra key is the action string with "key.extra." in front, so either can be built from
   * the other by adding or removing that prefix.
   */
  public static final String KEY_EXTRA_AWS_ANALYTICS = "key.extra.amazon.send.analytics.data";
  public static final String KEY_EXTRA_PLAY_ANALYTICS = "KEY_EXTRA_PLAY_ANALYTICS";

  /**
   * 12 × 60 × 60 × 1000 gives 43200000. As a boxed Long it is not a compile-time constant, so it
   * is read at run time and unboxed when used in arithmetic.
   */
  public static final Long ANALYTICS_INTERVAL_DURATION = 43200000L; // 12 hrs

  public static final String KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP = "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP";
  public static final String KEY_CRC_16_BT_SRC_ADDR = "KEY_CRC_16_BT_SRC_ADDR";

  public static final String KEY_ICP_URL = "KEY_ICP_URL";

  public static final String KEY_PRIVACY_URL = "KEY_PRIVACY_URL";

  public static final String USER_GUIDE_LINE = "USER_GUIDE_LINE";

  /**
   * Same file names as the font constants in Constants, under slightly different field names
   * (OPEN_SANS_ against OPENSANS_). BEBASNEUE_REGULAR_1 exists only here. To keep the two sets
   * equal, a font file rename has to update both classes.
   */
  public static final String OPEN_SANS_SEMI_BOLD = "OpenSans-Semibold.ttf";

  public static final String BEBASNEUE_REGULAR_1 = "BebasNeue_Regular_1.ttf";
  public static final String BEBASNEUE_BOLD_3 = "BebasNeue_Bold_3.ttf";
  public static final String OPEN_SANS_ITALIC = "OpenSans-Italic.ttf";
  public static final String OPEN_SANS_EXTRA_BOLD = "OpenSans-Extrabold.ttf";
  public static final String OPEN_SANS_REGULAR = "OpenSans-Regular.ttf";
  public static final String OPEN_SANS_BOLD = "OpenSans-Bold.ttf";

  public static final String SHOW_HARDWARE_INFO = "SHOW_HARDWARE_INFO";

  public static final String PRIMARY_DEVICE_STEREO = "primary_device_stereo";
  public static final String SECONDARY_DEVICE_STEREO = "secondary_device_stereo";

  public static final String PRIMARY_MAC_ADDRESS = "primary_mac_address";

  public static final String KEY_OTA_MAC = "KEY_OTA_MAC";

  public static final String SECONDARY_SPEAKER_NAME = "secondary_speaker_name";
  public static final String SECONDARY_MAC_ADDRESS = "secondary_mac_address";
  public static final String SECONDARY_SPEAKER_CHANNEL_NAME = "secondary_speaker_channel_name";

  /**
   * These two values contain spaces, unlike the other keys, and match only with those spaces in
   * place.
   */
  public static final String DEVICE_MODEL_LINK_URL = "DEVICE MODEL LINK URL";

  public static final String DEVICE_MODEL_NAME = "DEVICE MODEL NAME";

  public static final String DEVICE_RENAME = "DEVICE_RENAME";

  public static final String KEY_ENABLE_NOTIFY_LED_PATTERN_INFO = "KEY_ENABLE_NOTIFY_LED_PATTERN_INFO";

  public static final String EQ_IS_DISABLED = "EQ_IS_DISABLED";
  public static final String BASS_BOOST_IS_DISABLED = "BASS_BOOST_IS_DISABLED";
  public static final String PLAYTIME_BOOST_IS_DISABLED = "PLAYTIME_BOOST_IS_DISABLED";

  public static final String CUSTOM_EQ_VALUE = "custom_eq_value";

  public static final String CUSTOM_EQ_EDIT_BY_USER = "custom_eq_edit_by_user";

  public static final String CUSTOM_EQ_THEME_2_EDIT_BY_USER = "custom_eq_theme_2_edit_by_user";

  /**
   * AUTO_STANDBY_INFO_CARD and SMART_MIC_IN_USE_CARD have values starting with KEY_, although
   * their field names do not.
   */
  public static final String AUTO_STANDBY_INFO_CARD = "KEY_AUTO_STANDBY_INFO_CARD";
  public static final String SMART_MIC_IN_USE_CARD = "KEY_SMART_MIC_IN_USE_CARD";
  public static final String KEY_ONE_TOUCH_INFO_CARD = "KEY_ONE_TOUCH_INFO_CARD";

  public static final String CURRENT_SELECTED_EQ = "CURRENT_SELECTED_EQ";

  public static final String AUTO_POWER_OFF_DESC_DISPLAYED = "AUTO_POWER_OFF_DESC_DISPLAYED";

  public static final String BATTERY_HEALTH_STATUS_CLOSED = "battery_health_status_closed";

  public static final String SOFTWARE_UPDATE_CARD_CLOSED = "software_update_card_closed";

  /**
   * Device names are upper case, and String.equals is case sensitive, so a name in mixed case
   * would not equal any of them.
   */
  public static final String DEVICE_REFLECT_FLOW_PRO_TWS = "JBL RFL FLOW PRO";

  public static final String DEVICE_AURACAST = "DEVICE_AURACAST";

  /**
   * Same value as DEVICE_ENDURANCE_RACE_UI_NAME below.
   */
  public static final String DEVICE_ENDURANCE_RACE_TWS = "JBL ENDURANCE RACE TWS";

  /**
   * Spelled one letter shorter than DEVICE_ENDURANCE_TWS, so the two match different names.
   */
  public static final String DEVICE_ENDURACE_TWS = "JBL ENDURACE TWS";

  public static final String DEVICE_ENDURANCE_TWS = "JBL ENDURANCE TWS";

  public static final String DEVICE_JBL_RACE_TWS = "JBL RACE TWS";

  public static final String DEVICE_TUNE_230NC_TWS = "JBL TUNE230NC TWS";

  public static final String DEVICE_TUNE_130NC_TWS = "JBL TUNE130NC TWS";

  /**
   * The plain word FAIL is also a substring of OTA_FAILED and DOWNLOAD_FIRMWARE_FAILED, so a
   * contains-style check with it would match those too.
   */
  public static final String OTA_FAIL_KEY = "FAIL";

  public static final String KEY_DICONNECTED_OTA_FAILED = "KEY_DICONNECTED_OTA_FAILED";

  public static final String ADD_TO_PLAYLIST_CLICKED = "add_to_playlist_first_time";

  public static final String POWER_SAVING_STATUS = "POWER_SAVING_STATUS";

  public static final String STEREO_NAME_HASHMAP = "stereo_name_hashmap";

  public static final String PARTY_BOOST_CLICK_COUNT = "party_boost_click_count";

  public static final String DEVICE_UA_PROJECT_ROCK = "UA PROJECT ROCK";

  public static final String DEVICE_ENDURANCE_RACE_UI_NAME = "JBL ENDURANCE RACE TWS";

  public static final String RESUME_STEREO = "RESUME_STEREO";
  public static final String QUIT_STEREO = "QUIT_STEREO";
  public static final String RECENT_PLAY_LIST = "recent_play_list";

  public static final String SPOTIFY_ACCESS_TOKEN = "spotify_access_token";

  public static final String SPOTIFY_SELECTED_PLAY_LIST = "spotify_selected_play_list";

  public static final String AURACAST_SUPPORT_DEVICE = "auracast_support_device";

  //Testing host
  public static final String AppUpdateConfig_Test = "https://storage.vendor.example/Testing/ConnectApp/AppUpdateConfig/AppUpdateConfig_Test.xml";

  //Product host
  public static final String AppUpdateConfig_Product = "https://storage.vendor.example/ConnectApp/AppUpdateConfig/AppUpdateConfig_Product.xml";

  /**
   * The value begins with SET_, which the field name leaves out.
   */
  public static final String AURACAST_RC = "SET_AURACAST_RC";

  public static final int MIN_BATTERY_ALLOW_OTA = 30;

  /**
   * The values 0, 1 and 2 here, with FADE_IN_OUT at 3 and FADE_POP_BACK at 4, give five distinct
   * codes, so a switch over them has no clashing labels.
   */
  public static final int SLIDE_FROM_DOWN_TO_TOP = 0;

  public static final int SLIDE_FROM_LEFT_TO_RIGHT = 1;

  public static final int SLIDE_FROM_RIGHT_TO_LEFT = 2;

  /**
   * final fixes only the array reference. Any caller can still overwrite its single element, and
   * every other reader would then see the new value.
   */
  public final static String[] phoneWithFixedStatusBarPrefix = {"SM-G973"};


}
