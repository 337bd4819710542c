package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice

interface LightShowControl : BaseControl {
    /**
     * Pattern id, color and status are strings here, while setLightStatus takes a Byte.
     */
    fun setPatternForNormal(
        device: HmDevice,
        id: String,
        color: String,
        status: String,
        listener: DeviceListener
    )

    fun setPatternForCustom(
        device: HmDevice,
        id: String,
        color: String,
        status: String,
        listener: DeviceListener
    )

    fun setBrightness(device: HmDevice, brightnessValue: Int, listener: DeviceListener)
    fun getPatternList(device: HmDevice, listener: DeviceListener)
    fun setLightStatus(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener
    )

    /**
     * The req methods only query, and their values arrive through the listener.
     */
    fun reqLightStatus(device: HmDevice, listener: DeviceListener)
    fun reqBrightness(device: HmDevice, listener: DeviceListener)
}
