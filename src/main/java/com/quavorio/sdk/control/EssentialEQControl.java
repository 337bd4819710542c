package com.quavorio.sdk.control;

import com.quavorio.sdk.device.HmDevice;

public interface EssentialEQControl extends BaseControl {

    /**
     * Values for the eqMode parameter of setEQMode. It is a plain Int, so other values are not
     * rejected by the compiler.
     */
    int IN_DOOR_MODE = 0;
    int OUT_DOOR_MODE = 1;

    /**
     * Get the current EQ mode
     *
     * @param device Connected device
     * @param listener Callback listener to get result
     */
    void getEQMode(HmDevice device, DeviceListener listener);

    /**
     * Set the EQ mode
     *
     * @param device Connected device
     * @param eqMode EQ mode
     * @param listener Callback listener to get result
     */
    void setEQMode(HmDevice device, int eqMode, DeviceListener listener);
}
