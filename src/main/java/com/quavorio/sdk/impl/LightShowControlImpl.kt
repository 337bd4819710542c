package com.quavorio.sdk.impl

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.ReqBrightnessCommand
import com.quavorio.sdk.command.ReqLightStatusCommand
import com.quavorio.sdk.command.ReqPatternListCommand
import com.quavorio.sdk.command.SetBrightnessCommand
import com.quavorio.sdk.command.SetCustomPatternCommand
import com.quavorio.sdk.command.SetLightStatusCommand
import com.quavorio.sdk.command.SetNormalPatternCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.LightShowControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl

/**
 * Light show of the Pulse 3/4 generation: pattern list, pattern, brightness and light on/off, each
 * one command sent through the shared deviceConnect.
 */
class LightShowControlImpl(private val deviceConnect: DeviceConnectImpl) : LightShowControl {

    override fun setPatternForNormal(device: HmDevice, id: String, color: String, status: String, listener: DeviceListener?) {
        sendCommand(device, SetNormalPatternCommand(status, id, color), listener)
    }

    override fun setPatternForCustom(device: HmDevice, id: String, color: String, status: String, listener: DeviceListener?) {
        sendCommand(device, SetCustomPatternCommand(status, id, color), listener)
    }

    override fun setBrightness(device: HmDevice, brightnessValue: Int, listener: DeviceListener?) {
        sendCommand(device, SetBrightnessCommand(brightnessValue), listener)
    }

    override fun getPatternList(device: HmDevice, listener: DeviceListener?) {
        sendCommand(device, ReqPatternListCommand(), listener)
    }

    override fun setLightStatus(device: HmDevice, status: Byte, listener: DeviceListener?) {
        sendCommand(device, SetLightStatusCommand(status), listener)
    }

    override fun reqLightStatus(device: HmDevice, listener: DeviceListener?) {
        sendCommand(device, ReqLightStatusCommand(), listener)
    }

    override fun reqBrightness(device: HmDevice, listener: DeviceListener?) {
        sendCommand(device, ReqBrightnessCommand(), listener)
    }

    override fun sendCommand(device: HmDevice?, command: Command?, listener: DeviceListener?) {
        if (device != null && command != null) deviceConnect.sendCommand(device, command, listener)
    }

    override fun registerGlobalListener(listener: DeviceListener?) {
        deviceConnect.registerGlobalListener(listener)
    }

    override fun unregisterGlobalListener(listener: DeviceListener?) {
        deviceConnect.unregisterGlobalListener(listener)
    }
}
