/*
 * Collects app-wide values: key strings, font file names, group mode names, name length limits and
 * a few switches. Most fields are static final constants. DEVELOP_START, VIEWPAGE_SCROLLABLE,
 * HIDE_HELP, VALUE_FROM_CONNECT_SPEAKER, SCAN_TIMEOUT, KEY_TITLE, KEY_FROM_WHERE and KEY_URL are
 * plain static fields, so any code can reassign them at run time. They are not volatile, so
 * another thread may not see such a change at once.
 */
package com.quavorio.jbl.portable.constants;

public class Constants {

    /**
     * Starts as false on every new process and then holds whatever value was last assigned.
     */
    public static boolean DEVELOP_START = false;

    public static boolean VIEWPAGE_SCROLLABLE = true;

    public static final String DEVICE_MAC_VALUE = "Device_Mac_Value";
    /** Shows the analytics events that the app sends as an overlay (a test aid); off in the app. */
    public static final boolean IS_UPLOAD_ANALYTICS = false;
    public static final String FIRST_TIME_RUN_OLD_DEV = "FIRST_TIME_RUN_OLD_DEV";
    public static final int DIALOG_OK = 1;

    public static final String KEY_PARTY_BOOST_ACTIVITY_SHOW_PANEL = "key_partyboost_activity_show_panel";

    public static final String FROM_CONNECTING_ACTIVITY = "from_ConnectingActivity";

    public static final String FROM_ACTIVITY = "fromActivity";
    public static final String DEVICE_NAME_KEY = "DEVICE_KEY";
    public static final String PREFERENCE_KEY_IF_USER_DENY_BLUETOOTH = "preference_key_if_user_deny_bluetooth";
    public static final String PREFERENCE_KEY_IF_USER_DENY_BLUETOOTH_FOREVER = "preference_key_if_user_deny_bluetooth_forever";

    public static final String PREFERENCE_KEY_IF_USER_DENY_LOCATION = "did_user_deny_location_access";
    public static final String PREFERENCE_KEY_IF_USER_DENY_LOCATION_FOREVER = "did_user_deny_location_access_forever";
    public static final String LEGAL_INFO_AGREED = "legal_info_agreed";

    public static String HIDE_HELP = "HIDE_HELP";

    public static String VALUE_FROM_CONNECT_SPEAKER = "VALUE_FROM_CONNECT_SPEAKER";

    /**
     * Because it is not final, it is read fresh at each use rather than inlined, so a run-time
     * change takes effect for later readers.
     */
    public static int SCAN_TIMEOUT = 10000;

    public static String KEY_TITLE = "KEY_TITLE";

    public static String KEY_FROM_WHERE = "KEY_FROM_WHERE";

    public static final String OPENSANS_SEMIBOLD = "OpenSans-Semibold.ttf";

    public static final String BEBASNEUE_BOLD_3 = "BebasNeue_Bold_3.ttf";
    public static final String OPENSANS_ITALIC = "OpenSans-Italic.ttf";
    public static final String OPENSANS_EXTRABOLD = "OpenSans-Extrabold.ttf";
    public static final String OPENSANS_REGULAR = "OpenSans-Regular.ttf";
    public static final String OPENSANS_BOLD = "OpenSans-Bold.ttf";

    public static final String ROC_GROTESK_WIDE_BOLD = "roc_grotesk_wide_bold.otf";

    public static final String STEREO = "STEREO";
    public static final String PARTY_MULTIPLE = "PARTY_MULTIPLE";
    public static final String PARTY = "PARTY";
    public static final String NONE_MODE = "NONE";

    /**
     * The V5 limit is twice the basic one, 16 against 32, and the stereo limit of 30 sits between
     * them.
     */
    public static final int MAX_BLE_DEVICE_NAME = 16;
    public static final int MAX_STEREO_NAME = 30;
    public static final int MAX_BLE_DEVICE_NAME_V5 = 32;

    public static final String SINGLE_DEVICE = "SINGLE_DEVICE";
    public static String KEY_URL = "KEY_URL";

    /**
     * Interface fields are implicitly public static final, so these four page names are constants
     * like the rest.
     */
    public interface ViewPagerPageScenario {
        String REMOTE = "Remote";
        String PARTY_BOOST = "PartyBoost";
        String SPEAKER_MODES = "SpeakerModes";
        String SLEEP_TIME = "SleepTime";
    }
}
