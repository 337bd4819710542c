package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.StatusCode

/**
 * Every callback carries a StatusCode, while the device and message may be null.
 */
interface DeviceListener {
    fun onChanged(device: HmDevice?, code: StatusCode, msg: BaseMessage?)
    fun onRead(device: HmDevice?, code: StatusCode, msg: BaseMessage?)
}
