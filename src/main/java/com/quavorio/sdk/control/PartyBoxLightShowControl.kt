package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.Color
import com.quavorio.sdk.utils.ColorMode
import com.quavorio.sdk.utils.CustomLightPattern
import com.quavorio.sdk.utils.LightElements
import com.quavorio.sdk.utils.LightPattern
import com.quavorio.sdk.utils.SoloPattern
import com.quavorio.sdk.utils.SoloPatternMode

/**
 * Light show control with typed parameters for patterns, elements and colors. Every result is
 * delivered through the listener passed with the call.
 */
interface PartyBoxLightShowControl : BaseControl {
    /**
     * Get the Light Show data of the device
     *
     * @param device Connected device
     * @param listener Callback listener to get result
     */
    fun getLightInfo(device: HmDevice, listener: DeviceListener)

    /**
     * Set/Select a Light Show pattern
     *
     * @param device Connected device
     * @param pattern Pattern ID & status mode
     * @param listener Callback listener to get result
     */
    fun setActivePattern(device: HmDevice, pattern: LightPattern, listener: DeviceListener)

    /**
     * Set the status of an inactive light pattern
     *
     * @param device Connected device
     * @param pattern Pattern ID & status mode
     * @param status Pattern status
     * @param listener Callback listener to get result
     */
    fun setInactiveLightPatternStatus( device: HmDevice, pattern: LightPattern, status:Boolean, listener: DeviceListener)

    /**
     * The solo pattern status is a SoloPatternMode, while the inactive pattern and element setters
     * take a Boolean.
     */
    fun setSoloPatternStatus(device: HmDevice, pattern: SoloPattern, status: SoloPatternMode, listener: DeviceListener )

    /**
     * All custom patterns go in a single call as one list.
     */
    fun setCustomLightPattern(device: HmDevice, patternList: List<CustomLightPattern>, listener: DeviceListener)

    fun setLightElementStatus(device: HmDevice, elements: LightElements, status: Boolean, listener: DeviceListener)

    /**
     * isLooping is a ColorMode value, not a Boolean.
     */
    fun setLightShowColorStatus(device: HmDevice, isLooping: ColorMode, color: Color, listener: DeviceListener)
}
