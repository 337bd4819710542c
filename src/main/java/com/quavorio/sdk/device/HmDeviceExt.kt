package com.quavorio.sdk.device

/** The AirTouch status the device reported; 0xFF until it has. */
var HmDevice.airtouchStatus: UByte?
    get() = getExtraInfo("KEY_AIRTOUCH_STATUS") as UByte? ?: 0xFFu
    set(value) = setExtraInfo("KEY_AIRTOUCH_STATUS", value)
