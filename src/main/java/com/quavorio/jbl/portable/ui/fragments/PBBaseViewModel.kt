/*
 * Swaps the stereo left/right channel of BaseViewModel's main device and, for some products, gives
 * its partner the opposite channel. getSlave finds that partner in the device list for the main
 * device's platform.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils

open class PBBaseViewModel : BaseViewModel() {



    fun switchChanel() {
        if (mainDevice == null) {
            return
        }
        // When isVimicroOrActionsProduct and isTwsProduct are both false, local fields and devices
        // both change: main left becomes right with the partner left, and any other main channel
        // becomes left with the partner right.
        if (!DeviceUtils.isVimicroOrActionsProduct(mainDevice) && !DeviceUtils.isTwsProduct(mainDevice)) {
            if (mainDevice?.channel== AudioChannel.STEREO_LEFT) {
                mainDevice?.channel= AudioChannel.STEREO_RIGHT
                DeviceMgr.getDeviceController(mainDevice)?.setAudioChannel(mainDevice, AudioChannel.STEREO_RIGHT, null)
                getSlave()?.apply {
                    channel= AudioChannel.STEREO_LEFT
                    DeviceMgr.getDeviceController(this)?.setAudioChannel(this, AudioChannel.STEREO_LEFT, null)
                }
            } else {
                mainDevice?.channel= AudioChannel.STEREO_LEFT
                DeviceMgr.getDeviceController(mainDevice)?.setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null)
                getSlave()?.apply {
                    channel= AudioChannel.STEREO_RIGHT
                    DeviceMgr.getDeviceController(this)?.setAudioChannel(this, AudioChannel.STEREO_RIGHT, null)
                }
            }
        } else {
            // Here only the command to the main device is sent; its local channel field and the
            // partner stay unchanged.
            if (mainDevice?.channel== AudioChannel.STEREO_LEFT) {
                DeviceMgr.getDeviceController(mainDevice)?.setAudioChannel(mainDevice, AudioChannel.STEREO_RIGHT, null)
            } else {
                DeviceMgr.getDeviceController(mainDevice)?.setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null)
            }
        }
        // Logged after either branch, but not when mainDevice is null, since that returns early.
        logUpdatePartyBoostAction("switch_channel")
    }

    fun getMaster(): HmDevice {
        return mainDevice
    }

    fun getSlave(): HmDevice? {
        // A partner is returned only when the list holds exactly two devices: the first whose MAC
        // differs, ignoring case, from the main device's connect address; any other count gives
        // null.
        val deviceList: Collection<HmDevice?>? = getDeviceList(mainDevice?.platform, true)
        if (deviceList !== null && deviceList.size == 2) {
            for (hmDevice in deviceList) {
                if(!mainDevice?.connectAddress.equals(hmDevice?.deviceMAC, ignoreCase = true)){
                   return hmDevice
                }
            }
        }
        return null
    }

}
