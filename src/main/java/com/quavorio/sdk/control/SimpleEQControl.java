/*
 * Reads a device's simple EQ and writes one given as SimpleEQSettings; the answer goes to the
 * listener.
 */
package com.quavorio.sdk.control;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.SimpleEQSettings;

public interface SimpleEQControl extends BaseControl {
    void getEQ(HmDevice device, DeviceListener listener);

    void setEQ(HmDevice device, SimpleEQSettings simpleEq, DeviceListener listener);
}
