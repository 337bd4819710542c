/*
 * Declares DJ effect operations on an HmDevice: one status query and two setters, each taking a
 * DeviceListener callback.
 */
package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DjEffectButton
import com.quavorio.sdk.utils.DjEffectToneId

interface DjEffectControl : BaseControl {

    fun getDjStatus(device: HmDevice, listener: DeviceListener)

    /**
     * Sets a button's effect and its tone in one call, unlike setDjEffectTone, which takes only a
     * tone.
     */
    fun setDjEffectStatus(
        device: HmDevice,
        button: DjEffectButton,
        toneId: DjEffectToneId,
        listener: DeviceListener
    )

    fun setDjEffectTone(
        device: HmDevice,
        toneId: DjEffectToneId,
        listener: DeviceListener
    )
}
