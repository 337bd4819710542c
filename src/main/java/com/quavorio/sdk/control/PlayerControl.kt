/*
 * Declares playback control for an HmDevice: reading player info and setting play state, volume
 * and mute, each with a DeviceListener callback.
 */
package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.MuteStatus
import com.quavorio.sdk.utils.PlayerStatus

interface PlayerControl : BaseControl {
    fun getPlayerInfo(device: HmDevice, listener: DeviceListener)
    fun setPlayerStatus(device: HmDevice, status: PlayerStatus, listener: DeviceListener)
    fun setVolume(device: HmDevice, value: Int, listener: DeviceListener)
    fun setMuteStatus(device: HmDevice, status: MuteStatus, listener: DeviceListener)
}
