package com.quavorio.sdk.control

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AudioChannel

/**
 * Device-wide settings and queries. Setters take raw Byte or Int values with no range checked by
 * these signatures, and every result comes back through the listener given to that call.
 */
interface DeviceStatusControl : BaseControl {
    fun getBatteryInfo(device: HmDevice, listener: DeviceListener)
    fun getDeviceInfo(device: HmDevice, listener: DeviceListener)
    fun getSingleDeviceInfo(device: HmDevice, listener: DeviceListener)
    fun getFirmwareVer(device: HmDevice, listener: DeviceListener)
    fun setDeviceName(device: HmDevice, deviceName: String, listener: DeviceListener)
    fun identifyDevice(device: HmDevice, listener: DeviceListener)
    fun setMultiAIStatus(device: HmDevice, ai: Int, listener: DeviceListener)
    fun getMultiAIStatus(device: HmDevice, listener: DeviceListener)
    fun getPlaytimeBoostStatus(device: HmDevice, listener: DeviceListener)
    fun setPlaytimeBoostStatus(device: HmDevice, status: Byte, listener: DeviceListener)
    fun getAutoPowerOffStatus(device: HmDevice, listener: DeviceListener)
    fun setAutoPowerOffStatus(device: HmDevice, autoPowerOff: Int, listener: DeviceListener)
    fun getAutoPlayPauseStatus(device: HmDevice, listener: DeviceListener)
    fun setAutoPlayPauseStatus(device: HmDevice, enableOrNot: Boolean, listener: DeviceListener)
    fun getLeAudioStatus(device: HmDevice, listener: DeviceListener)
    fun setLeAudioStatus(device: HmDevice, status: Byte, listener: DeviceListener)
    fun getFeedbackToneStatus(device: HmDevice, listener: DeviceListener)
    fun setFeedbackToneStatus(device: HmDevice, status: Byte, listener: DeviceListener)
    /**
     * The three Auracast setters share one Byte signature, so a value meant for one mode compiles
     * for the others.
     */
    fun setPartyBoxAuracastMode(device: HmDevice, status: Byte, listener: DeviceListener)
    fun setProAuracastMode(device: HmDevice, status: Byte, listener: DeviceListener)
    fun setProtocol4AuracastMode(device: HmDevice, status: Byte, listener: DeviceListener)
    /**
     * The channel is typed as AudioChannel here, unlike the raw Byte status setters.
     */
    fun setAudioChannel(device: HmDevice, channel: AudioChannel, listener: DeviceListener)
    fun getAudioChannel(device: HmDevice, listener: DeviceListener)
    fun getAdvancedEQ(device: HmDevice, listener: DeviceListener)
    fun setSQStatus(device: HmDevice, status: Byte, listener: DeviceListener)
    fun setLinkMode(device: HmDevice, status: Byte, listener: DeviceListener)
    fun setChannelLock(device: HmDevice, status: Byte, listener: DeviceListener)
}
