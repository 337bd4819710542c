/*
 * Declares protocol constants: single-byte command codes, two-character lowercase hex token ID
 * strings, a few int lengths and indexes, and one set of three reply codes. Nothing is computed
 * here. Other code compares received bytes and strings against these values, so a changed value
 * changes what is sent or matched. Several byte values repeat under different names, so a byte
 * alone does not always identify a single constant.
 */
package com.quavorio.sdk.utils;

import java.util.HashSet;

public class PacketFormat {

    /**
     * Values up to 0x7F fit a Java byte directly. Larger ones, such as 0xAC below, need the (byte)
     * cast and are stored as negative numbers.
     */
    public static final byte REQ_VER = 0x41;
    public static final byte REP_VER = 0x42;
    public static final byte SET_APP_ACK = 0x01;
    public static final byte DEV_ACK = 0x00;

    public static final int PAYLOAD_START_INDEX = 0;
    public static final int DEVICE_INDEX_END_INDEX = 2;

    public static final byte SET_MFB_STATUS = 0x32;
    public static final byte RET_MFB_STATUS = 0x34;
    public static final byte REQ_MFB_STATUS = 0x33;

    /**
     * (byte) 0xAC is -84, so comparing it with an unsigned value such as a stream read() result of
     * 172 fails unless the received value is masked with 0xFF or cast back to byte.
     */
    public static final byte CONTROL_DEVICE_FEATURE = (byte) 0xAC;
    public static final byte REQ_VENDOR_CODES_DISABLED_FEATURES = (byte) 0xAB;
    public static final byte RET_VENDOR_CODES_DISABLED_FEATURES = (byte) 0xAD;

    public static final byte REQ_PLAYTIME_BOOST_STATUS = (byte) 0xB1;
    public static final byte SET_PLAYTIME_BOOST_STATUS = (byte) 0xB2;
    public static final byte RET_PLAYTIME_BOOST_STATUS = (byte) 0xB3;

    public static final byte SET_SQ_STATUS = (byte) 0xaf;
    public static final byte RET_SQ_STATUS = (byte) 0xb0;

    public static final byte REQ_ANALYTICS_DATA = (byte) 0x81;
    public static final byte RET_ANALYTICS_CMD = (byte) 0x82;
    /**
     * The parentheses change nothing: (byte) (0x95) equals (byte) 0x95, which is -107.
     */
    public static final byte REQ_PLAY_ANALYTICS_DATA_BR_EDR = (byte) (0x95);
    public static final byte RET_PLAY_ANALYTICS_DATA_BR_EDR = (byte) (0x96);
    public static final byte REQ_ANALYTICS_DATA_BR_EDR = (byte) (0x93);
    public static final byte RET_ANALYTICS_DATA_BR_EDR = (byte) (0x94);

    public static final byte REQ_RADIO_INFO = (byte) 0xb4;
    public static final byte SET_RADIO_INFO = (byte) 0xb6;
    public static final byte RET_RADIO_INFO = (byte) 0xb5;

    public static final byte SET_BRIGHTNESS = 0x55;
    public static final byte RET_BRIGHTNESS = 0x57;
    public static final byte REQ_BRIGHTNESS = 0x56;

    public static final byte SET_SCREEN_DISPLAY_STATUS = (byte) 0xb9;
    public static final byte RET_SCREEN_DISPLAY_STATUS = (byte) 0xb8;
    public static final byte REQ_SCREEN_DISPLAY_STATUS = (byte) 0xb7;

    public static final byte SET_LED_PACKAGE = (byte) 0x85;
    public static final byte RET_LED_PACKAGE_INFO = (byte) 0x84;
    public static final byte REQ_LED_PACKAGE_INFO = (byte) 0x83;

    public static final byte SET_LED_CANVAS_PACKAGE = (byte) 0x86;
    public static final byte RET_LED_PATTERN_INFO = (byte) 0x52;
    public static final byte REQ_LED_PATTERN_INFO = (byte) 0x51;
    public static final byte NOTIFY_LED_PACKAGE_INFO = (byte) 0x87;
    public static final byte NOTIFY_LED_PATTERN_INFO = (byte) 0x88;
    public static final byte SET_LED_PATTERN_INFO = 0x53;

    //PREVIEW_PATTERN
    public static final byte PREVIEW_CANVAS_PATTERN = (byte) 0x92;
    public static final byte PREVIEW_PATTERN = (byte) 0x91;
    public static final byte SWITCH_LED_PACKAGE = (byte) 0x90;

    /**
     * Same byte as SET_BRIGHTNESS, so a switch over a single opcode byte cannot list both as case
     * labels.
     */
    public static final byte NOTIFY_LED_PATTERN = (byte) 0x55;

    public static final byte SET_HFP_STATUS = (byte) 0x70;
    public static final byte REP_HFP_STATUS = (byte) 0x69;
    public static final byte REQ_HFP_STATUS = (byte) 0x68;

    public static final byte SET_EQ_MODE_SETTING = (byte) 0x63;
    public static final byte REP_NOTIFY_EQ_SETTING_CHANGE = (byte) 0x64;
    public static final byte REQ_EQ_MODE_SETTING = (byte) 0x61;
    public static final byte REP_EQ_MODE_SETTING = (byte) 0x62;

    public static final byte REQ_BASS_VOLUME = (byte) 0x77;
    public static final byte SET_BASS_VOLUME = (byte) 0x76;
    public static final byte RET_BASS_VOLUME = (byte) 0x78;

    public static final byte REQ_FEEDBACK_STATUS = (byte) 0x65;
    public static final byte SET_FEEDBACK_STATUS = (byte) 0x67;
    public static final byte REP_FEEDBACK_STATUS = (byte) 0x66;

    public static final byte NOTIFY_LINK_DEV_DROP = (byte) 0x22;

    public static final byte REQ_LIGHT_STATUS = (byte) 0x71;
    public static final byte SET_LIGHT_STATUS = (byte) 0x73;
    public static final byte RET_LIGHT_STATUS = (byte) 0x72;

    public static final byte SET_SIMPLE_EQ = (byte) 0x6e;
    public static final byte RET_SIMPLE_EQ = (byte) 0x6d;
    public static final byte REQ_SIMPLE_EQ = (byte) 0x6c;


    public static final byte SET_LINK_MODE = 0x6A;
    public static final byte RET_LINK_MODE = 0x6B;


    public static final byte SET_AURA_CAST_GROUP = (byte) 0xA0;
    public static final byte RET_AURA_CAST_GROUP = (byte) 0xA2;
    public static final byte REQ_AURA_CAST_GROUP = (byte) 0xA1;


    public static final byte SET_LE_AUDIO_STATUS = (byte) 0xA3;
    public static final byte RET_LE_AUDIO_STATUS = (byte) 0xA5;
    public static final byte REQ_LE_AUDIO_STATUS = (byte) 0xA4;
    public static final byte SET_ADVANCE_EQ = (byte) 0x97;
    public static final byte RET_ADVANCE_EQ = (byte) 0x99;
    public static final byte REQ_ADVANCE_EQ = (byte) 0x98;

    public static final byte REQ_DEVICE_USAGE_BATTERY_STATUS = (byte) 0x9D;
    public static final byte RET_DEVICE_USAGE_BATTERY_STATUS = (byte) 0x9E;

    public static final byte SET_PLAYER_SETTINGS_STATUS = (byte) 0xa7;
    public static final byte REQ_PLAYER_SETTINGS_STATUS = (byte) 0xa8;
    public static final byte RET_PLAYER_SETTINGS_STATUS = (byte) 0xa6;

    public static final byte SET_LED_MOVEMENT_SPEED = (byte) 0x8d;
    public static final byte REQ_LED_MOVEMENT_SPEED = (byte) 0x8e;
    public static final byte RET_LED_MOVEMENT_SPEED = (byte) 0x8f;
    public static final byte SET_LED_BRIGHTNESS = (byte) 0x8a;
    public static final byte REQ_LED_BRIGHTNESS = (byte) 0x8b;
    public static final byte RET_LED_BRIGHTNESS = (byte) 0x8c;

    public static final byte IDENT_DEV = 0x31;
    public static final byte ROLE_INFO = 0x16;
    public static final byte ROLE_CHECK = 0x17;

    public static final int TOKEN_ID_2_BYTE_LENGTH = 4;
    public static final int TOKEN_ID_3_BYTE_LENGTH = 6;

    public static final byte REQ_FIRMWARE_VERSION_SECONDARY = 0x4E;
    public static final byte REQ_SERIAL_NUMBER_SECONDARY = 0x4D;
    /**
     * Same value, 0x4D, as REQ_SERIAL_NUMBER_SECONDARY.
     */
    public static final byte REQ_TRIGGER_UPDATE = 0x4D;
    public static final byte RET_TRIGGER_UPDATE = 0x4C;

    /**
     * Token IDs are lowercase hex text, and String.equals is case-sensitive, so "4F" does not
     * match this constant.
     */
    public final static String LONG_LASTING_STEREO_CONNECTED = "4f";
    public final static String LONG_LASTING_STEREO_CONNECTED_AIR_TOUCH = "51";
    public final static String BATTERY_STATUS = "44";
    public final static String DAB_FW_VERSION = "50";
    public final static String SUPPORT_AURACAST = "4c";
    public final static String STEREO_LOCK_TOKEN_ID = "49";
    public final static String ACTIVE_CHANNEL_TOKEN_ID = "46";
    public final static String AUDIO_SOURCE_TOKEN_ID = "47";
    public final static String MAC_ADDRESS_TOKEN_ID = "48";
    public final static String MODEL_ID = "43";
    public final static String PRODUCT_ID = "42";
    /**
     * This length is an int, unlike the token ID strings around it.
     */
    public final static int MAC_ADDRESS_LENGTH = 14;
    public static final String DEVICE_NAME = "c1";
    public static final String SECONDARY_SERIAL_NUMBER = "c2";
    public static final String LINKED_DEVICE_COUNT = "45";
    public static final String SECONDARY_FIRMWARE_VERSION = "4d";
    public static final String MIC_CONNECTION_STATUS = "53";
    public static final String CRC16_MAC_ADDRESS_TOKEN_ID = "4a";
    public static final String AI_OTA_STATUS_TOKEN_ID = "4b";

    /**
     * 0x57 is also RET_BRIGHTNESS, and 0x5A is shared by the two constants after the next one.
     */
    public static final byte RET_COLOR_SNIFFER = 0x57;
    public static final byte RET_SET_LED_VALUE = 0x58;
    public static final byte RET_CUSTOM_THEME_COLOR = 0x5A;
    public static final byte NOTIFY_LED_PATTERN_CUSTOM = 0x5A;
    public static final byte SET_LED_PATTERN_INFO_CUSTOM = 0x59;

    /**
     * final fixes only the reference, so this plain HashSet stays mutable. Because the field is
     * declared above the static block, it already exists when the block fills it.
     */
    public static final HashSet<Byte> LONG_BYTES_COMMAND = new HashSet<>();

    static {
        // Lookups must pass a byte or a Byte: contains(0x94) boxes the value to an Integer and is
        // never found, while contains((byte) 0x94) matches RET_ANALYTICS_DATA_BR_EDR.
        LONG_BYTES_COMMAND.add(RET_ANALYTICS_DATA_BR_EDR);
        LONG_BYTES_COMMAND.add(RET_PLAY_ANALYTICS_DATA_BR_EDR);
        LONG_BYTES_COMMAND.add(RET_ADVANCE_EQ);
    }


    /**
     * (byte) 0xcb is stored as -53.
     */
    public static final byte CMD_SCREEN_BRIGHTNESS = (byte) 0xcb;


    /**
     * Same value, 0x01, as SET_APP_ACK.
     */
    public static final byte PROTOCOL_4_BASE_COMMAND = 0x01;
    public static final byte RET_DEV_BYE_BYE = 0x02;

    public static final byte SET_DFU_DATA = 0x44;


    public static final byte REQ_SERIAL_NUMBER = 0x7A;
    public static final byte RET_SERIAL_NUMBER = 0x7B;
    public static final byte SET_DEV_INFO = 0x15;
    public static final byte REQ_DEV_INFO = 0x11;
    public static final byte REQ_DEV_INFO_TOKEN = 0x13;
    public static final byte RET_DEV_INFO = 0x12;

    public static final byte DISCONNECT_DEVICE = 0x35;
    public static final byte ENABLE_NOTIFY_LED_PATTERN_INFO = (byte) 0x89;

    /**
     * 0x11, 0x12 and 0x13 equal REQ_DEV_INFO, RET_DEV_INFO and REQ_DEV_INFO_TOKEN, and the 0x00 to
     * 0x03 values below also repeat earlier constants, so none of these bytes is unique on its
     * own.
     */
    public static final byte DISABLE_PLAYBACK_FEATURE = 0x11;
    public static final byte DISABLE_EQ_FEATURE = 0x12;
    public static final byte DISABLE_PARTY_BOOST_AURA_CAST_FEATURE = 0x13;
    public static final byte RECOVER_EQ_FEATURE = 0x02;
    public static final byte RECOVER_PLAYBACK_FEATURE = 0x01;
    public static final byte RECOVER_PARTY_BOOST_AURA_CAST_FEATURE = 0x03;
    public static final byte RECOVER_ALL_FEATURES = 0x00;
    public static final byte ENABLE_SQ = 0x01;
    public static final byte DISABLE_SQ = 0x00;
    /**
     * (byte) 0xF1 is -15, and 0xEE below is -18.
     */
    public static final byte REQ_AUTHENTICATION = (byte) 0xF1;
    public static final byte RET_AUTHENTICATION = (byte) 0xF2;
    public static final byte RET_UNSUPPORTED_CMD = (byte) 0xEE;
    /**
     * Also equal to DEV_ACK, DISABLE_SQ and RECOVER_ALL_FEATURES.
     */
    public static final byte STATUS_CODE_SUCCESS = (byte) 0x00;
    public static final byte REQ_DFU_START = 0x43;
    /**
     * Shares 0x45 with NOTIFY_DFU_STATUS_CHANGE.
     */
    public static final byte RET_DFU_START = 0x45;
    public static final byte REQ_DFU_VERSION = 0x4a;
    public static final byte RET_DFU_VERSION = 0x4b;

    public static final byte NOTIFY_DFU_STATUS_CHANGE = 0x45;
    public static final byte NOTIFY_DFU_CANCEL = 0x47;

    public static final byte NOTIFY_LED_INTENSITY_LEVEL_CHANGE = 0x54;
}
