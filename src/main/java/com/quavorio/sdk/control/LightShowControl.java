/*
 * Light-show calls on one device: setting a pattern, the brightness and the light on or off, and
 * reading these back along with the pattern list.
 */
package com.quavorio.sdk.control;

import com.quavorio.sdk.device.HmDevice;

public interface LightShowControl extends BaseControl {
    /**
     * As SetNormalPatternCommand reads them, id is a one-byte hex id, color is "rrggbb" and status
     * is "00" or "01"; that constructor takes status first.
     */
    void setPatternForNormal(HmDevice device, String id, String color, String status, DeviceListener listener);

    void setPatternForCustom(HmDevice device, String id, String color, String status, DeviceListener listener);

    void setBrightness(HmDevice device, int brightnessValue, DeviceListener listener);

    void getPatternList(HmDevice device, DeviceListener listener);

    void setLightStatus(HmDevice device, byte status, DeviceListener listener);

    void reqLightStatus(HmDevice device, DeviceListener listener);

    void reqBrightness(HmDevice device, DeviceListener listener);
}
