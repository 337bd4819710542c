/*
 * Carries a device list as a DEVICE_INFO message and returns that same list, unchanged, as its
 * content.
 */
package com.quavorio.sdk.message

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.MessageID
import java.util.LinkedList

class DeviceInfoMessage(private val deviceList: LinkedList<out HmDevice>) : BaseMessage() {

    override fun getMsgID(): MessageID = MessageID.DEVICE_INFO

    override fun getMsgContent(): Any = deviceList
}
