/*
 * Reads and sets a device's preset EQ mode. setEQMode wraps the Int mode in SetEQModeCommand,
 * getEQMode sends ReqEQModeCommand, and both pass straight to the shared DeviceConnectImpl, which
 * reports the result to the given listener.
 */
package com.quavorio.sdk.impl

import android.content.Context

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.ReqEQModeCommand
import com.quavorio.sdk.command.SetEQModeCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.EssentialEQControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl

class EssentialEQControlImpl(context: Context, private val deviceConnect: DeviceConnectImpl) :
    EssentialEQControl {

    private val context = context.applicationContext

    override fun setEQMode(
        device: HmDevice,
        eqMode: Int,
        listener: DeviceListener?
    ) {
        // toByte() keeps only the low 8 bits: mode 3 stays 3, 255 becomes -1 and 256 becomes 0, so
        // values outside 0..255 wrap silently.
        val command =
            SetEQModeCommand(eqMode = eqMode.toByte())
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun getEQMode(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqEQModeCommand()
        deviceConnect.sendCommand(device, command, listener)
    }

    /**
     * Generic path for any prebuilt command, sent through doSendCommand to the same deviceConnect.
     */
    override fun sendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        doSendCommand(device, command, listener)
    }

    private fun doSendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun registerGlobalListener(listener: DeviceListener) {
        deviceConnect.registerGlobalListener(listener)
    }

    override fun unregisterGlobalListener(listener: DeviceListener) {
        deviceConnect.unregisterGlobalListener(listener)
    }
}
