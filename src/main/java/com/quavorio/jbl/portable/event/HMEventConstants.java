/*
 * String keys naming app events, such as audio-focus loss and the start, success and failure of an
 * OTA upgrade; compare them with equals, since they are plain strings.
 */
package com.quavorio.jbl.portable.event;

public class HMEventConstants {
    public static final String EVENT_AS_PLAY_ON = "as_play_on";
    public static final String EVENT_AS_PLAY_OFF = "as_play_off";
    public static final String EVENT_AS_DEMO_SOUND_PLAY_OFF = "event_as_demo_sound_play_off";

    public static final String EVENT_AUDIO_FOCUS_LOST = "audio_focus_lost";
    public static final String EVENT_OTA_UPGRADE_START = "ota_start";
    public static final String EVENT_OTA_UPGRADE_SUCCESS = "ota_success";
    public static final String EVENT_OTA_UPGRADE_FAIL = "ota_fail";
}
