/*
 * Each light method wraps its arguments in one command object and passes it to sendCommand.
 * sendCommand forwards it to the DeviceConnectImpl given at construction. Nothing is kept here:
 * replies arrive later through the listener, or through the global listeners that the last two
 * methods add to that same shared object.
 */
package com.quavorio.sdk.impl;

import com.quavorio.sdk.Command;
import com.quavorio.sdk.command.ReqBrightnessCommand;
import com.quavorio.sdk.command.ReqLightStatusCommand;
import com.quavorio.sdk.command.ReqPatternListCommand;
import com.quavorio.sdk.command.SetBrightnessCommand;
import com.quavorio.sdk.command.SetCustomPatternCommand;
import com.quavorio.sdk.command.SetLightStatusCommand;
import com.quavorio.sdk.command.SetNormalPatternCommand;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.control.LightShowControl;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.impl.connect.DeviceConnectImpl;

/**
 * Light show of the Pulse 3/4 generation: pattern list, pattern, brightness and light on/off, each
 * one command sent through the shared deviceConnect. Callers may pass no listener.
 */
public class LightShowControlImpl implements LightShowControl {
    /**
     * Shared with the other controls and not created here.
     */
    private final DeviceConnectImpl deviceConnect;

    public LightShowControlImpl(DeviceConnectImpl deviceConnect) {
        this.deviceConnect = deviceConnect;
    }

    @Override
    public void setPatternForNormal(HmDevice device, String id, String color, String status, DeviceListener listener) {
        // The command takes status first, while this method takes id, color, status.
        sendCommand(device, new SetNormalPatternCommand(status, id, color), listener);
    }

    @Override
    public void setPatternForCustom(HmDevice device, String id, String color, String status, DeviceListener listener) {
        sendCommand(device, new SetCustomPatternCommand(status, id, color), listener);
    }

    @Override
    public void setBrightness(HmDevice device, int brightnessValue, DeviceListener listener) {
        // The value is not range-checked here.
        sendCommand(device, new SetBrightnessCommand(brightnessValue), listener);
    }

    @Override
    public void getPatternList(HmDevice device, DeviceListener listener) {
        // Whether a reply reaches the listener's onRead or onChanged is decided by
        // DeviceConnectImpl.deliverTo from the command's isChangeCommand.
        sendCommand(device, new ReqPatternListCommand(), listener);
    }

    @Override
    public void setLightStatus(HmDevice device, byte status, DeviceListener listener) {
        sendCommand(device, new SetLightStatusCommand(status), listener);
    }

    @Override
    public void reqLightStatus(HmDevice device, DeviceListener listener) {
        sendCommand(device, new ReqLightStatusCommand(), listener);
    }

    @Override
    public void reqBrightness(HmDevice device, DeviceListener listener) {
        sendCommand(device, new ReqBrightnessCommand(), listener);
    }

    @Override
    public void sendCommand(HmDevice device, Command command, DeviceListener listener) {
        // A null device or command is dropped silently and the listener is never called. A device
        // with no preferred protocol also gets no controller, so nothing is sent.
        if (device != null && command != null) deviceConnect.sendCommand(device, command, listener);
    }

    @Override
    public void registerGlobalListener(DeviceListener listener) {
        // Global listeners get every message. In deliver, a global listener that is also the
        // command's own listener is skipped, so it is not called twice.
        deviceConnect.registerGlobalListener(listener);
    }

    @Override
    public void unregisterGlobalListener(DeviceListener listener) {
        deviceConnect.unregisterGlobalListener(listener);
    }
}
