package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice

interface EssentialEQControl : BaseControl {

    /**
     * Values for the eqMode parameter of setEQMode. It is a plain Int, so other values are not
     * rejected by the compiler.
     */
    companion object {
        const val IN_DOOR_MODE = 0
        const val OUT_DOOR_MODE = 1
    }

    /**
     * Get the current EQ mode
     *
     * @param device Connected device
     * @param listener Callback listener to get result
     */
    fun getEQMode(device: HmDevice, listener: DeviceListener)

    /**
     * Set the EQ mode
     *
     * @param device Connected device
     * @param eqMode EQ mode
     * @param listener Callback listener to get result
     */
    fun setEQMode(device: HmDevice, eqMode: Int, listener: DeviceListener)
}
