/*
 * Drives the screen shown while a speaker is being connected. It starts the Bluetooth connection,
 * or waits for one already in progress, asks the connected device for its state, and reports
 * progress by posting one of the PAGE_ constants into pageStatus. onResume registers
 * connectionListener and deviceListener, then either schedules a connect with a timeout or calls
 * retrieveInfoOnceConnected straight away; onPause unregisters both listeners. Replies reach
 * processMsg, which posts PAGE_DEVICE_INFO_RETRIEVED only when battery, firmware, EQ and, where
 * supported, radio data are present; otherwise timeoutRunnable ends the attempt with
 * PAGE_CANT_CONNECT_DEVICE. After that point, devices that support AWS are asked for usage
 * analytics, which analyticsListener parses from a list or a hex string into an AWS payload and
 * Firebase event bundles.
 */
package com.quavorio.jbl.portable.ui.activities

import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.google.gson.GsonBuilder
import com.quavorio.firebase.AwsData
import com.quavorio.firebase.FbAwsAnalyticsManager
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.constants.JBLFireBaseConstant
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqLedBrightnessCommand
import com.quavorio.sdk.command.ReqLedMovementSpeedCommand
import com.quavorio.sdk.command.ReqLedPackageInfoCommand
import com.quavorio.sdk.command.ReqMFBCommand
import com.quavorio.sdk.command.ReqRadioInfoCommand
import com.quavorio.sdk.command.ReqSimpleEqCommand
import com.quavorio.sdk.command.RequestScreenDisplayCommand
import com.quavorio.sdk.command.tws.ReqTwsLedPatternCommand
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.airtouchStatus
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.ScreenDisplay
import com.quavorio.sdk.utils.StatusCode
import com.quavorio.utils.SharePreferenceHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import telnodex.model.RequestPayloadDataDeviceAnalytics

/**
 * Relies on BaseViewModel for mainDevice, pageStatus, activityWeakReference, smartPostValue,
 * disconnect and the logging helpers. Each step that needs a Context reads it through
 * activityWeakReference.get() and returns early when that yields null, so work that runs after the
 * activity is gone skips its uploads and finish calls instead of failing.
 */
class ConnectingActivityViewModel : BaseViewModel() {

    /**
     * Page states for the screen to observe. Each constant's value is the same text as its name,
     * so log output and the pageStatus value match.
     */
    companion object {
        const val PAGE_BATTERY_STATUS_UPDATED = "PAGE_BATTERY_STATUS_UPDATED"
        const val PAGE_DEVICE_INFO_RETRIEVED = "PAGE_DEVICE_INFO_RETRIEVED"
        const val PAGE_CANT_CONNECT_DEVICE = "PAGE_CANT_CONNECT_DEVICE"
        const val PAGE_AUTHORIZE_BLE_DEVICE_SCREEN = "PAGE_AUTHORIZE_BLE_DEVICE_SCREEN"
        const val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        const val TAG = "ConnectingActivityViewModel DevTag"
    }

    /**
     * Set by the caller before onResume runs. When true, the delayed connect waits 5000 ms instead
     * of 100 ms, the connect timeout is 35000 ms instead of 30000 ms, and devices with the
     * RADIO_SUPPORT feature are switched to PROTOCOL_BLE just before connecting.
     */
    var isFromOTAScreen = false
    /**
     * Bound to the Looper of the thread that builds the view model. If that thread has no Looper,
     * the handler is null and every post or remove on it is silently skipped through the safe
     * call, so the fallback upload never runs.
     */
    private val analyticsHandler: Handler? = Looper.myLooper()?.let { Handler(it) }
    /**
     * Set once the analytics request has been sent in processMsg. That readiness block runs again
     * for every later qualifying message, so this flag stops the AWS setup and the analytics
     * request from repeating.
     */
    private var analyticsRequested = false
    /**
     * Fallback upload of whatever the AWS manager already holds. initAws posts it 10 s ahead, and
     * analyticsListener removes it as soon as device analytics arrive. It therefore runs only when
     * the device sends nothing in time, and it passes false as the second argument where the
     * device-data paths pass true.
     */
    private val analyticsRunnable = Runnable {
        val contextRef = activityWeakReference.get() ?: return@Runnable
        FbAwsAnalyticsManager.uploadSADataToServer(contextRef.applicationContext, false) { isSuccess ->
            Logger.d(TAG, "Non device onUploadServer isSuccess: $isSuccess, ${FbAwsAnalyticsManager.getSAAwsLastUploadedJson()}")
        }
    }

    /**
     * Carries both timeoutRunnable and radioTimeOutRunnable. Each post in this class is preceded
     * by removeCallbacks for the same runnable, so at most one copy of each is pending and a
     * repost restarts its countdown instead of adding a second one.
     */
    private val timeoutHandler: Handler? = Looper.myLooper()?.let { Handler(it) }
    /**
     * Set by the first RET_RADIO_INFO reply. For devices with the RADIO_SUPPORT feature, the
     * readiness block in processMsg returns before posting PAGE_DEVICE_INFO_RETRIEVED while this
     * is still false.
     */
    var isRadioInfoReceived = false
    /**
     * Ends a connect attempt that stalls. It is armed by onResume (30 s, or 35 s from OTA) and
     * re-armed for 30 s by retrieveInfoOnceConnected. It is cancelled on a disconnect event, on
     * TIMEOUT_STATUS and whenever PAGE_DEVICE_INFO_RETRIEVED is posted, so it fires only when none
     * of those happens first.
     */
    private val timeoutRunnable = Runnable {
        Logger.d(TAG, "timeoutRunnable called")
        // The device is dropped before the screen is told, so the page that reacts to
        // PAGE_CANT_CONNECT_DEVICE does not find a half-open link still alive.
        disconnect()
        smartPostValue(pageStatus, PAGE_CANT_CONNECT_DEVICE)
    }

    /**
     * Set by radioTimeOutRunnable 8 s after it is armed. Within this class it is only read for
     * logging.
     */
    var isRadioDeviceTimedOut = false
    /**
     * Armed for 8000 ms next to timeoutRunnable in onResume and retrieveInfoOnceConnected, and
     * cancelled only by removeTimeoutRunnableCallback.
     */
    private val radioTimeOutRunnable = Runnable {
        Logger.d(TAG, "radioTimeOutHandler called")
        isRadioDeviceTimedOut = true
    }

    /**
     * Wall-clock milliseconds. logDeviceConnectSuccess receives (connectEndTime -
     * connectStartTime) / 1000, so a start at 1000 and an end at 3500 log 2.5 seconds. If onResume
     * finds the device already connected, neither field is set there, and on a first visit both
     * stay 0, which logs 0.0.
     */
    private var connectStartTime : Long = 0
    private var connectEndTime : Long = 0

    /**
     * Registered in onResume and removed in onPause. It reacts only to state changes of
     * mainDevice.
     */
    private val connectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
            val name = device?.getDeviceName()
            val mac = device?.getDeviceMAC()
            Logger.d(
                TAG, "onStatusChanged status = " + status +
                        " protocol= " + protocol + " device= " + name + " " + mac
            )
            // The comparison uses equals, so events for any other device reported through this
            // connector are logged and ignored.
            if (mainDevice == device) {
                when (status) {
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        Logger.d(TAG, "BluetoothProfile.STATE_DISCONNECTED= $status")
                        // The pending timeout is cancelled first so it cannot later post
                        // PAGE_CANT_CONNECT_DEVICE a second time and call disconnect on a link
                        // that is already down.
                        timeoutHandler?.removeCallbacks(timeoutRunnable)
                        smartPostValue(pageStatus, PAGE_CANT_CONNECT_DEVICE)

                        logDeviceConnectFail()
                    }

                    BluetoothProfile.STATE_CONNECTED -> {
                        // retrieveInfoOnceConnected re-arms timeoutRunnable for a fresh 30 s, so
                        // the time allowed for the device to answer is counted from the
                        // connection, not from onResume.
                        timeoutHandler?.removeCallbacks(timeoutRunnable)
                        retrieveInfoOnceConnected()
                        // The end time is taken after the requests are queued, so the logged
                        // duration covers scheduling, connecting and queuing the info requests.
                        connectEndTime = System.currentTimeMillis()
                    }
                }
            }
        }

        // Data is not handled here; replies and notifications arrive through deviceListener
        // instead.
        override fun onDataReceived(deviceMessage: BaseMessage) {}
    }

    /**
     * Registered as a global listener on the device controller in onResume. Both replies (onRead)
     * and unsolicited notifications (onChanged) are routed to processMsg, so that one method sees
     * every message whatever its origin.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, message: BaseMessage) {
            processMsg(device, code, message)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, message: BaseMessage) {
            processMsg(device, code, message)
        }

    }

    /**
     * Not registered globally. It is passed as the callback of the analytics requests, so it sees
     * only their replies. It handles three message kinds, the last of which it requests itself
     * after the BR/EDR analytics reply.
     */
    private var analyticsListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            Logger.d(TAG, "GattControllerImpl analyticsListener onRead: $msg")
            if (code == StatusCode.STATUS_SUCCESS) {
                // The list form of the analytics reply. The content type is checked before the
                // cast, so a reply with this ID but other content falls through to the next
                // branches.
                if (msg.msgID == MessageID.ANALYTICS_INFO_DATA && msg.msgContent is ArrayList<*>) {
                    // The fallback upload is cancelled because real device data is now in hand and
                    // will be uploaded by processDeviceAnalytics.
                    analyticsHandler?.removeCallbacks(analyticsRunnable)
                    // Clearing is requested before parsing because the content is already held in
                    // msg. The last argument is false here and true in the BR/EDR branch, which
                    // selects the matching clear on the device side.
                    PortableControl.clearDeviceAnalytics(device, null, false)
                    // The same list feeds two outputs: the AWS payload first, then the Firebase
                    // bundle. Both use the same per-pid index layout.
                    processDeviceAnalytics(device, msg.msgContent as ArrayList<*>)
                    processDeviceFirebase(device, msg.msgContent as ArrayList<*>)
                } else if (msg.msgID == MessageID.ANALYTICS_INFO_DATA_BR_EDR) {
                    analyticsHandler?.removeCallbacks(analyticsRunnable)
                    PortableControl.clearDeviceAnalytics(device, null, true)
                    processDeviceAnalytics(device, msg.msgContent as String)
                    // Play analytics are requested only after the device analytics have been
                    // handled, and this listener is passed again so the reply comes back into the
                    // PLAY_ANALYTICS_INFO_DATA_BR_EDR branch below.
                    PortableControl.getPlayAnalyticsDataFromDevice(mainDevice, this)
                } else if (msg.msgID == MessageID.PLAY_ANALYTICS_INFO_DATA_BR_EDR) {
                    Logger.d(TAG, "processMsg MessageID.PLAY_ANALYTICS_INFO_DATA_BR_EDR")
                    // As with the device analytics, the clear request goes out before the string
                    // is parsed.
                    PortableControl.clearDevicePlayAnalytics(device, null)
                    processPlayAnalytics(msg.msgContent as String)
                }
            }
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            TODO("Not yet implemented")
        }

    }

    /**
     * Loads the preset EQ tables for the device pid as soon as the view model is bound. With a
     * null device it only runs the base init.
     */
    override fun init(activity: FragmentActivity, device: HmDevice?) {
        super.init(activity, device)
        device?.let {
            Logger.d(TAG, " initPresetEQ called")
            EQConfigParser.initPresetEQ(activity, device.devicePid)
        }
    }

    /**
     * Cancels both connection timers. The analytics fallback and the delayed connect posted on the
     * main-looper Handler in onResume are not affected.
     */
    fun removeTimeoutRunnableCallback() {
        timeoutHandler?.removeCallbacks(timeoutRunnable)
        timeoutHandler?.removeCallbacks(radioTimeOutRunnable)
    }

    /**
     * validatePage may call finish on the activity, but the rest of onResume still runs, so
     * listeners are registered and a connect may still be scheduled in that case.
     */
    override fun onResume() {
        super.onResume()
        validatePage()
        // Listeners are added on every resume and removed in onPause, so connection events and
        // replies that arrive while the screen is paused are not seen here.
        val connector = DeviceMgr.getDeviceConnector(mainDevice)
        connector?.registerConnectionListener(connectionListener)

        val controller = DeviceMgr.getDeviceController(mainDevice)
        controller?.registerGlobalListener(deviceListener)

        // A connect is scheduled only when the device is not connected and at least one role,
        // chipset, protocol or EQ check matches. A device that is not connected and matches none
        // of them gets no connect and no timeout, so the screen waits for outside events.
        if (!mainDevice.isConnected && (mainDevice.role == DeviceRole.NORMAL || DeviceUtils.isCsrProduct(
                mainDevice
            ) ||
                    DeviceUtils.isQccProduct(mainDevice) || DeviceUtils.isTwsProduct(mainDevice) ||
                    mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR || DeviceUtils.is7BandEQ(
                mainDevice
            ))
        ) {
            // A separate Handler on the main Looper, not timeoutHandler, so
            // removeTimeoutRunnableCallback does not cancel this pending connect.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Coming back from the OTA screen, devices with RADIO_SUPPORT have their preferred
                // protocol switched to BLE just before the connect call, inside the delayed block.
                if (isFromOTAScreen && DeviceUtils.isSupportedFeature(
                        mainDevice.devicePid,
                        "RADIO_SUPPORT"
                    )
                ) {
                    mainDevice.preferredProtocol = DeviceProtocol.PROTOCOL_BLE
                }
                // The connector is looked up again when the delay ends rather than reusing the one
                // fetched above.
                DeviceMgr.getDeviceConnector(mainDevice)?.connect(mainDevice)
            }, if (isFromOTAScreen) 5000 else 100)
            // The start time is taken when the connect is scheduled, not when it runs, so the
            // logged duration includes the wait. For example, from OTA a connect scheduled at T,
            // run at T+5000 and connected at T+7000 logs 7.0 seconds.
            connectStartTime = System.currentTimeMillis()
            timeoutHandler?.removeCallbacks(timeoutRunnable)
            // The timeout is 35000 ms from OTA against a 5000 ms connect delay, and 30000 ms
            // otherwise against a 100 ms delay, which leaves about 30 s for the link either way.
            timeoutHandler?.postDelayed(timeoutRunnable,
                if (isFromOTAScreen) 35000 else 30000)

            timeoutHandler?.removeCallbacks(radioTimeOutRunnable)
            // The radio timer only sets isRadioDeviceTimedOut; it does not cancel anything or post
            // a page state.
            timeoutHandler?.postDelayed(radioTimeOutRunnable, 8000)
        } else if (mainDevice.isConnected) {
            // When the link already exists, the info requests are sent at once;
            // retrieveInfoOnceConnected then arms both timers itself.
            retrieveInfoOnceConnected()
        }
    }

    /**
     * Stops this view model from receiving connection events and device messages while paused.
     * onResume adds them back.
     */
    override fun onPause() {
        super.onPause()
        val connector = DeviceMgr.getDeviceConnector(mainDevice)
        connector?.unregisterConnectionListener(connectionListener)
        val controller = DeviceMgr.getDeviceController(mainDevice)
        controller?.unregisterGlobalListener(deviceListener)
    }

    /**
     * Turning Bluetooth off closes this screen through finishSelf, which also sets the
     * auto-connect flag.
     */
    override fun onBtEnabled(isEnable: Boolean) {
        super.onBtEnabled(isEnable)
        if (!isEnable) {
            Logger.d(TAG, "onBtEnabled called, finishSelf")
            finishSelf()
        }
    }

    /**
     * Reacts to the loss of A2DP for the main device. The address is matched case-insensitively
     * against both the classic MAC and the BLE address. Devices with RADIO_SUPPORT are excluded,
     * which matches processMsg accepting those devices without A2DP.
     */
    override fun onA2DPConnected(address: String?, isConnected: Boolean) {
        super.onA2DPConnected(address, isConnected)
        if (mainDevice != null && !isConnected && !DeviceUtils.isSupportedFeature(
                mainDevice.devicePid, "RADIO_SUPPORT")) {
            if (address.equals(mainDevice.deviceMAC, true) || address.equals(
                    mainDevice.bleAddress,
                    true
                )) {
                // The flag is cleared on the device object before the page change is posted, so
                // the next screen reads the device as not A2DP-connected.
                mainDevice.isA2dpConnected = false
                smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
            }
        }
    }

    /**
     * Parses the BR/EDR analytics hex string. After a 10-character header, the data is a series of
     * packages, each with a 2-character package id, a 2-character item count and that many
     * fixed-length items. Values are hex, read through string2Int. Each item is written both into
     * the AWS payload and into a Firebase bundle, which are logged and uploaded at the end.
     */
    private fun processDeviceAnalytics(device: HmDevice, dataList: String) {
        // Input of 10 characters or fewer leaves nothing after the header. Exactly 10 passes this
        // check but yields an empty remainder, so the loop body never runs and an empty payload is
        // still logged and uploaded.
        if (TextUtils.isEmpty(dataList) || dataList.length < 10) return
        Logger.d(TAG, "processDeviceAnalytics: dataList = $dataList")
        // The first 10 characters are skipped as a header; nothing in them is read.
        var preData = dataList.substring(10)
        var analytics = RequestPayloadDataDeviceAnalytics()

        // Every event bundle starts with the configured model name and an MD5 of the device MAC,
        // never the raw MAC.
        val firebaseProperties = Bundle()
        mainDevice?.let { mainDevice ->
            firebaseProperties.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.devicePid))
            firebaseProperties.putString("di_device_uid", MD5Util.md5ForString(mainDevice.deviceMAC))
        }

        // More than 4 characters must remain, so a trailing package header with no items ends the
        // loop.
        while (!TextUtils.isEmpty(preData) && preData.length > 4) {
            // Example: the remainder "0102010005030010" gives packageId 0x01 = 1 and itemCount
            // 0x02 = 2.
            val packageId = string2Int(preData.substring(0, 2))
            val itemCount = string2Int(preData.substring(2, 4))
            // Item length in hex characters per package id: 6 for feature counters, 10 for light
            // patterns, 12 for canvas patterns.
            val itemLenth = when (packageId) {
                1 -> 6
                2 -> 10
                3 -> 12
                else -> -1
            }

            // An unknown package id stops parsing, and every package after it is dropped, since
            // its length cannot be known.
            if (itemLenth < 0) break
            // The package is cut to 4 + itemLenth × itemCount characters, clamped to what remains.
            // In the example that is 4 + 6 × 2 = 16. For pids accepted by the DeviceUtils check on
            // this line, the whole remainder is taken, so the next line empties preData and the
            // loop ends after one package.
            val pData = if (DeviceUtils.isXtreme4Pid(mainDevice?.devicePid)) preData else
                preData.substring(0, minOf(preData.length, 4 + itemLenth * itemCount))
            // substring(4) drops the id and count, so processPackage sees only item data, for
            // example "010005030010". It relies on itemLenth and the remaining length, not on
            // itemCount, to find where items end.
            processPackage(firebaseProperties, analytics, pData.substring(4), packageId, itemLenth)
            // Advances past exactly the characters just handed to processPackage.
            preData = preData.substring(pData.length)
            Logger.d(TAG, "processDeviceAnalytics: preData = $pData")
        }

        // The Firebase event and the AWS payload are logged before the activity check below, so
        // they are recorded even when the upload is skipped.
        logDeviceAnalytics("event_device_analytics", firebaseProperties)
        FbAwsAnalyticsManager.logSADeviceInfo(analytics)
        // Gson is used only to pretty-print the payload for the debug log.
        val gson = GsonBuilder()
            .setPrettyPrinting()
            .create()
        Logger.d(TAG, "device onUploadServer processDeviceAnalytics: ${gson.toJson(analytics)}")

        // Without a live activity there is no Context, and the upload is skipped.
        val context = activityWeakReference.get() ?: return
        // true marks this upload as carrying device data, unlike the false used by
        // analyticsRunnable.
        FbAwsAnalyticsManager.uploadSADataToServer(
            context.applicationContext,
            true
        ) { isSuccess ->
            Logger.d(
                TAG,
                "device onUploadServer isSuccess: $isSuccess, ${FbAwsAnalyticsManager.getSAAwsLastUploadedJson()}"
            )
            val isAwsLogEnabled = JBLConnectPreferences.getBoolean("data_analytics_logs",context.applicationContext)
        }

    }

    /**
     * Decodes the items of one package into the AWS payload and, when it is not null, into the
     * bundle. The package id picks the item layout. Each loop consumes one item of itemLenth
     * characters, and a tail shorter than one item is ignored.
     */
    private fun processPackage(
        firebaseProperties: Bundle?, analytics: RequestPayloadDataDeviceAnalytics,
        data: String, packageId: Int, itemLenth: Int
    ) {
        var pData = data
        when (packageId) {
            1 -> {
                // Type 1 items are feature counters: a 2-character feature id followed by a
                // 4-character hex value.
                while (!TextUtils.isEmpty(pData) && pData.length >= itemLenth) {
                    val data = pData.substring(0, itemLenth)
                    val featureId = string2Int(data.substring(0, 2))
                    // Example: the item "030010" gives feature 0x03 = 3 and value 0x0010 = 16,
                    // which is stored as playtime.
                    val featurData = string2Int(data.substring(2, itemLenth))
                    Logger.d(TAG, "processDeviceAnalytics: featurData = $featureId--$featurData")
                    pData = pData.substring(itemLenth)
                    // Feature ids outside 1 to 24 are consumed and ignored.
                    when (featureId) {
                        1 -> {
                            analytics.jblConnect = featurData
                            firebaseProperties?.putInt("di_dev_jbl_connect", featurData);
                        }

                        2 -> {
                            analytics.durationJBLConnect = featurData
                            firebaseProperties?.putInt("di_dev_duration_jbl_connect", featurData);
                        }

                        3 -> {
                            //Total play time
                            analytics.playtime = featurData
                            firebaseProperties?.putInt("di_dev_play_time", featurData);
                        }

                        4 -> {
                            // Battery play time is derived as playtime minus this value, so
                            // feature 3 must come earlier in the same package. For example,
                            // playtime 500 and a value of 120 give 380. If feature 4 arrives
                            // before feature 3, the subtraction uses whatever playtime the payload
                            // already holds.
                            analytics.playtimeInBattery = analytics.playtime - featurData
                            firebaseProperties?.putInt(
                                "di_dev_play_time_in_battery",
                                analytics.playtime - featurData
                            );
                        }

                        5 -> {
                            analytics.chargingTime = featurData
                            firebaseProperties?.putInt("di_dev_charging_time", featurData);
                        }

                        6 -> {
                            //Time to play in Auxiliary
                            analytics.playtimeInAux = featurData
                            firebaseProperties?.putInt("di_dev_play_time_in_aux", featurData);
                        }

                        7 -> {
                            //Power open times
                            analytics.powerONCount = featurData
                            firebaseProperties?.putInt("di_dev_power_on_count", featurData);
                        }

                        8 -> {
                            //Time to power on
                            analytics.durationPowerONOFF = featurData
                            firebaseProperties?.putInt("di_dev_duration_power_on_off", featurData);
                        }

                        9 -> {
                            //Play/Pause times
                            analytics.playPause = featurData
                            firebaseProperties?.putInt("di_dev_play_pause", featurData);
                        }

                        10 -> {
                            //Power bank on times
                            analytics.powerBank = featurData
                            firebaseProperties?.putInt("di_dev_power_bank", featurData);
                        }

                        11 -> {
                            //Critical Temperature times
                            analytics.criticalTemperature = featurData
                            firebaseProperties?.putInt("di_dev_critical_temperature", featurData);
                        }

                        12 -> {
                            analytics.smartControlTriggered = featurData
                            firebaseProperties?.putInt("di_dev_smart_control_triggered", featurData);
                        }

                        13 -> {
                            analytics.usbWaterproofTriggered = featurData
                            firebaseProperties?.putInt("di_dev_usb_water_proof_triggered", featurData);
                        }

                        14 -> {
                            //Adjust volume by buttons
                            analytics.adjustVolumeByButton = featurData
                            firebaseProperties?.putInt("di_dev_adjust_volume_by_button", featurData);
                        }

                        15 -> {
                            //Adjust volume by AVRCP
                            analytics.adjustVolumeByAVRCP = featurData
                            firebaseProperties?.putInt("di_dev_adjust_volume_by_avrcp", featurData);
                        }

                        16 -> {
                            //Popular Volume level
                            analytics.popularVolumeLevel = featurData
                            firebaseProperties?.putInt("di_dev_popular_volume_level", featurData);
                        }

                        17 -> {
                            //Popular Volume usage
                            analytics.popularVolumeUsage = featurData
                            firebaseProperties?.putInt("di_dev_popular_volume_usage", featurData);
                        }

                        18 -> {
                            //All light on time
                            analytics.durationAllLightOn = featurData
                            firebaseProperties?.putInt("di_dev_dur_alllight_on", featurData);
                        }

                        19 -> {
                            //All light off time
                            analytics.durationAllLightOff = featurData
                            firebaseProperties?.putInt("di_dev_dur_alllight_off", featurData);
                        }

                        20 -> {
                            //Body light on time
                            analytics.durationBodyLightOn = featurData
                            firebaseProperties?.putInt("di_dev_dur_bodylight_on", featurData);
                        }

                        21 -> {
                            //Projection Light on time
                            analytics.durationProjectionLightOn = featurData
                            firebaseProperties?.putInt("di_dev_dur_projectionlight_on", featurData);
                        }

                        22 -> {
                            //Light protection actived since bootup
                            analytics.lightProtectionActivedSinceBootup = featurData
                            firebaseProperties?.putInt("di_dev_lightprotection_actived", featurData);
                        }

                        23 -> {
                            //Duration of Stereo ON
                            analytics.durationofStereoON = featurData
                            firebaseProperties?.putInt("di_dev_dur_stereo_on", featurData);
                        }

                        24 -> {
                            //Duration of Party ON
                            analytics.durationofAuracastPartyON = featurData
                            firebaseProperties?.putInt("di_dev_dur_party_on", featurData);
                        }
                    }
                }
                // Called once after all type 1 items have been read, and its result is copied into
                // the bundle, so the derived value reflects every counter in the package.
                analytics.setPlaytimeInPower()
                firebaseProperties?.putInt("di_dev_play_time_in_power", analytics.playtimeInPower);
            }

            2 -> {
                // Type 2 items are light patterns: a 2-character id, then two 4-character hex
                // values.
                while (!TextUtils.isEmpty(pData) && pData.length >= itemLenth) {
                    val data = pData.substring(0, itemLenth)
                    // The id is kept as raw text and matched against lowercase strings such as
                    // "0a", so an uppercase "0A" would match no branch.
                    val buttonId = data.substring(0, 2)
                    // Characters 2 to 6 go to the ...PlayingWithMusic fields and characters 6 to
                    // 10 to the ...Playing fields. For example, "0100140032" gives id "01" with
                    // WithMusic 0x0014 = 20 and Playing 0x0032 = 50.
                    val pressTime = string2Int(data.substring(2, 6))
                    val pressTimes = string2Int(data.substring(6, itemLenth))
                    Logger.d(TAG, "processDeviceAnalytics: normal patternData =  $buttonId--$pressTime--$pressTimes")
                    pData = pData.substring(itemLenth)
                    // Ids with no branch here are consumed and ignored.
                    when (buttonId) {
                        "01" -> {
                            analytics.durationCampfirePlaying = pressTimes
                            analytics.durationCampfirePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_campfire_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_campfire_playingmusic", pressTime);
                        }

                        "02" -> {
                            analytics.durationNorthNightPlaying = pressTimes
                            analytics.durationNorthNightPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_northnight_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_northnight_playingmusic", pressTime);
                        }

                        "03" -> {
                            analytics.durationSeaWavePlaying = pressTimes
                            analytics.durationSeaWavePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_seawave_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_seawave_playingmusic", pressTime);
                        }

                        "04" -> {
                            analytics.durationUniversePlaying = pressTimes
                            analytics.durationUniversePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_universe_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_universe_playingmusic", pressTime);
                        }

                        "05" -> {
                            analytics.durationStrobePlaying = pressTimes
                            analytics.durationStrobePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_strobe_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_strobe_playingmusic", pressTime);
                        }

                        "06" -> {
                            analytics.durationEqualizerPlaying = pressTimes
                            analytics.durationEqualizerPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_equalizer_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_equalizer_playingmusic", pressTime);
                        }

                        "07" -> {
                            analytics.durationGeometryPlaying = pressTimes
                            analytics.durationGeometryPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_geometry_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_geometry_playingmusic", pressTime);
                        }

                        "08" -> {
                            analytics.durationSpinPlaying = pressTimes
                            analytics.durationSpinPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_spin_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_spin_playingmusic", pressTime);
                        }

                        "09" -> {
                            analytics.durationRainbowPlaying = pressTimes
                            analytics.durationRainbowPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_rainbow_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_rainbow_playingmusic", pressTime);
                        }

                        "0a" -> {
                            analytics.durationDynamicWavePlaying = pressTimes
                            analytics.durationDynamicWavePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_dynamicwave_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_dynamicwave_playingmusic", pressTime);
                        }

                        "0b" -> {
                            analytics.durationLavePlaying = pressTimes
                            analytics.durationLavaPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_lave_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_lava_playingmusic", pressTime);
                        }

                        "0c" -> {
                            analytics.durationFocusPlaying = pressTimes
                            analytics.durationFocusPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_focus_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_focus_playingmusic", pressTime);
                        }

                        "0d" -> {
                            analytics.durationSkyPlaying = pressTimes
                            analytics.durationSkyPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_sky_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_sky_playingmusic", pressTime);
                        }

                        "0e" -> {
                            analytics.durationRainPlaying = pressTimes
                            analytics.durationRainPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_rain_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_rain_playingmusic", pressTime);
                        }

                        "0f" -> {
                            analytics.durationSnowPlaying = pressTimes
                            analytics.durationSnowPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_snow_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_snow_playingmusic", pressTime);
                        }

                        "10" -> {
                            analytics.durationStormPlaying = pressTimes
                            analytics.durationStormPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_storm_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_storm_playingmusic", pressTime);
                        }

                        "11" -> {
                            analytics.durationCloudPlaying = pressTimes
                            analytics.durationCloudPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_cloud_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_cloud_playingmusic", pressTime);
                        }

                        "12" -> {
                            analytics.durationThunderPlaying = pressTimes
                            analytics.durationThunderPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_thunder_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_thunder_playingmusic", pressTime);
                        }

                        "13" -> {
                            analytics.durationFruitGinPlaying = pressTimes
                            analytics.durationFruitGinPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_fruitgin_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_fruitgin_playingmusic", pressTime);
                        }

                        "14" -> {
                            analytics.durationMojitoPlaying = pressTimes
                            analytics.durationMojitoPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_mojito_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_mojito_playingmusic", pressTime);
                        }

                        "15" -> {
                            analytics.durationTakilaSunrisePlaying = pressTimes
                            analytics.durationTakilaSunrisePlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_takilasunrise_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_takilasunrise_playingmusic", pressTime);
                        }

                        "16" -> {
                            analytics.durationCherryMargaritaPlaying = pressTimes
                            analytics.durationCherryMargaritaPlayingWithMusic = pressTime
                            firebaseProperties?.putInt("di_dev_dur_cherrymargarita_playing", pressTimes);
                            firebaseProperties?.putInt("di_dev_dur_cherrymargarita_playingmusic", pressTime);
                        }
                    }
                }
            }

            3 -> {
                //Canvas Mode
                while (!TextUtils.isEmpty(pData) && pData.length >= itemLenth) {
                    val data = pData.substring(0, itemLenth)
                    // As with type 2, the id is compared as text, so "0000" to "0004" must match
                    // exactly.
                    val activePatterId = data.substring(0, 4)
                    // Example: "000100200040" gives id "0001", 0x0020 = 32 seconds with music and
                    // 0x0040 = 64 seconds overall.
                    val plauDurationSecwithMusic = string2Int(data.substring(4, 8))
                    val plauDurationSec = string2Int(data.substring(8, itemLenth))
                    Logger.d(
                        TAG,
                        "processDeviceAnalytics: canvas patternData =  $activePatterId--$plauDurationSecwithMusic--$plauDurationSec"
                    )
                    pData = pData.substring(itemLenth)
                    when (activePatterId) {
                        "0000" -> {
                            analytics.durationCanvasNebulaPlaying = plauDurationSec
                            analytics.durationCanvasNebulaPlayingWithMusic = plauDurationSecwithMusic
                            firebaseProperties?.putInt("di_dev_dur_can_nebula_playing", plauDurationSec);
                            firebaseProperties?.putInt("di_dev_dur_can_nebula_playingmusic", plauDurationSecwithMusic);
                        }

                        "0001" -> {
                            analytics.durationCanvasLullabyPlaying = plauDurationSec
                            analytics.durationCanvasLullabyPlayingWithMusic = plauDurationSecwithMusic
                            firebaseProperties?.putInt("di_dev_dur_can_lullaby_playing", plauDurationSec);
                            firebaseProperties?.putInt("di_dev_dur_can_lullaby_playingmusic", plauDurationSecwithMusic);
                        }

                        "0002" -> {
                            analytics.durationCanvasMeadowPlaying = plauDurationSec
                            analytics.durationCanvasMeadowPlayingWithMusic = plauDurationSecwithMusic
                            firebaseProperties?.putInt("di_dev_dur_can_meadow_playing", plauDurationSec);
                            firebaseProperties?.putInt("di_dev_dur_can_meadow_playingmusic", plauDurationSecwithMusic);
                        }

                        "0003" -> {
                            analytics.durationCanvasMashmallowPlaying = plauDurationSec
                            analytics.durationCanvasMashmallowPlayingWithMusic =
                                plauDurationSecwithMusic
                            firebaseProperties?.putInt("di_dev_dur_can_mash_playing", plauDurationSec);
                            firebaseProperties?.putInt("di_dev_dur_can_mash_playingmusic", plauDurationSecwithMusic);
                        }

                        "0004" -> {
                            analytics.durationCanvasPoetryPlaying = plauDurationSec
                            analytics.durationCanvasPoetryPlayingWithMusic = plauDurationSecwithMusic
                            firebaseProperties?.putInt("di_dev_dur_can_poetry_playing", plauDurationSec);
                            firebaseProperties?.putInt("di_dev_dur_can_poetry_playingmusic", plauDurationSecwithMusic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the play-analytics hex string into one Firebase event per recorded play. After an
     * 8-character header come a 2-character total record count, a 2-character current play count,
     * and then the records. Each record is a run of id/value pairs that ends with id 0x30, whose
     * value is the play duration.
     */
    private fun processPlayAnalytics(dataList: String) {
        // The string must be longer than the 8-character header, or nothing is logged.
        if (TextUtils.isEmpty(dataList) || dataList.length <= 8) return

        // Example after the header: "02010203" + "30003c" + "0305" + "30000a" describes 2 records
        // with a current play count of 1.
        val data = dataList.substring(8)
        Logger.d(TAG, "1 data : $data")

        // totalPackageCount sets how many records the outer loop tries to read (2 in the example).
        val totalPackageCount = string2Int(data.substring(0, 2))
        val data1 = data.substring(2)

        // packageCount is not used for parsing; it is only copied into each event as
        // di_current_play_count.
        val packageCount = string2Int(data1.substring(0, 2))
        val packetData = data1.substring(2)
        Logger.d(TAG, "totalPackageCount : $totalPackageCount")
        Logger.d(TAG, "packageCount : $packageCount")

        // A total of zero logs nothing, not even the top-level bundle.
        if (totalPackageCount > 0) {

            val firebaseProperties = Bundle()
            mainDevice?.let { mainDevice ->
                firebaseProperties.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.devicePid))
                firebaseProperties.putString("di_device_uid", MD5Util.md5ForString(mainDevice.deviceMAC))
            }
            firebaseProperties?.putInt("di_current_play_count", packageCount);
            val list = ArrayList<Bundle>()
            // each record continues where the previous one ended
            var newPreData: String = packetData
            // Records are read one after another from newPreData, which carries over between
            // iterations.
            for (j in 0 until totalPackageCount) {
                val bundle = Bundle()

                var processing = true

                // The inner loop stops at a 0x30 id or when the data runs out. A record cut off
                // before its 0x30 id is never added to the list.
                while (processing && !TextUtils.isEmpty(newPreData)) {
                    val featureId = newPreData.substring(0, 2)
                    val data2 = newPreData.substring(2)
                    // The toByte().toInt() step sign-extends ids of 0x80 and above, so "ff"
                    // becomes -1 and matches no branch.
                    val featureId1 = string2Int(featureId).toByte().toInt()
                    Logger.d(TAG, "featureId : $featureId1")
                    val featureValue: Int

                    // Only the duration id 0x30 has a 4-character value. Every other id has 2. In
                    // the example, "30003c" gives duration 0x003c = 60 and "0203" gives charging
                    // status 3.
                    if (featureId1 == 0x30) {
                        featureValue = string2Int(data2.substring(0, 4))
                        newPreData = data2.substring(4)
                    } else {
                        featureValue = string2Int(data2.substring(0, 2))
                        newPreData = data2.substring(2)
                    }

                    Logger.d(TAG, "featureValue : $featureValue")

                    // Ids without a branch still have their 2-character value consumed, so parsing
                    // stays aligned.
                    when (featureId1) {
                        1 -> {
                            // not logged
                        }

                        2 -> {
                            //charging status
                            bundle.putString("di_charging_status", featureValue.toString())
                        }

                        3 -> {
                            //volume level
                            bundle.putString("di_volume_level", featureValue.toString())
                        }

                        4 -> {
                            //Party Boost status
                            bundle.putString("di_party_boost_status", featureValue.toString())
                        }

                        5 -> {
                            //Auracast status
                            bundle.putString("di_auracast_status", featureValue.toString())
                        }

                        6 -> {
                            //Audio in
                            bundle.putString("di_audio_in", featureValue.toString())
                        }

                        7 -> {
                            //Balance state
                            bundle.putString("di_balance_type", featureValue.toString())
                        }

                        16 -> {
                            //Equalizer category id
                            bundle.putString("di_eq_category_id", featureValue.toString())
                        }

                        // The duration id closes the record: the bundle is added and the inner
                        // loop ends. The example yields two plays, (charging 3, 60 s) and (volume
                        // 5, 10 s).
                        0x30 -> {
                            //Play Duration sec
                            bundle.putInt("di_dev_play_duration_sec", featureValue)
                            Logger.d(TAG, "play data: $bundle")
                            list.add(bundle)
                            processing = false
                        }
                    }
                }
            }

            // With at least one complete record, the list and total are stored on the top-level
            // bundle, which serves only as the source for the per-play events below.
            if (list.size > 0) {
                firebaseProperties?.putParcelableArrayList("di_play_arr", list);
                firebaseProperties?.putInt("di_recorded_play_times", totalPackageCount);
                // Each play is sent as its own event_dev_play_data event that combines the
                // device-level fields with that play's fields.
                for (play in list) {
                    try {
                        val playData = Bundle()
                        // Keys a play did not include come out as null from Bundle.getString and
                        // as 0 from Bundle.getInt.
                        playData.putString("di_model_name", firebaseProperties.getString("di_model_name"));
                        playData.putString("di_device_uid", firebaseProperties.getString("di_device_uid"));
                        playData.putInt("di_current_play_count", firebaseProperties.getInt("di_current_play_count"));
                        playData.putInt("di_recorded_play_times", firebaseProperties.getInt("di_recorded_play_times"));
                        playData.putString("di_charging_status", play.getString("di_charging_status"));
                        playData.putString("di_volume_level", play.getString("di_volume_level"));
                        playData.putString("di_party_boost_status", play.getString("di_party_boost_status"));
                        playData.putString("di_auracast_status", play.getString("di_auracast_status"));
                        playData.putString("di_audio_in", play.getString("di_audio_in"));
                        playData.putString("di_balance_type", play.getString("di_balance_type"));
                        playData.putString("di_eq_category_id", play.getString("di_eq_category_id"));
                        playData.putInt("di_dev_play_duration_sec", play.getInt("di_dev_play_duration_sec"));
                        logDeviceAnalytics("event_dev_play_data", playData)
                    } catch (e: Exception) {
                        Logger.e(TAG, "Error sending analytics :: ${e.stackTrace}")
                    }
                }

                val context = activityWeakReference.get() ?: return
                JBLConnectPreferences.getBoolean("data_analytics_logs",context.applicationContext)
            }
        }
    }

    /**
     * Reads a hex string as an Int. For example, "1a" gives 26 and "003c" gives 60. An empty or
     * malformed string throws NumberFormatException, which is caught, and the result is 0, so a
     * bad field cannot be told apart from a real zero.
     */
    private fun string2Int(value: String): Int {
        var result = 0
        try {
            result = value.toInt(16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * Copies incoming preset stations into the device's existing preset list by position. Nothing
     * happens if either list is null, stations not marked as preset are skipped, and slots that no
     * incoming station names keep their old entries.
     */
    fun updatePresetStationList(newList: List<RadioInfo.Station>?) {
        val oldList = mainDevice?.presetStationList
        if (oldList != null && newList != null) {
            newList.forEach { station ->
                if (station.isPreset == true) {
                    // Only indexes up to 6 are used.
                    val index = station.stationIndex?.takeIf { it <= 6 }
                    if (index != null) {
                        val newPresetStation = PresetStation().apply {
                            this.station = station
                            // The preset keeps the station's own 1-based index.
                            presetIndex = station.stationIndex!! // Set the index
                        }
                        // Index n goes to slot n - 1, so stationIndex 3 replaces slot 2. An index
                        // of 0 or below is dropped by the takeIf.
                        index.minus(1).takeIf { it >= 0 }?.let { position ->
                            oldList[position] = newPresetStation
                        }
                    }
                }
            }
        }
        Logger.d(TAG, "Update presetStationList : ${mainDevice?.presetStationList?.size}")
    }

    /**
     * Central handler for device messages on the global listener. It reacts to a few message IDs,
     * then checks on every qualifying message whether enough state has arrived to leave the
     * connecting screen.
     */
    private fun processMsg(device: HmDevice, status: StatusCode, msg: BaseMessage) {
        val name = device.getDeviceName()
        val mac = device.getDeviceMAC()
        Logger.d(TAG, "msg = $msg code = $status device= $name $mac")

        // Messages from other devices and non-success statuses are only logged.
        if (device == mainDevice && status == StatusCode.STATUS_SUCCESS) {
            var a2dpConnected = device.isA2dpConnected;
            // Media must be connected, or the device must support radio, and the control link must
            // be up. Otherwise the screen is closed in the else branch below.
            if ((a2dpConnected || DeviceUtils.isSupportedFeature(mainDevice.devicePid, "RADIO_SUPPORT")) && device.isConnected) {
                // The DEVICE_INFO reply to getDeviceInfo posts PAGE_BATTERY_STATUS_UPDATED and
                // then still falls through to the readiness check.
                if (msg.msgID == MessageID.DEVICE_INFO) {
                    Logger.d(TAG, "BATTERY_STATUS received")
                    smartPostValue(pageStatus, PAGE_BATTERY_STATUS_UPDATED)
                } else if (msg.msgID == MessageID.LED_INTENSITY_LEVEL) {
                    Logger.d(TAG, "" + msg.msgContent)
                } else if (msg.msgID == MessageID.NOTIFY_LED_PATTERN_CUSTOM) {
                    Logger.d(TAG, "" + msg.msgContent)
                } else if (msg.msgID == MessageID.TIMEOUT_STATUS) {
                    Logger.d(TAG, "can't receive key info, disconnect device!")
                    Logger.d(TAG, "MessageID.TIMEOUT_STATUS =" + msg + ".msgID")
                    timeoutHandler?.removeCallbacks(timeoutRunnable)
                    smartPostValue(pageStatus, PAGE_CANT_CONNECT_DEVICE)
                    disconnect()
                    return
                } else if (msg.msgID == MessageID.AURA_CAST_GROUP_STATUS) {
                    if (mainDevice?.isStereoGroup == true) {
                        val channel =
                            mainDevice?.stereoAuraCastGroupInfo?.channel
                        Logger.d(
                            TAG,
                            "Received a2 response for the Stereo group : $channel"
                        )
                        timeoutHandler?.removeCallbacks(timeoutRunnable)
                        smartPostValue(pageStatus, PAGE_DEVICE_INFO_RETRIEVED)
                    }
                } else if (msg.msgID == MessageID.RET_RADIO_INFO) {
                    // The flag is set before the content is examined, so any radio reply, even one
                    // without radioInfo, lets the readiness block go on.
                    isRadioInfoReceived = true
                    if (mainDevice?.radioInfo != null) {
                        val radioInfo = mainDevice.radioInfo
                        Logger.d(TAG, " RADIO_RELATED message notify:radioInfo:$radioInfo")
                        Logger.d(
                            TAG,
                            " RADIO_RELATED message notify requestType:${radioInfo?.requestType}"
                        )
                        Logger.d(
                            TAG,
                            " RADIO_RELATED message notify functionality:${
                                radioInfo?.functionality
                            }"
                        )

                        when (radioInfo?.requestType) {
                            // Preset replies only log here. updatePresetStationList is the public
                            // method that takes a station list and copies presets into the
                            // device's list.
                            RadioInfo.RequestType.FMPreset, RadioInfo.RequestType.DABPreset, RadioInfo.RequestType.AllPreset -> {
                                Logger.d(TAG, "Update Preset list")
                            }

                            RadioInfo.RequestType.LastStation -> {
                                // Only the first station of a LastStation reply is used, and only
                                // if it has a radio type.
                                radioInfo?.stationList?.getOrNull(0)?.let { station ->
                                    station.radioType?.let {
                                        Logger.d(TAG, "Update currentStation in LastStation")
                                        mainDevice?.currentStation = station
                                        // A DAB station with ID -1 clears the current station and
                                        // marks every preset's station as stopped.
                                        if (it == RadioInfo.Type.DABRadio && station.stationID == -1) {
                                            Logger.d(TAG, "Update currentStation to null")
                                            mainDevice?.currentStation = null
                                            mainDevice?.presetStationList?.forEach { preset ->
                                                preset.station?.state = RadioInfo.State.Stopped
                                            }
                                        }
                                        // Runs on an IO coroutine and asks for the preset list of
                                        // the band of the last station. The reply comes back as
                                        // RET_RADIO_INFO with a preset request type, which the
                                        // first branch above only logs.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            // request the preset list of the last station's band
                                            val presetType = if (it == RadioInfo.Type.DABRadio)
                                                RadioInfo.RequestType.DABPreset else RadioInfo.RequestType.FMPreset
                                            DeviceMgr.getDeviceController(this@ConnectingActivityViewModel.mainDevice)
                                                ?.sendCommand(
                                                    this@ConnectingActivityViewModel.mainDevice,
                                                    ReqRadioInfoCommand(presetType),
                                                    null
                                                )
                                        }
                                    }
                                }
                            }

                            null -> {}

                            else -> radioInfo?.stationList?.mapNotNull { station ->
                                if (!RadioUtils.filterStationList(station)) null else station
                            }?.filter {
                                // For other request types, the first station that passes
                                // RadioUtils.filterStationList and is in the Playing state becomes
                                // the current station. If none qualifies, the current station is
                                // left as it was.
                                it.state == RadioInfo.State.Playing
                            }?.getOrNull(0)
                                ?.let {
                                    Logger.d(TAG, "Update currentStation with Play State")
                                    mainDevice?.currentStation = it
                                }
                        }
                    }
                }

            } else {
                // The gate at the top of this block failed, so the activity is finished, which
                // also sets the auto-connect flag.
                Logger.d(TAG, "processMsg called,  finishSelf")
                finishSelf()
                return
            }

            // Ready requires a connected device with battery info and either a positive master
            // level, a charging state or a pid accepted by one of two DeviceUtils pid checks. A
            // level of 0 while not charging keeps the screen waiting, unless the pid passes one of
            // those checks.
            if (this!!.mainDevice.isConnected && (mainDevice.batteryInfo != null)
                && (mainDevice.batteryInfo?.masterLevel!! > 0 ||
                        (mainDevice.batteryInfo!!.isMasterCharging || (DeviceUtils.isTuner3Pid(mainDevice.getDevicePid()) || DeviceUtils.isXtreme5Pid(mainDevice.getDevicePid()))))
            ) {
                // The firmware version must also be known, and checkEQResponse must confirm that
                // the EQ replies requested in retrieveInfoOnceConnected have arrived.
                if (!TextUtils.isEmpty(mainDevice.firmwareVer) && checkEQResponse()) {
                    // Converts the measured interval to seconds, for example 4200 ms to 4.2.
                    logDeviceConnectSuccess((connectEndTime - connectStartTime).toFloat() / 1000)
                    logEventOtaReconnected()
                    // Devices of type Pulse2Device move on at once, skipping EQ defaults, the
                    // radio wait and the analytics request.
                    if (mainDevice is Pulse2Device) {
                        timeoutHandler?.removeCallbacks(timeoutRunnable)
                        smartPostValue(pageStatus, PAGE_DEVICE_INFO_RETRIEVED)
                    } else {
                        // validateEQ runs before any page change, so the next screen finds simple
                        // EQ settings for the pids it covers.
                        validateEQ()
                        Logger.d(
                            TAG,
                            "isRadioInfoReceived : $isRadioInfoReceived and isRadioDeviceTimedOut : $isRadioDeviceTimedOut"
                        )
                        val devicePid = mainDevice?.devicePid ?: ""
                        // Radio devices wait for their first RET_RADIO_INFO. The return also skips
                        // the analytics block, which runs on a later message once the flag is set.
                        if (DeviceUtils.isSupportedFeature(
                                devicePid,
                                "RADIO_SUPPORT"
                            )
                            &&
                            !isRadioInfoReceived
                        ) {
                            Logger.d(TAG, "Wait for station details for Radio device")
                            return
                        }
                        // Stereo groups whose pid lacks the protocol 4 feature post nothing here
                        // and rely on the AURA_CAST_GROUP_STATUS reply above.
                        if (mainDevice?.isStereoGroup == true && !DeviceUtils.isSupportFeatureProtocol4(
                                mainDevice?.devicePid
                            )
                        ) {

                        } else {
                            timeoutHandler?.removeCallbacks(timeoutRunnable)
                            smartPostValue(pageStatus, PAGE_DEVICE_INFO_RETRIEVED)
                        }
                        // AWS models set the preference flag, register the device for analytics
                        // and request its analytics data, once: this block runs on every later
                        // message, and the analytics reply is such a message.
                        if (DeviceUtils.isSupportAws(device.devicePid) && !analyticsRequested) {
                            analyticsRequested = true
                            activityWeakReference.get()?.let { context ->
                                SharePreferenceHelper.setBoolean(context, "is_device_disconnected_last_time", true)
                            }
                            initAws()
                            PortableControl.getAnalyticsDataFromDevice(mainDevice,analyticsListener)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the EQ data needed by the next screen has arrived. Devices without PRESET_EQ
     * always pass.
     */
    private fun checkEQResponse(): Boolean {
        return if (DeviceUtils.isSupportedFeature(
                this!!.mainDevice!!.devicePid,
                "PRESET_EQ"
            )
        ) {
            if (DeviceUtils.is7BandEQ(mainDevice)) {
                // A 7-band device needs both the advanced EQ and a playtime boost status other
                // than -1, the value that means it has not been read yet. Both are requested in
                // retrieveInfoOnceConnected.
                mainDevice.advancedNewEQSettings != null && mainDevice?.playtimeBoostStatus != (-1).toByte()
            } else
                mainDevice.advancedEQSettings != null
        } else
            true
    }

    /**
     * Sends the requests that fill in device state after a connection. Each is fire-and-forget
     * with a null callback, so replies reach processMsg through deviceListener. Most are gated by
     * a feature flag and by a null or -1 field meaning not yet read, so values already known are
     * not asked for again. It ends by re-arming both timers.
     */
    private fun retrieveInfoOnceConnected() {
        // Devices of type Pulse2Device only request their LED pattern and MFB status in this
        // branch; every other device gets the long list below.
        if (mainDevice is Pulse2Device) {
            val mDevice = mainDevice as Pulse2Device
            // A negative ledPatternId means the pattern is still unknown.
            if (mDevice.ledPatternId < 0 && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LED_SUPPORT"
                )
            ) {
                val command: Command = ReqTwsLedPatternCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
            if (mainDevice.mfbStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(mainDevice.devicePid, "MFB_SUPPORT")) {
                val command: Command = ReqMFBCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
        } else {
            // Simple EQ is read only when none is held and the pid supports EQ balance.
            if (mainDevice.simpleEQSettings == null
                && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "EQ_BALANCE_SUPPORT"
                )
            ) {
                val controller = DeviceMgr.getSimpleEQController(mainDevice)
                controller?.getEQ(mainDevice, null)
            }

            if (DeviceUtils.isSupportedFeature(
                    this.mainDevice.devicePid,
                    "RADIO_SUPPORT"
                )
            ) {
                // Waits 300 ms, then asks for the last station on an IO coroutine. The reply's
                // handling in processMsg then requests the matching preset list.
                CoroutineScope(Dispatchers.IO).launch {
                    Logger.d(TAG, "RADIO_RELATED ReqRadioInfoCommand AllPreset sent")
                    delay(300)
                    Logger.d(TAG, "RADIO_RELATED ReqRadioInfoCommand LastStation sent")
                    DeviceMgr.getDeviceController(this@ConnectingActivityViewModel.mainDevice)
                        ?.sendCommand(
                            this@ConnectingActivityViewModel.mainDevice,
                            ReqRadioInfoCommand(RadioInfo.RequestType.LastStation),
                            null
                        )
                    delay(50)
                }
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "PRESET_EQ"
                )
            ) {
                // Party role, playtime boost for 7-band models, and EQ data are requested
                // together, since checkEQResponse needs their replies before the screen can move
                // on.
                PortableControl.getPartyRole(this.mainDevice, null)
                if (DeviceUtils.is7BandEQ(mainDevice)) {
                    PortableControl.getPlayTimeBoost(this.mainDevice, null)
                }
                PortableControl.getEQData(this.mainDevice, null)
            }

            if (mainDevice.lightShowSettings == null && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LED_SUPPORT"
                )
            ) {
                val controller = DeviceMgr.getLightShowController(mainDevice)
                controller?.getPatternList(mainDevice, null)
            }

            if (mainDevice.lightShowPackage == null && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LED_PACKAGE_SUPPORT"
                )
            ) {
                val command: Command = ReqLedPackageInfoCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
            if (mainDevice.projectStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LED_BRIGHTNESS_SUPPORT"
                )
            ) {
                val command: Command = ReqLedBrightnessCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
            if (mainDevice.lightSpeed == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LED_MOVEMENT_SPEED_SUPPORT"
                )
            ) {
                val command: Command = ReqLedMovementSpeedCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
            if (mainDevice.lightStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "BRIGHTNESS_STATUS_SUPPORT"
                )
            ) {
                val controller = DeviceMgr.getLightShowController(mainDevice)
                controller?.reqLightStatus(mainDevice, null)
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid, "BASS_BOOST_SUPPORT")) {
                PortableControl.getBassBoost(this.mainDevice, null)
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid, "DUAL_LLS_SUPPORT") || DeviceUtils.isXtreme5Pid(mainDevice.devicePid)) {
                PortableControl.getLLSConnectionStatus(this.mainDevice, null)
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid, "LIGHT_SHOW")) {
                // Sets this device's entry in the shared map to 0, keyed by MAC, before the light
                // info request.
                PortableControl.shouldShowSoftwareAvailablePopup[mainDevice.deviceMAC] = 0
                PortableControl.getLightInfo(this.mainDevice, null)
            }

            if (mainDevice.brightness == -1 && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "BRIGHTNESS_SUPPORT"
                )
            ) {
                val controller = DeviceMgr.getLightShowController(mainDevice)
                controller?.reqBrightness(mainDevice, null)
            }

            if (mainDevice.mfbStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "MFB_SUPPORT"
                )
            ) {
                PortableControl.getMFB(this.mainDevice, null)
            }

            if (mainDevice.hfpStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "HFP_SUPPORT"
                )
            ) {
                Logger.d(TAG, "showSpeakerphoneLayout ReqHFPCommand1")
                PortableControl.getHFP(this.mainDevice, null)
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,
                    "LE_AUDIO_CONNECTION_SUPPORT"
                )
            ) {
                PortableControl.getLeAudioStatus(this.mainDevice, null)
            }

            // ScreenDisplay.UNKNOWN plays the same not-yet-read role as -1 does for the byte
            // fields.
            if (mainDevice.screenDisplayStatus== ScreenDisplay.UNKNOWN && DeviceUtils.isSupportedFeature(
                    mainDevice.devicePid,"SCREEN_DISPLAY_BRIGHTNESS")) {
                val command: Command = RequestScreenDisplayCommand()
                val controller = DeviceMgr.getDeviceController(mainDevice)
                controller?.sendCommand(mainDevice, command, null)
            }
            if (mainDevice.feedbackToneStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(mainDevice.devicePid, "FEEDBACK_SUPPORT")) {
                PortableControl.getFeedbackToneStatus(this.mainDevice, null)
            }
            if (DeviceUtils.isVimicroOrActionsProduct(mainDevice) && mainDevice.micConnectionStatus == (-1).toByte()) {
                PortableControl.getMicConnectionStatus(this.mainDevice, null)
            }
            // Here the not-yet-read value is 0xff as an unsigned byte, 255, not -1.
            if (mainDevice.airtouchStatus == 0xff.toByte().toUByte() && DeviceUtils.isSupportedFeature(mainDevice.devicePid, "AIR_TOUCH_SUPPORT")) {
                PortableControl.getAirTouchStatus(this.mainDevice, null)
            }
            if (mainDevice.eqMode == (-1).toByte() && DeviceUtils.isSupportedFeature(mainDevice.devicePid, "EQ_OUTDOOR_INDOOR_SUPPORT")) {
                PortableControl.getEQMode(this.mainDevice, null)
            }
            // Every device that is not a Pulse2Device asks for device info. The DEVICE_INFO reply
            // posts PAGE_BATTERY_STATUS_UPDATED in processMsg.
            PortableControl.getDeviceInfo(this.mainDevice,null)

        }

        // The serial number is asked for on every call, while the firmware version is asked for
        // only when it is empty. The readiness check in processMsg needs a non-empty firmware
        // version.
        PortableControl.getSerialNumber(mainDevice,null)
        if (TextUtils.isEmpty(mainDevice?.firmwareVer)) {
            PortableControl.getFirmwareVersion(mainDevice, null)
        }

        // Records the device by the text of its hashCode; the contains check keeps each entry in
        // the set only once.
        if (!QuiteSpeakerCard.connectedDeviceBLE.contains(mainDevice.hashCode().toString())) {
            QuiteSpeakerCard.connectedDeviceBLE.add(mainDevice.hashCode().toString())
        }

        // Stereo groups ask for party info, whose AURA_CAST_GROUP_STATUS reply can post
        // PAGE_DEVICE_INFO_RETRIEVED in processMsg.
        if (mainDevice.isStereoGroup) {
            Logger.d(TAG, "It is stereo group, so send the Req AC command")
            PortableControl.getPartyInfo(mainDevice, null)
        }
        // Both timers restart from now: 30 s for the whole exchange and 8 s for the radio flag.
        timeoutHandler?.removeCallbacks(timeoutRunnable)
        timeoutHandler?.postDelayed(timeoutRunnable, 30000)
        timeoutHandler?.removeCallbacks(radioTimeOutRunnable)
        timeoutHandler?.postDelayed(radioTimeOutRunnable, 8000)
    }

    private fun validateEQ() {
        if (mainDevice?.devicePid.equals("202f", true) && Util.hasNewFirmware(
                "0.1.3.0",
                mainDevice?.firmwareVer
            )
            || (mainDevice?.devicePid!! >= "204f")
        ) {
            val eqSettings = mainDevice.simpleEQSettings
            // Existing settings are kept; the fixed payload is parsed only when the list is null
            // or empty.
            if (eqSettings == null || eqSettings.isEmpty()) {
                (mainDevice!!).simpleEQSettings =
                    (ReqSimpleEqCommand().parseEQPayload(HexUtil.decodeHex("02c10103010002000300c103010002000300".toCharArray())))
            }
        }
    }

    /**
     * Closes the screen when the device prefers BLE but location or Bluetooth permission is
     * missing, both checked through the BaseViewModel helpers. Other protocols pass without these
     * checks.
     */
    private fun validatePage() {
        val context = activityWeakReference.get() ?: return
        if (mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_BLE) {
            if (!isBluetoothLocationEnabled(context.applicationContext) || !isBluetoothPermissionGranted(
                    context.applicationContext
                )
            ) {
                Logger.d(TAG, "validatePage called, finishSelf")
                finishSelf()
            }
        }
    }

    /**
     * The auto-connect flag is set before the activity check, so it is set even when no activity
     * is left to finish.
     */
    private fun finishSelf() {
        Logger.d(TAG, "shouldAutoLaunch set to true as device is disconnected")
        ConnectDeviceType.shouldAutoConnect = true
        val mContext = activityWeakReference.get() ?: return
        mContext.finish()
    }


    /**
     * Registers the current device with the AWS analytics manager, then arms analyticsRunnable for
     * 10 s. If analytics from the device arrive first, analyticsListener cancels it.
     */
    private fun initAws() {
        val data = AwsData()
        data.key = mainDevice?.connectAddress
        data.deviceName = DeviceUtils.getDeviceNameOriginal(mainDevice?.devicePid)
        data.pid = mainDevice?.devicePid
        data.crc = mainDevice?.getCrc()
        data.fwVersion = mainDevice?.firmwareVer
        try {
            // A null mid becomes 0, and so does a conversion that throws.
            data.mid = mainDevice?.deviceMid?.toInt() ?: 0
        } catch (exception: Exception) {
            data.mid = 0
        }

        data.midName = DeviceUtils.getDeviceColor(mainDevice?.devicePid, mainDevice?.deviceMid)
        data.isSupport = true
        FbAwsAnalyticsManager.initCurrentSmartAudioDevice(data)
        analyticsHandler?.removeCallbacks(analyticsRunnable)
        analyticsHandler?.postDelayed(analyticsRunnable, 10000)
    }
    //process device analytics info
    private fun processDeviceAnalytics(device: HmDevice, dataList: ArrayList<*>) {
        // Copies the list form of device analytics into the AWS payload. Indexes mean different
        // fields for each pid family, so each branch has its own layout. Each field is set only
        // when the list is long enough to hold it, so a short reply fills a prefix of the layout.
        // A pid that matches no branch still logs and uploads an empty payload.
        val analytics = RequestPayloadDataDeviceAnalytics()
        if(DeviceUtils.isFlip6Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                analytics.setDurationJBLConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setPlaytime(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setJblConnect(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                // In the first two branches, battery play time is derived as list[1] (playtime,
                // set just above) minus list[3]. For example, 600 and 150 give 450. The later
                // branches store a battery value taken straight from the list.
                val time = dataList[3]
                if (time != null) {
                    analytics.setPlaytimeInBattery((analytics.playtime - (time as Int?)!!))
                }
            }

            if (dataList.size >= 5) {
                analytics.setChargingTime(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setPowerONCount(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setSmartControlTriggered(dataList[6] as Int?)
            }

            if(dataList.size >= 8){
                analytics.setUsbWaterproofTriggered(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setAdjustVolumeByButton(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setAdjustVolumeByAVRCP(dataList[9] as Int?)
            }

            if (dataList.size >= 11) {
                analytics.setPopularVolumeUsage(dataList[10] as Int?)
            }

            if (dataList.size >= 12) {
                analytics.setPopularVolumeLevel(dataList[11] as Int?)
            }
        }else if(DeviceUtils.isBoombox3Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                analytics.setDurationJBLConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setPlaytime(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setJblConnect(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                val time = dataList[3]
                if (time != null) {
                    analytics.setPlaytimeInBattery((analytics.playtime - (time as Int?)!!))
                }
            }

            if (dataList.size >= 5) {
                analytics.setChargingTime(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setPowerONCount(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setSmartControlTriggered(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setAdjustVolumeByButton(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setAdjustVolumeByAVRCP(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setPopularVolumeUsage(dataList[9] as Int?)
            }

            if (dataList.size >= 11) {
                analytics.setPopularVolumeLevel(dataList[10] as Int?)
            }

            if (dataList.size >= 12) {
                analytics.setPowerBank(dataList[11] as Int?)
            }

            if (dataList.size >= 13) {
                analytics.setPlaytimeInAux(dataList[12] as Int?)
            }

            if (dataList.size >= 14) {
                analytics.setDurationPowerONOFF(dataList[13] as Int?)
            }

            if (dataList.size >= 15) {
                analytics.setCriticalTemperature(dataList[14] as Int?)
            }

            if (dataList.size >= 16) {
                analytics.setPlayPause(dataList[15] as Int?)
            }
        }else if(DeviceUtils.isFlip5Pid(device.devicePid)){
            if(dataList.size >= 1){
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if(dataList.size >= 2){
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if(dataList.size >= 3){
                analytics.setPlaytime(dataList[2] as Int?)
            }

            if(dataList.size >= 4){
                analytics.setPlaytimeInBattery(dataList[3] as Int?)
            }

            if(dataList.size >= 5){
                analytics.setChargingTime(dataList[4] as Int?)
            }

            if(dataList.size >= 6){
                analytics.setPowerONCount(dataList[5] as Int?)
            }

            if(dataList.size >= 7){
                analytics.setDurationPowerONOFF(dataList[6] as Int?)
            }

            if(dataList.size >= 8){
                analytics.setSpeakerphone(dataList[7] as Int?)
            }

            if(dataList.size >= 9){
                analytics.setPlayPause(dataList[8] as Int?)
            }

            if(dataList.size >= 10){
                analytics.setCriticalTemperature(dataList[9] as Int?)
            }
        }else if(DeviceUtils.isFlip4Pid(device.devicePid)){
            if(dataList.size >= 1){
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if(dataList.size >= 2){
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if(dataList.size >= 3){
                analytics.setPlaytime(dataList[2] as Int?)
            }

            if(dataList.size >= 4){
                analytics.setPlaytimeInBattery(dataList[3] as Int?)
            }

            if(dataList.size >= 5){
                analytics.setChargingTime(dataList[4] as Int?)
            }

            if(dataList.size >= 6){
                analytics.setPowerONCount(dataList[5] as Int?)
            }

            if(dataList.size >= 7){
                analytics.setDurationPowerONOFF(dataList[6] as Int?)
            }

            if(dataList.size >= 8){
                analytics.setSpeakerphone(dataList[7] as Int?)
            }

            if(dataList.size >= 9){
                analytics.setPlayPause(dataList[8] as Int?)
            }

            if(dataList.size >= 10){
                analytics.setJblConnectMaster(dataList[9] as Int?)
            }

        }else if (DeviceUtils.isCharge3Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setPowerBank(dataList[2] as Int?)
            }
            if (dataList.size >= 4) {
                analytics.setPlaytime(dataList[3] as Int?)
            }

            if (dataList.size >= 5) {
                analytics.setPlaytimeInBattery(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setChargingTime(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setPowerONCount(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setDurationPowerONOFF(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setSpeakerphone(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setPlayPause(dataList[9] as Int?)
            }
        } else if (DeviceUtils.isBoombox2Pid(device.devicePid) || DeviceUtils.isXtreme3Pid(device.devicePid) || DeviceUtils.isCharge5Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setCriticalTemperature(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                analytics.setPowerBank(dataList[3] as Int?)
            }

            if (dataList.size >= 5) {
                analytics.setPlaytime(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setPlaytimeInBattery(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setChargingTime(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setPowerONCount(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setDurationPowerONOFF(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setPlaytimeInAux(dataList[9] as Int?)
            }

            if (dataList.size >= 11) {
                analytics.setPdChargingTime(dataList[10] as Int?)
            }

            if (dataList.size >= 12) {
                analytics.setPopularVolumeUsage(dataList[11] as Int?)
            }

            if (dataList.size >= 13) {
                analytics.setPopularVolumeLevel(dataList[12] as Int?)
            }
        }else if(DeviceUtils.isPulse4Pid(device.devicePid) || DeviceUtils.isPulse3Pid(device.devicePid)){
            if (dataList.size >= 1) {
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setCriticalTemperature(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                analytics.setPlaytime(dataList[3] as Int?)
            }

            if (dataList.size >= 5) {
                analytics.setPlaytimeInBattery(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setChargingTime(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setPowerONCount(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setDurationPowerONOFF(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setSpeakerphone(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                // Index 9 is stored under the light field of the pattern currently active in
                // lightShowSettings, "01" to "0a". Without settings, or with any other id, the
                // value is dropped.
                val settings = mainDevice.lightShowSettings
                if (settings != null) {
                    when (settings.activePatterId) {
                        "01" -> {
                            analytics.setLightT1(dataList[9] as Int?)
                        }
                        "02" -> {
                            analytics.setLightT2(dataList[9] as Int?)
                        }
                        "03" -> {
                            analytics.setLightT3(dataList[9] as Int?)
                        }
                        "04" -> {
                            analytics.setLightT4(dataList[9] as Int?)
                        }
                        "05" -> {
                            analytics.setLightT5(dataList[9] as Int?)
                        }
                        "06" -> {
                            analytics.setLightT6(dataList[9] as Int?)
                        }
                        "07" -> {
                            analytics.setLightT7(dataList[9] as Int?)
                        }
                        "08" -> {
                            analytics.setLightT8(dataList[9] as Int?)
                        }
                        "09" -> {
                            analytics.setLightT9(dataList[9] as Int?)
                        }
                        "0a" -> {
                            analytics.setLightT10(dataList[9] as Int?)
                        }
                    }
                }
            }
        }else if(DeviceUtils.isXtreme2CsrPid(device.devicePid) || DeviceUtils.isXtreme2QccPid(device.devicePid) || DeviceUtils.isXtreme2GmPid(device.devicePid) || DeviceUtils.isCharge4CsrPid(device.devicePid) || DeviceUtils.isCharge4QccPid(device.devicePid)) {
            if (dataList.size >= 1) {
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setCriticalTemperature(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                analytics.setPowerBank(dataList[3] as Int?)
            }

            if (dataList.size >= 5) {
                analytics.setPlaytime(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setPlaytimeInBattery(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setChargingTime(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setPowerONCount(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setDurationPowerONOFF(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setSpeakerphone(dataList[9] as Int?)
            }
        }else if(DeviceUtils.isBoomboxCsrPid(device.devicePid) || DeviceUtils.isBoomboxQccPid(device.devicePid)){
            if (dataList.size >= 1) {
                analytics.setJblConnect(dataList[0] as Int?)
            }

            if (dataList.size >= 2) {
                analytics.setDurationJBLConnect(dataList[1] as Int?)
            }

            if (dataList.size >= 3) {
                analytics.setCriticalTemperature(dataList[2] as Int?)
            }

            if (dataList.size >= 4) {
                analytics.setPowerBank(dataList[3] as Int?)
            }

            if (dataList.size >= 5) {
                analytics.setPlaytime(dataList[4] as Int?)
            }

            if (dataList.size >= 6) {
                analytics.setPlaytimeInBattery(dataList[5] as Int?)
            }

            if (dataList.size >= 7) {
                analytics.setChargingTime(dataList[6] as Int?)
            }

            if (dataList.size >= 8) {
                analytics.setPowerONCount(dataList[7] as Int?)
            }

            if (dataList.size >= 9) {
                analytics.setDurationPowerONOFF(dataList[8] as Int?)
            }

            if (dataList.size >= 10) {
                analytics.setEqMode(dataList[9] as Int?)
            }
        }
        // Logged and uploaded whichever branch ran, including none.
        FbAwsAnalyticsManager.logSADeviceInfo(analytics)
        val context = activityWeakReference.get() ?: return
        FbAwsAnalyticsManager.uploadSADataToServer(
            context.applicationContext,
            true
        ) { isSuccess ->
            Logger.d(
                TAG,
                "device onUploadServer isSuccess: $isSuccess, ${FbAwsAnalyticsManager.getSAAwsLastUploadedJson()}"
            )
            val isAwsLogEnabled = JBLConnectPreferences.getBoolean("data_analytics_logs",context.applicationContext)
        }
    }

    /**
     * Builds the Firebase event_device_analytics bundle from the same list, using the same per-pid
     * index layouts as the AWS overload. Each value is cast to a non-null Int, and only indexes
     * the list actually holds are written.
     */
    private fun processDeviceFirebase(device: HmDevice, dataList: ArrayList<*>) {
        val firebaseProperties = Bundle()
        mainDevice?.let { mainDevice ->
            firebaseProperties.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.devicePid))
            firebaseProperties.putString("di_device_uid", MD5Util.md5ForString(mainDevice.deviceMAC))
        }
        if(DeviceUtils.isBoombox3Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                // Battery play time is again list[1] minus list[3]; for example 600 - 150 = 450.
                val time = dataList[1] as Int
                firebaseProperties.putInt("di_dev_play_time_in_battery", (time - (dataList[3] as Int)))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_smart_control_triggered", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_adjust_volume_by_button", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_adjust_volume_by_avrcp", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_popular_volume_usage", (dataList[9] as Int))
            }

            if (dataList.size >= 11) {
                firebaseProperties.putInt("di_dev_popular_volume_level", (dataList[10] as Int))
            }

            if (dataList.size >= 12) {
                firebaseProperties.putInt("di_dev_power_bank", (dataList[11] as Int))
            }

            if (dataList.size >= 13) {
                firebaseProperties.putInt("di_dev_play_time_in_aux", (dataList[12] as Int))
            }

            if (dataList.size >= 14) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[13] as Int))
            }

            if (dataList.size >= 15) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[14] as Int))
            }

            if (dataList.size >= 16) {
                firebaseProperties.putInt("di_dev_play_pause", (dataList[15] as Int))
            }
        }else if (DeviceUtils.isFlip6Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                val time = dataList[1] as Int
                firebaseProperties.putInt("di_dev_play_time_in_battery", (time - (dataList[3] as Int)))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_smart_control_triggered", (dataList[6] as Int))
            }

            if(dataList.size >= 8){
                firebaseProperties.putInt("di_dev_usb_water_proof_triggered", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_adjust_volume_by_button", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_adjust_volume_by_avrcp", (dataList[9] as Int))
            }

            if (dataList.size >= 11) {
                firebaseProperties.putInt("di_dev_popular_volume_usage", (dataList[10] as Int))
            }

            if (dataList.size >= 12) {
                firebaseProperties.putInt("di_dev_popular_volume_level", (dataList[11] as Int))
            }
        } else if (DeviceUtils.isFlip5Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_speaker_phone", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_play_pause", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[9] as Int))
            }
        } else if (DeviceUtils.isFlip4Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_speaker_phone", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_play_pause", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_jbl_connect_primary_device", (dataList[9] as Int))
            }

        } else if (DeviceUtils.isCharge3Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_power_bank", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_speaker_phone", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_play_pause", (dataList[9] as Int))
            }
        } else if (DeviceUtils.isBoombox2Pid(device.devicePid) || DeviceUtils.isXtreme3Pid(device.devicePid) || DeviceUtils.isCharge5Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_power_bank", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_play_time_in_aux", (dataList[9] as Int))
            }

            if (dataList.size >= 11) {
                firebaseProperties.putInt("di_dev_pd_charging_time", (dataList[10] as Int))
            }

            if (dataList.size >= 12) {
                firebaseProperties.putInt("di_dev_popular_volume_usage", (dataList[11] as Int))
            }

            if (dataList.size >= 13) {
                firebaseProperties.putInt("di_dev_popular_volume_level", (dataList[12] as Int))
            }
        } else if (DeviceUtils.isPulse4Pid(device.devicePid) || DeviceUtils.isPulse3Pid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_speaker_phone", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                // Index 9 goes under di_dev_light_1 to di_dev_light_10, chosen by the active
                // pattern id, in the same way as the AWS overload.
                val settings = mainDevice.lightShowSettings
                if (settings != null) {
                    when (settings.activePatterId) {
                        "01" -> {
                            firebaseProperties.putInt("di_dev_light_1", (dataList[9] as Int))
                        }
                        "02" -> {
                            firebaseProperties.putInt("di_dev_light_2", (dataList[9] as Int))
                        }
                        "03" -> {
                            firebaseProperties.putInt("di_dev_light_3", (dataList[9] as Int))
                        }
                        "04" -> {
                            firebaseProperties.putInt("di_dev_light_4", (dataList[9] as Int))
                        }
                        "05" -> {
                            firebaseProperties.putInt("di_dev_light_5", (dataList[9] as Int))
                        }
                        "06" -> {
                            firebaseProperties.putInt("di_dev_light_6", (dataList[9] as Int))
                        }
                        "07" -> {
                            firebaseProperties.putInt("di_dev_light_7", (dataList[9] as Int))
                        }
                        "08" -> {
                            firebaseProperties.putInt("di_dev_light_8", (dataList[9] as Int))
                        }
                        "09" -> {
                            firebaseProperties.putInt("di_dev_light_9", (dataList[9] as Int))
                        }
                        "0a" -> {
                            firebaseProperties.putInt("di_dev_light_10", (dataList[9] as Int))
                        }
                    }
                }
            }
        } else if (DeviceUtils.isXtreme2CsrPid(device.devicePid) || DeviceUtils.isXtreme2QccPid(device.devicePid) || DeviceUtils.isXtreme2GmPid(device.devicePid) || DeviceUtils.isCharge4CsrPid(device.devicePid) || DeviceUtils.isCharge4QccPid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_power_bank", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_speaker_phone", (dataList[9] as Int))
            }
        } else if (DeviceUtils.isBoomboxCsrPid(device.devicePid) || DeviceUtils.isBoomboxQccPid(device.devicePid)) {
            if (dataList.size >= 1) {
                firebaseProperties.putInt("di_dev_jbl_connect", (dataList[0] as Int))
            }

            if (dataList.size >= 2) {
                firebaseProperties.putInt("di_dev_duration_jbl_connect", (dataList[1] as Int))
            }

            if (dataList.size >= 3) {
                firebaseProperties.putInt("di_dev_critical_temperature", (dataList[2] as Int))
            }

            if (dataList.size >= 4) {
                firebaseProperties.putInt("di_dev_power_bank", (dataList[3] as Int))
            }

            if (dataList.size >= 5) {
                firebaseProperties.putInt("di_dev_play_time", (dataList[4] as Int))
            }

            if (dataList.size >= 6) {
                firebaseProperties.putInt("di_dev_play_time_in_battery", (dataList[5] as Int))
            }

            if (dataList.size >= 7) {
                firebaseProperties.putInt("di_dev_charging_time", (dataList[6] as Int))
            }

            if (dataList.size >= 8) {
                firebaseProperties.putInt("di_dev_power_on_count", (dataList[7] as Int))
            }

            if (dataList.size >= 9) {
                firebaseProperties.putInt("di_dev_duration_power_on_off", (dataList[8] as Int))
            }

            if (dataList.size >= 10) {
                firebaseProperties.putInt("di_dev_eq_mode", (dataList[9] as Int))
            }
        }
        // The bundle always carries the model name and hashed MAC when mainDevice is set, so the
        // event is logged even when no pid branch matched.
        logBundle("event_device_analytics", firebaseProperties!!)
    }

    /**
     * Logs event_device_connect_fail with the model name and the connect protocol. It is called
     * when the connection listener reports a disconnect.
     */
    private fun logDeviceConnectFail() {
        val logData = Bundle()
        mainDevice?.let { mainDevice ->
            logData.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.devicePid))
            logData.putString("di_connect_protocol", JBLFireBaseConstant.getProtocolDimensionString(mainDevice))
        }
        logBundle("event_device_connect_fail", logData!!)
    }

    /**
     * Logs event_device_connect_success with device details and the duration in seconds. It runs
     * from the readiness block in processMsg, which can be reached on several messages.
     */
    private fun logDeviceConnectSuccess(duration: Float) {
        val logData = Bundle()
        mainDevice?.let { mainDevice ->
            logData.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.devicePid))
            logData.putString("di_connect_protocol", JBLFireBaseConstant.getProtocolDimensionString(mainDevice))
            logData.putString("di_device_uid", MD5Util.md5ForString(mainDevice.deviceMAC))
            logData.putString("di_device_color", DeviceUtils.getDeviceColor(mainDevice.devicePid, mainDevice.deviceMid))
            logData.putString("di_current_speaker_name", mainDevice.deviceName)
            logData.putString("di_firmware_version", mainDevice.firmwareVer)
        }
        logData.putFloat("di_connection_duration", duration)
        logBundle("event_device_connect_success", logData!!)
    }

}
