/*
 * Receives a device's messages: onChanged for set commands and notifications the device sends
 * unasked, onRead for replies to requests.
 */
package com.quavorio.sdk.control;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.StatusCode;

public interface DeviceListener {
    void onChanged(HmDevice device, StatusCode code, BaseMessage msg);

    void onRead(HmDevice device, StatusCode code, BaseMessage msg);
}
