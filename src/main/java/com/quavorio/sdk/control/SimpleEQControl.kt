package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.SimpleEQSettings

interface SimpleEQControl : BaseControl {
    fun getEQ(device: HmDevice, listener: DeviceListener)
    /**
     * Sends a whole SimpleEQSettings object rather than single bands.
     */
    fun setEQ(device: HmDevice, simpleEq: SimpleEQSettings, listener: DeviceListener)
}
