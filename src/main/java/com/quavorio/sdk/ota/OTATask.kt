package com.quavorio.sdk.ota

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.OTAStatus
import java.util.Locale

interface OTATask {

    fun startFirmwareOta(device: HmDevice, otaConfig: RemoteOTAConfig)

    fun stopFirmwareOta(device: HmDevice)

    fun startDownloadOtaFile(device: HmDevice, otaConfig: RemoteOTAConfig)

    fun requestRemoteConfig(device: HmDevice)

    fun requestRemoteConfig(device: HmDevice, configUrl : String)

    fun requestFirmwareWhatsNew(device: HmDevice, locale: Locale)

    fun applyNewFirmware(device: HmDevice)

	fun getOTAStatus(): OTAStatus

	fun registerOTAStatusListener(listener: StatusListener)

	fun unregisterOTAStatusListener(listener: StatusListener)

    fun getTotalLen(): Long

    fun getTransferredLen(): Long

	fun getBreakPointOffset(): Long

	fun getDownloadProgress(): Int

	fun getUpgradeProgress(): Int

    /**
     * Every callback names the device it concerns, so one listener can serve several devices.
     */
    interface StatusListener {
        /**
         * The code is passed along with the new status.
         */
        fun onOTAStatusChanged(hmDevice: HmDevice, newStatus : OTAStatus, code : Int)

        fun onRemoteConfigRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig)

        fun onFwWhatsNewRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig)

        fun onDFUInfoRead(hmDevice: HmDevice, otaDfuInfo: OTADfuInfo)
    }

}
