/*
 * Declares reading and writing karaoke status on an HmDevice; the setter takes raw bytes.
 */
package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice

interface KaraokeControl : BaseControl {
    fun getKaraokeStatus(device: HmDevice,listener: DeviceListener)

    fun setKaraokeStatus(
        device: HmDevice,
        status: ByteArray,
        listener: DeviceListener
    )
}
