/*
 * Drives the dashboard screen for one speaker, the mainDevice from BaseViewModel. On resume it
 * checks the Bluetooth and location prerequisites, registers a receiver and the connection,
 * controller and OTA listeners, and then either starts a connection or queries the device state.
 * Every device reply passes through processMsg, which turns message ids into string events posted
 * to pageStatus. A disconnect, a lost A2DP link, Bluetooth turned off or an offline report posts
 * PAGE_FINISH_SELF instead. A known firmware version leads to a remote config request, whose
 * answer triggers a what's-new fetch and a version check that may start a download.
 */
package com.quavorio.jbl.portable.ui.activities.connect.plus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.utils.QSGUtil
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqEQModeCommand
import com.quavorio.sdk.command.ReqHFPCommand
import com.quavorio.sdk.command.ReqMFBCommand
import com.quavorio.sdk.command.SetAppAckCommand
import com.quavorio.sdk.command.SetEQModeCommand
import com.quavorio.sdk.command.SetHFPCommand
import com.quavorio.sdk.command.SetMFBCommand
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.BatteryInfo
import com.quavorio.sdk.ota.OTADfuInfo
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus
import com.quavorio.sdk.utils.StatusCode
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

/**
 * Also acts as a scan listener, so other speakers showing up nearby cause the party boost page
 * mode to be recomputed.
 */
class ConnectPlusDashboardActivityViewModel : BaseViewModel(), ScanManager.ScanListener {

    /**
     * Last computed layout mode: PAGE_NORMAL_MODE, PAGE_STEREO_MODE or PAGE_PARTY_MODE.
     * updatePartyBoostPage reassigns it only in matching cases, so in every other case the old
     * value is posted again.
     */
    var pageMode = PAGE_NORMAL_MODE


    /**
     * Role seen at init or at the last LINK_MODE_STATUS message. Comparing against it lets
     * processMsg react to an actual role change rather than to every repeated status.
     */
    private var previousRole: DeviceRole? = null

    /**
     * Snapshot used to suppress battery refresh events from DEVICE_INFO replies whose battery info
     * equals the last one seen.
     */
    private var previousBatteryInfo: BatteryInfo? = null

    /**
     * Guards the one-time batch of feature queries in retrieveInfoOnceConnected. Nothing in this
     * class resets it to false, so later reconnects repeat only the firmware step.
     */
    var infoRetrieved = false

    /**
     * Seeds the change-detection snapshots from the device before any listener is registered.
     * Because of this, a first LINK_MODE_STATUS carrying an unchanged role posts no role-change
     * event.
     */
    override fun init(fragmentActivity: FragmentActivity, device: HmDevice?) {
        super.init(fragmentActivity, device)
        mainDevice?.let {
            previousRole = mainDevice.role
            previousBatteryInfo = mainDevice.batteryInfo

        }
    }

    /**
     * Registered in onResume only while A2DP is connected, and unregistered in onPause.
     */
    private val mDataAnalyticsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }


    override fun onResume() {
        super.onResume()
        // For a BLE-preferred device, disabled location or a missing Bluetooth permission ends the
        // screen before anything is registered. The return skips the rest of onResume.
        activityWeakReference.get()?.let { activity ->
            if (mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_BLE) {
                if (!isBluetoothLocationEnabled(activity.applicationContext) || !isBluetoothPermissionGranted(
                        activity.applicationContext
                    )
                ) {
                    finishSelf()
                    return
                }
            }

        }
        // Without an A2DP link the dashboard is not set up at all, and the else branch finishes
        // it.
        if (mainDevice != null && mainDevice.isA2dpConnected) {
            activityWeakReference.get()?.let {

                val filter = IntentFilter("amazon.send.analytics.data")
                // The overload that takes a flag exists from API 33. RECEIVER_NOT_EXPORTED stops
                // broadcasts sent by other apps from reaching this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.registerReceiver(mDataAnalyticsReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    it.registerReceiver(mDataAnalyticsReceiver, filter)
                }
            }

            // Each resume resets the firmware state to unavailable. Only a completed OTA download
            // later posts the available state.
            smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE)

            DeviceMgr.getDeviceConnector(mainDevice)
                ?.registerConnectionListener(connectionListener)
            DeviceMgr.getDeviceController(mainDevice)?.registerGlobalListener(
                deviceListener
            )
            DeviceMgr.getOTATask(mainDevice)?.registerOTAStatusListener(otaListener)
            addScanListener(this)
            // A connect is requested when the device is not connected and it is NORMAL role,
            // matches the Csr, Qcc or Tws product checks, or prefers GATT over BR/EDR. Example: a
            // disconnected, BLE-preferred device with a non-normal role that matches none of the
            // product checks is neither connected nor queried here.
            if (!mainDevice.isConnected && (mainDevice.role == DeviceRole.NORMAL || DeviceUtils.isCsrProduct(mainDevice) || DeviceUtils.isQccProduct(
                    mainDevice
                ) || DeviceUtils.isTwsProduct(mainDevice) || (!mainDevice.isConnected && mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR))
            ) {
                DeviceMgr.getDeviceConnector(mainDevice)?.connect(mainDevice)
            } else {
                // An already connected device skips the connect call and is queried at once. An
                // unconnected one is queried later from connectionListener, once it reports
                // connected.
                if (mainDevice.isConnected) {
                    retrieveInfoOnceConnected()
                }
            }
        } else {
            finishSelf()
        }
    }


    /**
     * Undoes the registrations made in onResume. unregisterReceiver throws if the receiver was
     * never registered, for example when onResume finished early, so that exception is swallowed.
     */
    override fun onPause() {
        super.onPause()
        try {
            activityWeakReference.get()?.let {
                it.unregisterReceiver(mDataAnalyticsReceiver)
            }
        } catch (ignored: java.lang.Exception) {
        }


        DeviceMgr.getDeviceConnector(mainDevice)?.unregisterConnectionListener(connectionListener)
        DeviceMgr.getDeviceController(mainDevice)?.unregisterGlobalListener(
            deviceListener
        )
        DeviceMgr.getOTATask(mainDevice)?.unregisterOTAStatusListener(otaListener)
    }

    /**
     * Shared handler for reads and change notifications. Messages from other devices, or with a
     * non-success code, are ignored. For the main device it first recomputes and posts the party
     * boost mode, then maps the message id to a page event. If either the A2DP link or the data
     * connection is down, any successful message finishes the screen instead.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        Logger.d("msg", "msg = $msg device.equals(mainDevice) = ${device.equals(mainDevice)} device = ${device.role}")
        if (device.equals(mainDevice) && code == StatusCode.STATUS_SUCCESS) {
            updatePartyBoostPage()
            if (device.isA2dpConnected && device.isConnected) {
                 if (msg.getMsgID() == MessageID.BATTERY_STATUS) {
                    smartPostValue(pageStatus, PAGE_STATUS_BATTERY)
                } else if (msg.getMsgID() == MessageID.FIRMWARE_STATUS) {
                    smartPostValue(pageStatus, PAGE_STATUS_FIRMWARE)
                    // A firmware reply means the version is now known, so the remote OTA config
                    // can be requested. Its answer arrives in otaListener.onRemoteConfigRead.
                    requestRemoteFirmware(activityWeakReference.get()?.applicationContext)
                } else if (msg.getMsgID() == MessageID.DEVICE_INFO) {
                    // Posts a battery refresh only when the new info is non-null and differs from
                    // the stored snapshot according to BatteryInfo equality, then stores it.
                    if (device.batteryInfo != null && device.batteryInfo != previousBatteryInfo) {
                        previousBatteryInfo = device.batteryInfo
                        smartPostValue(pageStatus, PAGE_STATUS_BATTERY)

                    }
                    // Every successful DEVICE_INFO reply triggers the app acknowledgement, which
                    // sendAppAck sends only for Qcc or Csr products.
                    sendAppAck()
                } else if (msg.getMsgID() == MessageID.LINK_MODE_STATUS) {
                    // The snapshot is updated before the check, so each change is reported once.
                    // Example: NORMAL to a party role posts the role-change event and
                    // OPEN_CARD_PARTY_BOOST. A change back to NORMAL posts only the mode already
                    // sent by updatePartyBoostPage.
                    val roleChanged = device.role != previousRole
                    previousRole = device.role
                    if (roleChanged && device.role != DeviceRole.NORMAL) {
                        smartPostValue(
                            pageStatus,
                            PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL
                        )
                        smartPostValue(pageStatus, OPEN_CARD_PARTY_BOOST)
                        return
                    }
                } else if (msg.getMsgID() == MessageID.EQ_STATUS) {
                    smartPostValue(pageStatus, PAGE_STATUS_UPDATE_EQ)
                } else if (msg.getMsgID() == MessageID.MFB_STATUS) {
                    smartPostValue(pageStatus, PAGE_MFB_RETRIEVED)
                } else if (msg.getMsgID() == MessageID.HFP_STATUS) {
                    Logger.d("ConnectPlusDashboardActivityViewModel", "showSpeakerphoneLayout PAGE_HFP_RETRIEVED")
                    smartPostValue(pageStatus, PAGE_HFP_RETRIEVED)

                } else if (msg.getMsgID() == MessageID.EQ_MODE_STATUS) {
                    smartPostValue(pageStatus, PAGE_SOUND_MODE_RETRIEVED)
                } else if (msg.getMsgID() == MessageID.FEEDBACK_TONE_STATUS) {
                    smartPostValue(pageStatus, PAGE_REFRESH_FEEDBACK)
                }
            } else {
                finishSelf()
            }

        }

    }

    /**
     * Logs the change, sends the new tone without a callback, and writes it into the device model
     * at once. The model value is therefore set without waiting for a FEEDBACK_TONE_STATUS reply.
     */
    fun setFeedBackTone(feedbackTone: Byte) {
        logFeedback(feedbackTone)
        DeviceMgr.getDeviceController(mainDevice)?.setFeedbackToneStatus(mainDevice, feedbackTone, null)
        mainDevice.feedbackToneStatus = feedbackTone
    }

    /**
     * Byte 0 is logged as off and 1 as on; any other value leaves the status key out. If
     * mainDevice is null, the bundle still goes to logBundle, empty.
     */
    fun logFeedback(feedbackStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let {

            bundle.putString("di_action_type", "update_feedback_tone")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            if (feedbackStatus == 0x00.toByte()) {
                bundle.putString("di_feedback_tone_status", "off")
            } else if (1 == feedbackStatus.toInt()) {
                bundle.putString("di_feedback_tone_status", "on")
            }
        }
        logBundle("event_action", bundle)
    }
    /**
     * Reads and unsolicited changes are handled the same way, through processMsg.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)


        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)

        }
    }
    /**
     * Reacts only to devices with the main device's address, and only to the two states handled
     * below; other states are ignored.
     */
    private val connectionListener: DeviceConnector.ConnectionListener =
        object : DeviceConnector.ConnectionListener {


            override fun onStatusChanged(device: HmDevice?, toState: Int, protocol: DeviceProtocol) {
                if (mainDevice.hasSameAddressWith(device)) {
                    when (toState) {
                        // connected
                        2 -> {
                            smartPostValue(pageStatus, PAGE_CONNECTED)

                            // Runs on every reconnect. The firmware step repeats each time, while
                            // the rest is gated by infoRetrieved.
                            retrieveInfoOnceConnected()

                        }

                        // disconnected
                        0 -> {
                            finishSelf()
                        }
                    }
                }
            }

            override fun onDataReceived(deviceMessage: BaseMessage) {
            }

        }



    /**
     * Firmware chain: the remote config read leads to the what's-new fetch and the version check,
     * which may start a download. STATUS_DOWNLOAD_SUCCEED then posts the available state. Other
     * statuses and progress values are ignored.
     */
    private val otaListener: OTATask.StatusListener = object : OTATask.StatusListener {


        override fun onOTAStatusChanged(
            device: HmDevice,
            newStatus: OTAStatus,
            progress: Int
        ) {
            if (OTAStatus.STATUS_DOWNLOAD_SUCCEED == newStatus) {
                smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE)
            }
        }


        override fun onRemoteConfigRead(device: HmDevice, serverConfig: RemoteOTAConfig?) {
            // A config for another device, or a null config, is treated as no update.
            if (device == mainDevice && serverConfig != null) {
                requestRemoteFirmwareWhatsNew()
                checkUpdateAvailable(serverConfig)
            } else {
                smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE)
            }
        }

        override fun onFwWhatsNewRead(device: HmDevice, config: RemoteOTAConfig?) {
            if (device == mainDevice && config != null) {
               // Stores the fetched text in the main device's own config.
               // requestRemoteFirmwareWhatsNew checks that text for emptiness before fetching
               // again.
               mainDevice.remoteOTAConfig?.setWhatsNewContent(config.whatsNewContent)
            }
        }

        override fun onDFUInfoRead(device: HmDevice, otaDfuInfo: OTADfuInfo) {}
    }

    /**
     * count is the size of the list getDeviceList returns for the main device's platform with the
     * true flag. The tutorial is chosen if the device is disconnected, still NORMAL, or fewer than
     * two devices are listed. Example: connected, non-normal role and count 1 still opens the
     * tutorial.
     */
    fun openPartyBoost() {
        val count =
            getDeviceList(mainDevice.platform, true).size
        if (!mainDevice.isConnected || mainDevice.role == DeviceRole.NORMAL || count < 2) {
            smartPostValue(pageStatus, OPEN_PARTY_BOOST_TUTORIAL)
        } else {
            smartPostValue(pageStatus, OPEN_OLD_PARTY_BOOST)
        }
    }

    /**
     * Maps the current party boost status to a page mode and always posts pageMode. A disconnected
     * device keeps the previous mode, and a connected NORMAL device gets normal mode. For other
     * roles, one-speaker and single-side stereo give normal, left/right pairs give stereo, and two
     * or more party speakers give party. Any other status keeps the old mode.
     */
    fun updatePartyBoostPage() {
        val currentPartyBoostStatus = currentPartyBoostStatus
        if (!mainDevice.isConnected || mainDevice.role == DeviceRole.NORMAL) {
            if (mainDevice.isConnected && mainDevice.role == DeviceRole.NORMAL) {
                pageMode = PAGE_NORMAL_MODE
            }
        } else {
            if (currentPartyBoostStatus == SpeakerPartyBoostStatus.party_one_speaker || currentPartyBoostStatus == SpeakerPartyBoostStatus.stereo_only_left || currentPartyBoostStatus == SpeakerPartyBoostStatus.stereo_only_right) {
                pageMode = PAGE_NORMAL_MODE
            } else if (currentPartyBoostStatus == SpeakerPartyBoostStatus.stereo_left_right || currentPartyBoostStatus == SpeakerPartyBoostStatus.stereo_right_left) {
                pageMode = PAGE_STEREO_MODE
            } else if (currentPartyBoostStatus == SpeakerPartyBoostStatus.party_two_same_speakers || currentPartyBoostStatus == SpeakerPartyBoostStatus.party_two_diff_speakers || currentPartyBoostStatus == SpeakerPartyBoostStatus.party_more_speakers) {
                pageMode = PAGE_PARTY_MODE
            }
        }
        smartPostValue(pageStatus, pageMode)
    }

    /**
     * Fire-and-forget command; other product families get no acknowledgement.
     */
    private fun sendAppAck() {
        if (DeviceUtils.isQccProduct(mainDevice) || DeviceUtils.isCsrProduct(mainDevice)) {
            val cmd = SetAppAckCommand()
            DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, cmd, null)
        }

    }

    /**
     * If the firmware version is empty it is queried, and the FIRMWARE_STATUS reply then requests
     * the remote config; otherwise the config is requested directly. The remaining queries run
     * once per view model. Each is sent only if its cached value is unset and the product id
     * supports the feature, and the replies return through deviceListener.
     */
    private fun retrieveInfoOnceConnected() {
        if (TextUtils.isEmpty(mainDevice.firmwareVer)) {
            DeviceMgr.getDeviceController(mainDevice)?.getFirmwareVer(mainDevice, null)
        } else {
            requestRemoteFirmware(activityWeakReference.get()?.applicationContext)
        }
        if (!infoRetrieved) {
            infoRetrieved = true
            Logger.d(TAG, "connectplusDashboard viewmodel retrieveInfoOnceConnected ")

            if (mainDevice.simpleEQSettings == null && DeviceUtils.isSupportedFeature(mainDevice.devicePid,
                    "EQ_BALANCE_SUPPORT")) {
                DeviceMgr.getSimpleEQController(mainDevice)?.getEQ(mainDevice, null)
            }
            if (mainDevice.lightShowSettings == null && DeviceUtils.isSupportedFeature(mainDevice.devicePid,
                    "LED_SUPPORT")) {
                DeviceMgr.getLightShowController(mainDevice)?.getPatternList(mainDevice, null)
            }
            // -1 in these fields is treated here as a value not yet read from the device.
            if (mainDevice.lightStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "BRIGHTNESS_STATUS_SUPPORT")
            ) {
                DeviceMgr.getLightShowController(mainDevice)
                    ?.reqLightStatus(mainDevice, null)
            }
            if (mainDevice.brightness == -1 && DeviceUtils.isSupportedFeature(mainDevice.devicePid,
                    "BRIGHTNESS_SUPPORT")) {
                DeviceMgr.getLightShowController(mainDevice)?.reqBrightness(mainDevice, null)
            }

            if (mainDevice.mfbStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "MFB_SUPPORT")
            ) {
                val cmd1 = ReqMFBCommand()
                DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, cmd1, null)
            }
            if (mainDevice.hfpStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "HFP_SUPPORT")
            ) {
                // Skipped for the firmware versions listed in notSupportHFP, even when the feature
                // flag is set.
                if (!notSupportHFP(mainDevice)) {
                    val hfpCommand = ReqHFPCommand()
                    Logger.d(
                        "ConnectPlusDashboardActivityViewModel",
                        "showSpeakerphoneLayout ReqHFPCommand"
                    )
                    DeviceMgr.getDeviceController(mainDevice)
                        ?.sendCommand(mainDevice, hfpCommand, null)
                }
            }
            if (mainDevice.feedbackToneStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "FEEDBACK_SUPPORT")
            ) {
                if (!notSupportFeedback(mainDevice)) {
                    DeviceMgr.getDeviceController(mainDevice)?.getFeedbackToneStatus(mainDevice, null)
                }
            }

            if (mainDevice.eqMode == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "EQ_OUTDOOR_INDOOR_SUPPORT")
            ) {
                val eqModeCommand = ReqEQModeCommand()
                DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, eqModeCommand, null)
            }

            // Device info is requested in every first batch. Its reply drives the battery refresh
            // and sendAppAck.
            DeviceMgr.getDeviceController(mainDevice)
                ?.getDeviceInfo(mainDevice, null)

        }
    }


    /**
     * True only when one of two product id checks matches together with its one exact firmware
     * string, compared ignoring case. A null or different version gives false.
     */
    private fun notSupportHFP(mainDevice: HmDevice): Boolean {
        if ((DeviceUtils.isPulse3Pid(mainDevice.devicePid) && "2.2.0.0".equals(mainDevice.firmwareVer, true))
            || (DeviceUtils.isFlip4Pid(mainDevice.devicePid) && "3.2.0.0".equals(mainDevice.firmwareVer, true))) {
            return true
        }
        return false
    }
    /**
     * Same test as notSupportHFP, but with only the first of the two product and version pairs.
     */
    private fun notSupportFeedback(mainDevice: HmDevice): Boolean {
        if ((DeviceUtils.isPulse3Pid(mainDevice.devicePid) && "2.2.0.0".equals(mainDevice.firmwareVer, true))) {
            return true
        }
        return false
    }

    /**
     * Load the What's New online file
     */
    fun requestRemoteFirmwareWhatsNew() {
        // Fetches only when a remote config exists and its what's-new text is still empty. The
        // request uses the activity's configuration locale, and the text arrives in
        // onFwWhatsNewRead.
        if (mainDevice.remoteOTAConfig != null && TextUtils.isEmpty(mainDevice.remoteOTAConfig?.getWhatsNewContent())
        ) {
            activityWeakReference.get()?.let { activity ->
                val currentLocale = activity.resources
                    .configuration.locale
                DeviceMgr.getOTATask(mainDevice)
                    ?.requestFirmwareWhatsNew(mainDevice, currentLocale)
            }
        }
    }






    /**
     * Starts an OTA download only if the device is connected, the config has a version, Util says
     * the current firmware supports OTA, and Util.hasNewFirmware finds the remote version newer.
     * Every other case posts the unavailable state. The available state is posted later, when the
     * download succeeds.
     */
    private fun checkUpdateAvailable(config: RemoteOTAConfig?) {
        if (config != null && mainDevice.isConnected) {
            if (config.version != null) {
                val isOtaFwSupported = Util.isOTAVersionSupported(
                    mainDevice.devicePid,
                    mainDevice.firmwareVer, config
                )
                if (isOtaFwSupported && Util.hasNewFirmware(config.version, mainDevice.firmwareVer)) {
                    DeviceMgr.getOTATask(mainDevice)
                        ?.startDownloadOtaFile(mainDevice, config)

                } else {
                    smartPostValue(
                        pageStatus,
                        PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
                    )
                }
            } else {
                smartPostValue(
                    pageStatus,
                    PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
                )
            }
        } else {
            smartPostValue(
                pageStatus,
                PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
            )
        }
    }

    /**
     * Only Tws products get the identify request; for any other product this does nothing.
     */
    fun identifyDevice() {
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            DeviceMgr.getDeviceController(mainDevice)?.identifyDevice(mainDevice, null)
        }
    }

    /**
     * Sets the ConnectDeviceType.shouldAutoConnect flag before asking the observer to close the
     * screen.
     */
    private fun finishSelf() {
        Logger.d(TAG, "shouldAutoLaunch set to true as device is disconnected")
        ConnectDeviceType.shouldAutoConnect = true
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    override fun onBtEnabled(isEnable: Boolean) {
        super.onBtEnabled(isEnable)
        if (!isEnable) {
            finishSelf()
        }
    }

    /**
     * Location matters only for BLE-preferred devices, which matches the check in onResume.
     */
    override fun onLocationEnabled(isEnable: Boolean) {
        super.onLocationEnabled(isEnable)
        if (!isEnable) {
            if (mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_BLE) {
                finishSelf()
            }
        }
    }

    /**
     * When the network comes back, the remote firmware request is retried. When it is lost, the
     * firmware state is posted as unavailable.
     */
    override fun onNetworkEnabled(isEnable: Boolean) {
        super.onNetworkEnabled(isEnable)
        if (isEnable) {
            requestRemoteFirmware(activityWeakReference.get()?.applicationContext)
        } else {
            smartPostValue(pageStatus, PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE)
        }
    }

    /**
     * Compares the reported address against both the classic MAC and the BLE address, ignoring
     * case. The model flag is cleared before finishing, so a later onResume takes the finish
     * branch again.
     */
    override fun onA2DPConnected(deviceAdd: String?, a2dpIsConnected: Boolean) {
        super.onA2DPConnected(deviceAdd, a2dpIsConnected)
        if (!a2dpIsConnected &&
                (deviceAdd.equals(mainDevice.deviceMAC, ignoreCase = true) ||
                deviceAdd.equals(mainDevice.bleAddress, ignoreCase = true))
            ) {
            mainDevice.isA2dpConnected = false
            finishSelf()
        }
    }

    /**
     * Another device appearing may change the party boost status, so the page mode is recomputed.
     * Results for the main device's own address are ignored.
     */
    override fun onScanResult(scannedDevice: HmDevice) {
        if (!mainDevice.hasSameAddressWith(scannedDevice)) updatePartyBoostPage()


    }

    override fun onScanFailed(errorCode: Int, errorMsg: String?) {
    }

    /**
     * The screen closes only when the offline device shares the main device's address.
     */
    override fun onDeviceOffline(device: HmDevice) {
        if ((mainDevice.hasSameAddressWith(device))) {
            finishSelf()
        }
    }

    /**
     * Prefers qsgUrl from the product config. A null or empty value falls back to the QSGUtil
     * lookup by product id.
     */
    fun getQsgUrl(): String {
        val fromConfig: String? = DeviceUtils.getProductItem(mainDevice.devicePid).qsgUrl
        return if (!TextUtils.isEmpty(fromConfig)) {
           fromConfig!!
        } else {
            QSGUtil.getQSGUrlByPid(mainDevice.devicePid)
        }
    }

    /**
     * Unlike setFeedBackTone and sendHFPCmd, this does not write mfbStatus into the device model.
     */
    fun sendMFBCmd(mfb: Byte) {
        val cmd = SetMFBCommand(mfb)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, cmd, null)
        logMFB(mfb)
        SADataAnalyticManager.getInstance().logAppMfbMode()
    }

    /**
     * Byte 0 is logged as play_pause and 1 as voice_assistance; any other value leaves the status
     * key out.
     */
    fun logMFB(mfbStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "update_mfb")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            if (mfbStatus == 0x00.toByte()) {
                bundle.putString("di_mfb_status", "play_pause")
            } else if (1 == mfbStatus.toInt()) {
                bundle.putString("di_mfb_status", "voice_assistance")
            }
        }
        logBundle("event_action", bundle)
    }

    /**
     * Byte 0 is logged as off and 1 as on; any other value leaves the status key out.
     */
    fun logHFP(hfpStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "update_hfp")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            if (hfpStatus == 0x00.toByte()) {
                bundle.putString("di_hfp_status", "off")
            } else if (1 == hfpStatus.toInt()) {
                bundle.putString("di_hfp_status", "on")
            }
        }
        logBundle("event_action", bundle)
    }

    /**
     * Writes hfpStatus into the model right after sending, as setFeedBackTone does for the tone.
     */
    fun sendHFPCmd(hfp: Byte) {
        val cmd = SetHFPCommand(hfp)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, cmd, null)
        mainDevice?.hfpStatus = hfp
        logHFP(hfp)
        SADataAnalyticManager.getInstance().logAppHfpToggle()
    }

    /**
     * eqMode is not cached here, and the device model changes only through whatever EQ_MODE_STATUS
     * reply follows.
     */
    fun sendEQModeCmd(eqMode: Byte) {
        val cmd = SetEQModeCommand(eqMode)
        DeviceMgr.getDeviceController(mainDevice)?.sendCommand(mainDevice, cmd, null)
        SADataAnalyticManager.getInstance().logAppEqMode()
    }

    /**
     * Event strings posted to pageStatus. Observers compare against these values, so each must
     * stay distinct.
     */
    companion object {
        const val OPEN_PARTY_BOOST_TUTORIAL = "OPEN_PARTY_BOOST_TUTORIAL"
        const val OPEN_OLD_PARTY_BOOST = "OPEN_OLD_PARTY_BOOST"
        const val OPEN_CARD_PARTY_BOOST = "OPEN_CARD_PARTY_BOOST"
        const val PAGE_NORMAL_MODE = "PAGE_NORMAL_MODE"
        const val PAGE_STEREO_MODE = "PAGE_STEREO_MODE"
        const val PAGE_PARTY_MODE = "PAGE_PARTY_MODE"
        const val PAGE_STATUS_BATTERY = "PAGE_STATUS_BATTERY"
        const val PAGE_STATUS_FIRMWARE = "PAGE_STATUS_FIRMWARE"
        const val PAGE_STATUS_UPDATE_EQ = "PAGE_STATUS_UPDATE_EQ"
        const val PAGE_MFB_RETRIEVED = "PAGE_MFB_RETRIEVED"
        const val PAGE_HFP_RETRIEVED = "PAGE_HFP_RETRIEVED"
        const val PAGE_REFRESH_FEEDBACK = "PAGE_REFRESH_FEEDBACK"
        const val PAGE_SOUND_MODE_RETRIEVED = "PAGE_SOUND_MODE_RETRIEVED"
        const val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        const val PAGE_CONNECTED = "PAGE_CONNECTED"
        const val PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL =
            "PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL"
        const val PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE"
        const val PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE"
        const val TAG = "ConnectPlusDashboardActivityViewModel"
        const val OLD_VERSION_PULSE3 = "2.2.0.0"
        const val OLD_VERSION_FLIP4 = "3.2.0.0"
    }
}
