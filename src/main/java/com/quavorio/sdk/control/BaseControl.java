package com.quavorio.sdk.control;

import com.quavorio.sdk.Command;
import com.quavorio.sdk.device.HmDevice;

/**
 * Base of every control interface here, so each control can register global listeners and send raw
 * commands.
 */
public interface BaseControl {
    void registerGlobalListener(DeviceListener listener);

    void unregisterGlobalListener(DeviceListener listener);

    /**
     * Sends one command; the listener may be null.
     */
    void sendCommand(HmDevice device, Command command, DeviceListener listener);
}
