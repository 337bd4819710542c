/*
 * Backs a dashboard screen for one main device, turning device and OTA callbacks into page-state
 * strings posted to pageStatus through smartPostValue. onResume requires A2DP to be connected,
 * then registers a device listener and, for Charge3 product IDs, an OTA status listener; onPause
 * removes the same listeners. Device messages go through processMsg, which refreshes the
 * link/normal page mode, reports MFB and firmware status, and starts the remote firmware lookup.
 * The OTA listener then chains remote config to a "what's new" request and an update check, whose
 * download success finally posts update-available. Any disconnect seen along the way finishes the
 * activity through finishSelf.
 */
package com.quavorio.jbl.portable.ui.activities.tws

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.ui.activities.MainConnectActivity
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.utils.QSGUtil
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.SetMFBCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.ota.OTADfuInfo
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus
import com.quavorio.sdk.utils.StatusCode

class TwsDashboardActivityViewModel : BaseViewModel() {
    companion object {
        const val TAG = "TwsDashboardActivityViewModel"
        /**
         * Page states posted to pageStatus; PAGE_NORMAL_MODE and PAGE_LINK_MODE are also stored in
         * pageMode.
         */
        const val PAGE_NORMAL_MODE = "PAGE_NORMAL_MODE"
        const val PAGE_LINK_MODE = "PAGE_LINK_MODE"
        const val PAGE_MFB_RETRIEVED = "PAGE_MFB_RETRIEVED"
        const val PAGE_STATUS_FIRMWARE = "PAGE_STATUS_FIRMWARE"
        const val PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE"
        const val PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE"

        const val PAGE_TUTORIAL = "PAGE_TUTORIAL"
    }

    /**
     * Only syncDeviceList sets this; while it is still null, openJBLConnect treats the device as
     * linked and opens MainConnectActivity.
     */
    var pageMode: String? = null

    /**
     * Prefers the product config's URL and falls back to a lookup by product ID when that URL is
     * null or empty.
     */
    val qsgUrl: String?
        get() {
            val qsgUrl: String? = DeviceUtils.getProductItem(mainDevice.devicePid).qsgUrl
            return if (qsgUrl.isNullOrEmpty()) {
                QSGUtil.getQSGUrlByPid(mainDevice.devicePid)
            } else {
                qsgUrl
            }
        }

    /**
     * The command goes out with a null callback, so the analytics event below is logged whether or
     * not the device accepts it.
     */
    fun sendMFBCmd(mfb: Byte) {
        val command: Command = SetMFBCommand(mfb)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, command, null)
        logMFB(mfb)
    }

    /**
     * Maps 0 to play_pause and 1 to voice_assistance; any other value omits di_mfb_status, and
     * with no main device an empty bundle is still logged.
     */
    fun logMFB(mfbStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "update_mfb")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            if (mfbStatus.compareTo(0) == 0)
                bundle.putString("di_mfb_status", "play_pause")
            else if (1.compareTo(mfbStatus) == 0)
                bundle.putString("di_mfb_status", "voice_assistance")
        }
        logBundle("event_action", bundle)
    }

    /**
     * Same shape as logMFB: 0 logs "off", 1 logs "on", other values leave di_hfp_status out.
     */
    fun logHFP(hfpStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "update_hfp")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            if (hfpStatus.compareTo(0) == 0)
                bundle.putString("di_hfp_status", "off")
            else if (1.compareTo(hfpStatus) == 0)
                bundle.putString("di_hfp_status", "on")
        }
        logBundle("event_action", bundle)
    }


    override fun onResume() {
        super.onResume()
        if (mainDevice!!.isA2dpConnected) {
            DeviceMgr.getDeviceController(mainDevice)
                ?.registerGlobalListener(deviceListener)

            // Registration depends on the same Charge3 check as in onPause, so each registration
            // has a matching removal.
            if (DeviceUtils.isCharge3Pid(mainDevice!!.devicePid)) {
                DeviceMgr.getOTATask(mainDevice)?.registerOTAStatusListener(otaListener)
            }
            syncDeviceList()

            // get firmware version
            if (DeviceUtils.isCharge3Pid(mainDevice!!.devicePid)) {
                // With no stored version the device is asked first; its FIRMWARE_STATUS reply
                // reaches processMsg, which calls requestRemoteFirmware, so both branches end in
                // the remote lookup.
                if (TextUtils.isEmpty(mainDevice!!.firmwareVer)) {
                    DeviceMgr.getDeviceController(mainDevice)?.getFirmwareVer(mainDevice, null)
                } else {
                    requestRemoteFirmware(
                        activityWeakReference.get()?.applicationContext
                    )
                }
            }
        } else {
            finishSelf()
        }
    }

    /**
     * The page is in link mode exactly when the main device holds another HmDevice under
     * KEY_TWS_LINKED_DEVICE.
     */
    private fun syncDeviceList() {
        val twsLinkedDevice: HmDevice? =
            mainDevice!!.getExtraInfo("KEY_TWS_LINKED_DEVICE") as HmDevice?
        if (twsLinkedDevice == null) {
            pageMode = PAGE_NORMAL_MODE
        } else {
            pageMode = PAGE_LINK_MODE
        }
        smartPostValue(pageStatus, pageMode)
    }

    override fun onPause() {
        super.onPause()
        DeviceMgr.getDeviceController(mainDevice)
            ?.unregisterGlobalListener(deviceListener)

        if (DeviceUtils.isCharge3Pid(mainDevice!!.devicePid)) {
            DeviceMgr.getOTATask(mainDevice)
                ?.unregisterOTAStatusListener(otaListener)
        }
    }

    /**
     * Sets the auto-connect flag before finishing, so the next connect screen knows the device
     * dropped.
     */
    private fun finishSelf() {
        Logger.d(TAG, "shouldAutoLaunch set to true as device is disconnected")
        ConnectDeviceType.shouldAutoConnect = true
        activityWeakReference.get()?.finish()
    }

    /**
     * Reads and change notifications are handled identically.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    private val otaListener: OTATask.StatusListener = object : OTATask.StatusListener {
        override fun onOTAStatusChanged(device: HmDevice, newStatus: OTAStatus, i: Int) {
            // The update is shown as available only once its file has downloaded, not when a newer
            // version is first found.
            if (OTAStatus.STATUS_DOWNLOAD_SUCCEED === newStatus) {
                smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE)
            }
        }

        override fun onDFUInfoRead(device: HmDevice, dfuInfo: OTADfuInfo) {}
        // A config for another device or a null config reports no update; the main device's config
        // triggers both the notes request and the version check.
        override fun onRemoteConfigRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig?) {
            if ((hmDevice == mainDevice) && (remoteOTAConfig != null)) {
                requestRemoteFirmwareWhatsNew()
                checkUpdateAvailable(remoteOTAConfig)
            } else {
                smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE)
            }
        }

        override fun onFwWhatsNewRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig?) {
            if ((hmDevice == mainDevice) && (remoteOTAConfig != null)) {
                // The notes are copied only into a config the device already holds; if it has
                // none, they are dropped.
                mainDevice!!.remoteOTAConfig?.let {
                    mainDevice!!.remoteOTAConfig.whatsNewContent = remoteOTAConfig.whatsNewContent
                }
            }
        }
    }

    /**
     * Uses the activity's current locale, so nothing is requested once the activity reference is
     * gone.
     */
    fun requestRemoteFirmwareWhatsNew() {
        // Only ask for the "what's new" text when it hasn't been loaded yet.
        if (mainDevice!!.remoteOTAConfig != null && TextUtils.isEmpty(mainDevice!!.remoteOTAConfig.whatsNewContent)) {
            activityWeakReference.get()?.let {
                val locale = it.resources.configuration.locale
                DeviceMgr.getOTATask(mainDevice)?.requestFirmwareWhatsNew(mainDevice, locale)
            }
        }
    }

    /**
     * Posts update-unavailable unless every check passes: config present, device connected, remote
     * version non-null, the version supported and newer than the local one. On success it only
     * starts the download; the available state comes later from otaListener.
     */
    private fun checkUpdateAvailable(remoteOTAConfig: RemoteOTAConfig?) {
        var shouldUpdate = false
        if (remoteOTAConfig != null && mainDevice!!.isConnected) {
            val remoteVersion = remoteOTAConfig.version
            if (remoteVersion != null) {
                // check ota available
                if (Util.isOTAVersionSupported(
                        mainDevice!!.devicePid,
                        mainDevice!!.firmwareVer,
                        remoteOTAConfig
                    ) && Util.hasNewFirmware(
                        remoteOTAConfig.version,
                        mainDevice!!.firmwareVer
                    )
                ) {
                    DeviceMgr.getOTATask(mainDevice)
                        ?.startDownloadOtaFile(mainDevice, remoteOTAConfig)
                    shouldUpdate = true
                }
            }
        }
        if (!shouldUpdate) {
            smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE)
        }
    }

    /**
     * Normal mode shows the tutorial page; otherwise MainConnectActivity opens for the device's
     * connect address.
     */
    fun openJBLConnect() {
        if (pageMode.equals(PAGE_NORMAL_MODE)) {
            Logger.d(TAG, "mainDevice.role == DeviceRole.NORMAL")
            smartPostValue(pageStatus, PAGE_TUTORIAL)
        } else {
            Logger.d(TAG, "mainDevice.role != DeviceRole.NORMAL")
            val intent = Intent(
                activityWeakReference.get(),
                MainConnectActivity::class.java
            )
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice!!.connectAddress)
            activityWeakReference.get()?.startActivity(intent)
        }
    }

    /**
     * Messages from other devices or with a non-success code are ignored; a success arriving while
     * either connection flag is false closes the screen.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        if (device == mainDevice) {
            if (code == StatusCode.STATUS_SUCCESS) {
                if (device!!.isA2dpConnected && device.isConnected) {
                    if (msg.msgID == MessageID.MFB_STATUS) {
                        smartPostValue(pageStatus, PAGE_MFB_RETRIEVED)
                    } else if (msg.msgID == MessageID.DEVICE_INFO) {
                        // Device info may report a newly linked or unlinked partner, so the page
                        // mode is recomputed.
                        syncDeviceList()
                    } else if (msg.msgID == MessageID.FIRMWARE_STATUS) {
                        smartPostValue(pageStatus, PAGE_STATUS_FIRMWARE)

                        // Local firmware version is known, look up the remote firmware.
                        requestRemoteFirmware(activityWeakReference.get()?.applicationContext)
                    }
                } else {
                    finishSelf()
                }
            }
        }
    }

    /**
     * Reacts only to a disconnect whose address matches the main device's MAC or BLE address,
     * ignoring case; the flag is cleared before finishing so later checks see it disconnected.
     */
    override fun onA2DPConnected(address: String, connected: Boolean) {
        super.onA2DPConnected(address, connected)
        if (!connected && (address.equals(
                mainDevice!!.deviceMAC,
                true
            ) || address.equals(mainDevice!!.bleAddress, true))
        ) {
            mainDevice!!.isA2dpConnected = connected
            finishSelf()
        }
    }
}
