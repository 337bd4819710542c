package com.quavorio.sdk.control

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice

/**
 * Base of every control interface here, so each control can register global listeners and send raw
 * commands.
 */
interface BaseControl {
    fun registerGlobalListener(listener: DeviceListener?)
    fun unregisterGlobalListener(listener: DeviceListener?)
    /**
     * Sends one command; device, command and listener are all nullable in this signature.
     */
    fun sendCommand(device: HmDevice?, command: Command?, listener: DeviceListener?)
}
