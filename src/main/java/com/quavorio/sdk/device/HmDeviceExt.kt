package com.quavorio.sdk.device

/** The AirTouch status the device reported; 0xFF until it has. */
var HmDevice.airtouchStatus: UByte?
    get() = getExtraInfo("KEY_AIRTOUCH_STATUS") as UByte? ?: 0xFFu
    set(value) = setExtraInfo("KEY_AIRTOUCH_STATUS", value)

/** The one-touch music button settings the device reported; null until it has. */
var HmDevice.oneTouchMusicButtonSettings: com.quavorio.sdk.message.OneTouchMusicButtonSettings?
    get() = getExtraInfo("KEY_ONE_TOUCH_MUSIC_BUTTON") as com.quavorio.sdk.message.OneTouchMusicButtonSettings?
    set(value) = setExtraInfo("KEY_ONE_TOUCH_MUSIC_BUTTON", value)
