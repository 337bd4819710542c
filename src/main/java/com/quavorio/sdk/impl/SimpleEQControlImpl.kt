/*
 * Reads and writes a device's simple EQ settings. setEQ wraps a SimpleEQSettings in
 * SetSimpleEqCommand, getEQ sends ReqSimpleEqCommand, and both go through this class's sendCommand
 * to the shared DeviceConnectImpl, which reports results to the listener.
 */
package com.quavorio.sdk.impl

import android.content.Context

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.ReqSimpleEqCommand
import com.quavorio.sdk.command.SetSimpleEqCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.SimpleEQControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl
import com.quavorio.sdk.message.SimpleEQSettings

class SimpleEQControlImpl(context: Context, private val deviceConnect: DeviceConnectImpl) :
    SimpleEQControl {

    private val context = context.applicationContext

    /**
     * The settings object is handed to the command without any range checks here, so encoding and
     * validation are left to the command and the device.
     */
    override fun setEQ(device: HmDevice, simpleEq: SimpleEQSettings, listener: DeviceListener?) {
        val command = SetSimpleEqCommand(eq = simpleEq)
        sendCommand(device, command, listener)
    }

    override fun getEQ(device: HmDevice, listener: DeviceListener?) {
        val command = ReqSimpleEqCommand()
        sendCommand(device, command, listener)
    }

    /**
     * Public path for any prebuilt command, also used by setEQ and getEQ, which ends at
     * deviceConnect.sendCommand.
     */
    override fun sendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        doSendCommand(device, command, listener)
    }

    private fun doSendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        deviceConnect.sendCommand(device, command, listener)
    }

    /**
     * Listeners are registered on deviceConnect, so they are shared with other controls that use
     * the same instance.
     */
    override fun registerGlobalListener(listener: DeviceListener) {
        deviceConnect.registerGlobalListener(listener)
    }

    override fun unregisterGlobalListener(listener: DeviceListener) {
        deviceConnect.unregisterGlobalListener(listener)
    }
}
