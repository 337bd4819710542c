/*
 * Runs the dashboard screen for one main speaker. It listens to the SDK's device, connection, OTA
 * and scan callbacks and turns each event into a page-status string that the activity reacts to.
 * Setting commands go out through PortableControl and the DeviceMgr controllers. init registers
 * the global device listener and onDestroy removes it, while onResume and onPause add and remove
 * the connection listener, the OTA listener and the analytics broadcast receiver. Once the device
 * is connected, retrieveInfoOnceConnected fires a read for each supported feature, and the replies
 * come back through processMsg. It also builds and uploads device analytics, shows debug overlays
 * for analytics broadcasts, and loads EQ presets and app lists from bundled JSON assets.
 */
package com.quavorio.jbl.portable.ui.activities

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavorio.firebase.protocol_4.Firebase4PortableDeviceAnalyticsMgr
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.constants.JBLConstant
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.blacklist.UnSupportCodeConfigs
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.AppModel
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.SpotifySongModel
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQConfigModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.utils.QSGUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.jbl.portable.utils.VersionHelper
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqLedBrightnessCommand
import com.quavorio.sdk.command.ReqLedMovementSpeedCommand
import com.quavorio.sdk.command.ReqLedPackageInfoCommand
import com.quavorio.sdk.command.SetScreenDisplayCommand
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.airtouchStatus
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.BatteryInfo
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.ota.OTADfuInfo
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.ota.RemoteOTAConfig
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.protocol4.cmd.analytics.Analytics4Cmd
import com.quavorio.sdk.protocol4.cmd.analytics.DeviceAnalyticsFeature4
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuraCastGroupType
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.AuracastGroupAction
import com.quavorio.sdk.utils.BassBoostStatus
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.OTAStatus
import com.quavorio.sdk.utils.StatusCode
import com.quavorio.utils.SharePreferenceHelper

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.Writer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds per-screen state in LiveData fields. It signals the activity mostly by handing the
 * companion's string constants to smartPostValue on pageStatus. As a ScanManager.ScanListener, it
 * also gets scan results and offline events after onResume has added it.
 */
class NewDashboardActivityViewModel : BaseViewModel(), ScanManager.ScanListener {
    private var lastLanguage: String? = null
    var appListModelLiveData: MutableLiveData<ArrayList<AppModel>> = MutableLiveData()
    var installedAppListLiveData: MutableLiveData<ArrayList<AppModel>> = MutableLiveData()
    var supportedAppListLiveData: MutableLiveData<ArrayList<AppModel>> = MutableLiveData()
    var songListLiveData: MutableLiveData<ArrayList<SpotifySongModel>> = MutableLiveData()
    var isLightShowSupport: MutableLiveData<Boolean> = MutableLiveData()
    var eqPresetsLiveData: MutableLiveData<EQPresetModel> = MutableLiveData()
    var userChangedEQ: MutableLiveData<Boolean> = MutableLiveData()
    var eqConfigModelLiveData: MutableLiveData<EQConfigModel> = MutableLiveData()
    var eqPresetsListLiveData: MutableLiveData<EQPresetListModel> = MutableLiveData()
    var localEQPresetListModel: EQPresetListModel? = null
    val micConnectedLiveData = MutableLiveData<Boolean>()
    var isOTAAvailable = MutableLiveData<Boolean>()
    /**
     * These hold the last role and battery info seen for the main device and are seeded in init.
     * DEVICE_INFO replies compare against them, so the role and battery views refresh only when
     * the value actually changes.
     */
    private var previousRole: DeviceRole? = null
    private var previousBatteryInfo: BatteryInfo? = null
    /**
     * Selects which party-boost logic updatePartyBoostPage runs; it starts as true.
     */
    private var mIsNewPBUI = true
    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    /**
     * Filled asynchronously from the Firebase app instance id in onResume and sent as the pseudo
     * id in the general analytics block. Until that task completes it keeps its earlier value,
     * which starts as an empty string.
     */
    private var firebaseAppInstanceId: String? = ""
    /**
     * Text of the last play-analytics broadcast, shown by showUploadPlayAnalyticsInfo.
     */
    private var playAnalyticsMsg = ""

    /**
     * True while a debug analytics overlay is attached. The broadcast receiver checks it so only
     * one overlay is shown at a time, and tapping the overlay clears it.
     */
    var isAnalyticsDialogDisplaying: Boolean = false

    /**
     * Shows playAnalyticsMsg as a selectable, semi-transparent text overlay in the centre of the
     * activity window. It does nothing once the activity reference has been cleared.
     */
    fun showUploadPlayAnalyticsInfo() {
        activityWeakReference.get()?.let { activity ->
            Logger.d(TAG, "showUploadPlayAnalyticsInfo")
            val windowManager = activity.windowManager
            val tv = TextView(activity.applicationContext)
            tv.setBackgroundColor(Color.rgb(0, 0, 0))
            // An alpha of 180 out of 255 leaves the black background about 70 percent opaque, so
            // the screen behind stays faintly visible.
            tv.background.alpha = 180
            tv.setTextColor(Color.rgb(245, 245, 245))
            tv.setPadding(20, 20, 20, 20)
            tv.setTextIsSelectable(true)
            tv.isFocusable = true
            tv.isFocusableInTouchMode = true
            tv.isLongClickable = true
            tv.isEnabled = true
            // A tap removes the overlay and clears the flag, so the next broadcast can show a new
            // one.
            tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    windowManager.removeView(tv)
                    isAnalyticsDialogDisplaying = false
                }
            })
            // A long press copies the whole text to the clipboard and shows a short confirmation
            // toast. Returning false leaves the event unconsumed, so the TextView's own long-press
            // handling, such as text selection, still runs.
            tv.setOnLongClickListener {
                (it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .text = tv.text.toString()
                Toast.makeText(
                    activity.applicationContext, "已经复制到剪贴板！", Toast.LENGTH_SHORT
                ).show()
                false
            }

            tv.text = "send Play analytics data --> $playAnalyticsMsg"
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the window behind it, so
            // the dashboard stays usable while the text is shown. TYPE_APPLICATION is an ordinary
            // application window type, added here through the activity's own WindowManager.
            layoutParams.format = PixelFormat.TRANSPARENT
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
            layoutParams.gravity = Gravity.CENTER
            // If addView throws, the error is logged and the flag stays false, so a later
            // broadcast may try again.
            try {
                windowManager.addView(tv, layoutParams)
                isAnalyticsDialogDisplaying = true
            } catch (e: Exception) {
                Logger.e(TAG, "", e)
            }
        }
    }

    /**
     * Same overlay as showUploadPlayAnalyticsInfo, but for the general analytics broadcast. It
     * works on the given activity instead of the weak reference and puts a fixed label before msg.
     */
    override fun showUploadAnalyticsInfo(ctx: FragmentActivity, msg: String) {
        Logger.d(TAG, "showUploadAnalyticsInfo")
        val windowManager = ctx.windowManager
        val tv = TextView(ctx.applicationContext)
        tv.setBackgroundColor(Color.rgb(0, 0, 0))
        tv.background.alpha = 180
        tv.setTextColor(Color.rgb(245, 245, 245))
        tv.setPadding(20, 20, 20, 20)
        tv.setTextIsSelectable(true)
        tv.isFocusable = true
        tv.isFocusableInTouchMode = true
        tv.isLongClickable = true
        tv.isEnabled = true
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                windowManager.removeView(tv)
                isAnalyticsDialogDisplaying = false
            }
        })
        tv.setOnLongClickListener {
            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .text = tv.text.toString()
            Toast.makeText(
                ctx.applicationContext, "已经复制到剪贴板！", Toast.LENGTH_SHORT
            ).show()
            false
        }
        tv.text = "send analytics data -->" + msg
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.format = PixelFormat.TRANSPARENT
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
        layoutParams.gravity = Gravity.CENTER
        try {
            windowManager.addView(tv, layoutParams)
            isAnalyticsDialogDisplaying = true
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
        }
    }

    /**
     * Registers the global device listener on the main device's controller. It stays registered
     * through pause and resume until onDestroy, so processMsg keeps receiving messages while the
     * screen is in the background. The role and battery snapshots taken here are the baseline for
     * the first DEVICE_INFO comparison.
     */
    override fun init(fragmentActivity: FragmentActivity, device: HmDevice?) {
        super.init(fragmentActivity, device)
        mainDevice?.let {
            DeviceMgr.getDeviceController(it)?.registerGlobalListener(deviceListener)
            previousRole = mainDevice?.role
            previousBatteryInfo = mainDevice?.batteryInfo
        }
    }

    /**
     * Runs on every resume and decides whether the dashboard may stay open. For a device that is
     * A2DP-connected or radio-capable, it registers the per-resume listeners. It then either
     * starts a connection or, if the device is already connected, re-reads the device info and may
     * request analytics. Any other state closes the screen.
     */
    override fun onResume() {
        super.onResume()
        val currentActivity = activityWeakReference.get()
        // 当设备已断开或者打开了BLE协议但蓝牙或者定位服务已关闭或该应用未获得该协议许可时，退出应用
        if (mainDevice != null && currentActivity != null
            && mainDevice!!.preferredProtocol == DeviceProtocol.PROTOCOL_BLE
            && (!isBluetoothLocationEnabled(currentActivity.applicationContext)
                    || !isBluetoothPermissionGranted(currentActivity.applicationContext))
        ) {
            Logger.d(
                TAG,
                "OnResume check for Protocol and permission, so finish dashboard"
            )
            finishSelf()
            return
        } else if (mainDevice != null && (mainDevice?.isA2dpConnected == true || DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid,
                "RADIO_SUPPORT"
            ))
        ) {
            // The instance id arrives on a completion callback, so it may not be set yet when the
            // first analytics payload is built.
            activityWeakReference.get()?.let { currentActivityWeakReference ->
                FirebaseAnalytics.getInstance(currentActivityWeakReference).appInstanceId.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        firebaseAppInstanceId = task.result
                    }
                }
                // From API 33 a receiver registered at runtime must state its export flag, and
                // RECEIVER_NOT_EXPORTED keeps these actions limited to broadcasts from this app.
                // The same receiver object handles both actions and tells them apart by intent
                // action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    currentActivityWeakReference.registerReceiver(
                        mDataAnalyticsReceiver,
                        IntentFilter("amazon.send.analytics.data"),
                        Context.RECEIVER_NOT_EXPORTED
                    )
                else
                    currentActivityWeakReference.registerReceiver(
                        mDataAnalyticsReceiver,
                        IntentFilter("amazon.send.analytics.data")
                    )
                // Play specific analytics
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    currentActivityWeakReference.registerReceiver(
                        mDataAnalyticsReceiver,
                        IntentFilter("ACTION_PLAY_ANALYTICS"),
                        Context.RECEIVER_NOT_EXPORTED
                    )
                else
                    currentActivityWeakReference.registerReceiver(
                        mDataAnalyticsReceiver,
                        IntentFilter("ACTION_PLAY_ANALYTICS")
                    )
            }

            // To make sure its not shown
            smartPostValue(
                pageStatus,
                PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
            )
            // The connection and OTA listeners are added on every resume and removed in onPause.
            // Connection changes and OTA results are therefore handled only while the screen is in
            // front.
            DeviceMgr.getDeviceConnector(mainDevice!!)?.registerConnectionListener(connectionListener)
            DeviceMgr.getOTATask(mainDevice!!)?.registerOTAStatusListener(otaListener)
            // Adds this view model as a scan listener, so onScanResult and onDeviceOffline can
            // refresh the party-boost page or close the screen.
            addScanListener(this)
            // Reconnects a disconnected device when it is in NORMAL role, is a CSR, QCC or TWS
            // product, or prefers GATT over BR/EDR, unless its pid is marked to connect only
            // through BLE discovery. A disconnected device that matches none of these falls
            // through both branches and waits for the connection listener.
            if (!mainDevice!!.isConnected && (mainDevice!!.role == DeviceRole.NORMAL || DeviceUtils.isCsrProduct(
                    mainDevice
                ) || DeviceUtils.isQccProduct(
                    mainDevice
                ) || DeviceUtils.isTwsProduct(
                    mainDevice
                ) || (!mainDevice!!.isConnected && mainDevice!!.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR)) && !DeviceUtils.isSupportedFeature(
                    mainDevice!!.devicePid,
                    "BLE_DISCOVERY_CONNECT_ONLY"
                )
            ) {
                DeviceMgr.getDeviceConnector(mainDevice!!)?.connect(mainDevice!!)
            } else if (mainDevice!!.isConnected) {
                // The device is already connected, so the feature reads run here instead of from
                // the connection listener's connected status.
                retrieveInfoOnceConnected()

                activityWeakReference.get()?.let { currentActivityWeakReference ->
                    val storedTime = SharePreferenceHelper.getLong(
                        currentActivityWeakReference, mainDevice!!.deviceMAC, 0L
                    )
                    val currentTime = System.currentTimeMillis()
                    val timeDiff = currentTime - storedTime
                    val timeDiffStatus =
                        timeDiff >= JBLConstant.ANALYTICS_INTERVAL_DURATION
                    Logger.d(
                        "PROTOCOL_4",
                        "load analytics status:: $timeDiffStatus == $storedTime == $firebaseAppInstanceId"
                    )
                    // The device is asked for its analytics only when ANALYTICS_INTERVAL_DURATION
                    // has passed since the last upload or no upload is recorded; for example, a
                    // storedTime of 0 always sends the request. The reply arrives as
                    // DEVICE_ANALYTICS_PROTOCOL4 in processMsg.
                    if (timeDiffStatus || storedTime <= 0L) {
                        PortableControl.getDeviceAnalyticsP4(
                            mainDevice!!, null, isTuner3SupportAnalyticsFirmware()
                        )
                    }
                }
            }

        } else {
            Logger.d(
                TAG,
                "OnResume check for mainDevice, so finish dashboard"
            )
            // Reached when a main device exists but is neither A2DP-connected nor radio-capable,
            // or when there is no main device; either way the dashboard closes.
            finishSelf()
        }

    }

    /**
     * Handles the two analytics actions registered in onResume. When Constants.IS_UPLOAD_ANALYTICS
     * is on, it shows their content in a debug overlay, but adds none while another overlay is
     * displayed.
     */
    private val mDataAnalyticsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Play specific analytics
            if (intent.action == "ACTION_PLAY_ANALYTICS"){
                // Joins the three event extras with CRLF. A missing extra shows up as the text
                // null through string concatenation.
                playAnalyticsMsg = "play event_name: " + intent.getStringExtra("event_name") +"\r\n" +
                        "play event_description: " + intent.getStringExtra("event_description") + "\r\n" +
                        "play event_type: " + intent.getStringExtra("event_type")
                activityWeakReference.get()?.let {
                     if(Constants.IS_UPLOAD_ANALYTICS && !isAnalyticsDialogDisplaying)  {
                          (it.applicationContext as? JBLConnectBaseApplication)?.getMainActivity()
                              ?.runOnUiThread {
                                  showUploadPlayAnalyticsInfo()
                              }
                      }
                }
            } else {
                val eventName = intent.getStringExtra("event_name")
                val moduleKey = intent.getStringExtra("module")
                val extValue = intent.getStringExtra("ext_value")
                val pageName = intent.getStringExtra("page_name")
                // All events from the two in-ear mode setting pages are dropped. Scroll events
                // from the bass boost and baby mode pages are dropped too, while other events from
                // those two pages still pass.
                val isSpInEarModePage = pageName == "device_single_speaker_setting"
                val isXtreme3InEarModePage = pageName == "device_xtreme3_setting"
                val isBassBoostPage = pageName == "device_setting_bass_boost"
                val isBabyModePage = pageName == "device_setting_baby_mode"
                if (isSpInEarModePage || isXtreme3InEarModePage || (isBabyModePage && eventName == "document_scroll") || (isBassBoostPage && eventName == "document_scroll")) {
                    return
                }
                // Events whose module equals the excluded module key are never shown.
                if (Constants.IS_UPLOAD_ANALYTICS && moduleKey != "JBLPortableConnect") {
                    activityWeakReference.get()?.let { currentActivityWeakReference ->
                        (currentActivityWeakReference.applicationContext as? JBLConnectBaseApplication)?.getMainActivity()
                            ?.let {
                                if (isAnalyticsDialogDisplaying) {
                                    // Because let is inline, this return leaves onReceive itself,
                                    // not just the lambda.
                                    return
                                }
                                it.runOnUiThread {
                                    // A non-empty ext_value adds the upload instruction and the
                                    // raw data to the overlay text.
                                    if (!TextUtils.isEmpty(extValue)) {
                                        showUploadAnalyticsInfo(
                                            currentActivityWeakReference,
                                            "event_name= $eventName module= $moduleKey\n\nPlease upload JBLFY_AnalysisManager Page With following Data: \n$extValue"
                                        )
                                    } else {
                                        showUploadAnalyticsInfo(
                                            currentActivityWeakReference,
                                            "event_name= $eventName module= $moduleKey"
                                        )
                                    }
                                }
                            }
                    }
                }
            }
        }

    }

    private fun isTuner3SupportAnalyticsFirmware(): Boolean {
        return if(DeviceUtils.isSupportedFeature(
            mainDevice?.devicePid,
            "RADIO_SUPPORT"
        )) {
            val currentFirmwareVersion = mainDevice?.firmwareVer
            val versions = currentFirmwareVersion?.split(".")
            if (versions != null && versions.size >= 4) {
                val majorDevice: Int
                val minorDevice: Int
                val buildDevice: Int
                val revisionDevice: Int
                try {
                    majorDevice = Integer.parseInt(versions[0])
                    minorDevice = Integer.parseInt(versions[1])
                    buildDevice = Integer.parseInt(versions[2])
                    revisionDevice = Integer.parseInt(versions[3])
                } catch (e: Exception) {
                    Logger.d(TAG, "isTuner3SupportAnalyticsFirmware error firmware: ${e.message}")
                    return false
                }

                // Compares part by part from the most significant. A major above 0 decides at
                // once, and the revision only matters when the version is 0.5.3.x.
                if (majorDevice > 0) return true
                if (minorDevice > 5) return true
                if (minorDevice < 5) return false
                if (buildDevice > 3) return true
                if (buildDevice < 3) return false
                return if (revisionDevice >= 0) true else false
            } else return false

        } else false
    }

    /**
     * Undoes the onResume registrations. unregisterReceiver throws when the receiver is not
     * registered, which happens if onResume closed the screen early, so that error is swallowed.
     * The global device listener is not touched here and stays until onDestroy.
     */
    override fun onPause() {
        super.onPause()
        activityWeakReference?.get()?.let { currentActivityWeakReference ->
            try {
                currentActivityWeakReference.unregisterReceiver(mDataAnalyticsReceiver)
            } catch (e: Exception) {
                // ignore
            }
        }
        mainDevice?.let {
            DeviceMgr.getDeviceConnector(it)?.unregisterConnectionListener(connectionListener)
            DeviceMgr.getOTATask(it)?.unregisterOTAStatusListener(otaListener)
        }
    }

    /**
     * Removes the global device listener. It also resets HAS_SHOW_EQ_POPUP, a companion flag
     * shared by every instance, so the next dashboard may show the firmware popup again.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainDevice?.let {
            DeviceMgr.getDeviceController(it)?.unregisterGlobalListener(deviceListener)
            HAS_SHOW_EQ_POPUP = false
        }

    }

    fun isNewPBUISupported(): Boolean {
        return mIsNewPBUI
    }

    fun deviceList(): MutableLiveData<List<HmDevice>> {
        return devicesLiveData
    }

    /**
     * True only when HAS_SHOW_EQ_POPUP is still false, the main device pid equals 202f ignoring
     * case, and its firmware string starts with X3_NOT_SUPPORT_EQ_VERSION. A null device or
     * firmware gives false.
     */
    fun shouldShowOTAPopupForX3(): Boolean {
        if (!HAS_SHOW_EQ_POPUP &&
                "202f".equals(mainDevice?.devicePid, true) &&
                mainDevice?.firmwareVer?.startsWith(X3_NOT_SUPPORT_EQ_VERSION) == true
        ) {
            return true
        }
        return false
    }

    /**
     * After a stereo resume, asks an Auracast speaker for its party role, group and channel again;
     * the reply refreshes the party card through PAGE_AURACAST_GROUP_STATUS.
     */
    fun checkAuracastMode() {
        val device = mainDevice ?: return
        if (device.auraCastSupportType == AuraCastSupportType.AURACAST) {
            PortableControl.getPartyInfo(device, null)
        }
    }

    /**
     * Sends 1 to turn link mode on and 0 to turn it off; the reply is not awaited.
     */
    fun turnOnLinkMode(openLink: Boolean) {
        PortableControl.changeAuraCastMode(mainDevice, null, if (openLink) 1 else 0)
    }

    /**
     * Read replies and unsolicited change notifications both go through processMsg. Each handler
     * therefore runs the same way whether the app asked or the device reported on its own.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            Logger.d(TAG, "deviceListener onRead")
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            Logger.d(TAG, "deviceListener onChanged")
            processMsg(device, code, msg)
        }
    }

    /**
     * Handles only successful messages from the main device and refreshes the party-boost page on
     * each one. Then, if the device is connected and either A2DP-connected or radio-capable, it
     * maps the message id to a page status. Otherwise, any successful message closes the dashboard
     * instead.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        val isDevice = device == mainDevice
        val deviceRole = device.role
        Logger.d(
            TAG,
            "msg = $msg device.equals(mainDevice) = $isDevice device = $deviceRole code = $code"
        )
        // Messages from other devices and every non-success status code are ignored, including any
        // connection loss they might report.
        if (device == mainDevice) {
            if (code == StatusCode.STATUS_SUCCESS) {
                updatePartyBoostPage()
                if ((device.isA2dpConnected || DeviceUtils.isSupportedFeature(
                        device.devicePid,
                        "RADIO_SUPPORT"
                    )) && device.isConnected
                ) {
                    // Each handled id posts one page status, sometimes with extra work. Ids not
                    // listed still got the party-boost refresh above and post nothing more.
                    when (msg.msgID) {
                        MessageID.BATTERY_STATUS -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_STATUS_BATTERY
                            )
                        }

                        // The firmware version is now known, so the chipset-code check and the
                        // remote firmware lookup, which both need it, can start.
                        // retrieveInfoOnceConnected starts them directly when the version is
                        // already cached.
                        MessageID.FIRMWARE_STATUS -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_STATUS_FIRMWARE
                            )
                            requestChipsetCodes()
                            requestRemoteFirmware(
                                activityWeakReference.get()?.applicationContext
                            )
                        }

                        MessageID.DEVICE_ANALYTICS_PROTOCOL4 -> {
                            Logger.d(
                                "PRTOCOL_4",
                                "processMsg MessageID.PLAY_ANALYTICS_INFO_DATA_BR_EDR"
                            )
                            // The payload is taken as a string-keyed map; any other runtime type
                            // throws ClassCastException at this cast.
                            @Suppress("UNCHECKED_CAST")
                            val analyticsData = msg.msgContent as HashMap<String, Any>
                            processAnalyticsProtocol4(analyticsData)
                        }

                        MessageID.PARTY_GROUP_TYPE_RECEIVED -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_REFRESH_ROLE
                            )
                            Logger.d(
                                TAG,
                                PAGE_REFRESH_ROLE + " called " + device.role
                            )
                        }

                        MessageID.DEVICE_INFO -> {
                            // DEVICE_INFO can carry battery and role together. Each is compared
                            // with its own snapshot, so only the part that changed triggers a
                            // refresh, and the snapshot moves forward only when it does.
                            device.batteryInfo?.let {
                                // Refresh the battery status only when it has changed
                                if (it != previousBatteryInfo) {
                                    previousBatteryInfo = device.batteryInfo
                                    smartPostValue(
                                        pageStatus,
                                        PAGE_STATUS_BATTERY
                                    )
                                    Logger.d(
                                        TAG,
                                        PAGE_STATUS_BATTERY + " called " + device.batteryInfo
                                    )
                                }
                            }

                            device.role?.let {
                                // Refresh the role screen only when the role has changed
                                if (it != previousRole) {
                                    previousRole = device.role
                                    smartPostValue(
                                        pageStatus,
                                        PAGE_REFRESH_ROLE
                                    )
                                    Logger.d(
                                        TAG,
                                        "$PAGE_REFRESH_ROLE called ${device.role}"
                                    )
                                }
                            }
                            // Every DEVICE_INFO is acknowledged, whether or not anything changed;
                            // sendAppAck only sends for QCC and CSR products.
                            sendAppAck()
                        }

                        MessageID.LINK_MODE_STATUS -> {
                            // Only a role other than NORMAL is signalled on a link mode status.
                            if (device.role != DeviceRole.NORMAL) {
                                smartPostValue(
                                    pageStatus,
                                    PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL
                                )
                            }
                        }

                        MessageID.EQ_STATUS, MessageID.RET_ADVANCED_EQ_STATUS -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.EQ_STATUS/RET_ADVANCED_EQ_STATUS"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_STATUS_UPDATE_EQ
                            )
                        }

                        MessageID.RET_LED_PATTERN_INFO -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.RET_LED_PATTERN_INFO"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_STATUS_UPDATE_LED_LIST
                            )
                        }

                        MessageID.RET_ROLE_INFO -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_REFRESH_ROLE
                            )
                        }

                        MessageID.FEEDBACK_TONE_STATUS -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_REFRESH_FEEDBACK
                            )
                        }

                        MessageID.MIC_CONNECTION_STATUS -> {
                            smartPostValue(
                                pageStatus,
                                PAGE_REFRESH_MIC_STATUS
                            )
                            // The mic counts as connected only when the cached status byte is
                            // exactly 0x01; any other value posts false.
                            micConnectedLiveData.postValue(device.micConnectionStatus == 0x01.toByte())
                        }

                        MessageID.RET_LED_PACKAGE_INFO_STATUS -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.RET_LED_PACKAGE_INFO_STATUS"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_STATUS_UPDATE_LED_LIST
                            )
                        }

                        MessageID.RET_SERIAL_NUMBER -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.RET_SERIAL_NUMBER, ${device.serialNumber}"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_REFRESH_SERIAL_NUMBER
                            )
                        }

                        MessageID.RET_LED_BRIGHTNESS_STATUS -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.RET_ONE_TOUCH_MUSIC_BUTTON_STATUS"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_RET_LED_BRIGHTNESS_STATUS
                            )
                        }

                        MessageID.AURA_CAST_GROUP_STATUS -> {
                            Logger.d(
                                TAG,
                                "processMsg MessageID.AURA_CAST_GROUP_STATUS"
                            )
                            // Only protocol-4 devices refresh the Auracast card, and only after a
                            // 500 ms delay. The wait runs on the IO dispatcher and the post
                            // switches back to Main.
                            if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    delay(500)
                                    withContext(Dispatchers.Main) {
                                        Logger.d(TAG, "PAGE_AURACAST_GROUP_STATUS ${device.deviceName}")
                                        smartPostValue(
                                            pageStatus,
                                            PAGE_AURACAST_GROUP_STATUS
                                        )
                                    }
                                }
                            }
                        }

                        MessageID.NOTIFY_LLS_CONNECT_STATUS -> {
                            Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                            smartPostValue(
                                pageStatus,
                                PAGE_LLS_CONNECT_ON
                            )
                        }
                        // Counterfeit product check
                        MessageID.RET_DEVICE_FEATURES -> {
                            Logger.d(
                                TAG,
                                "mainDevice.vendorCodes ${HexUtil.encodeHexStr(mainDevice?.vendorCodes)}"
                            )
                            // The vendor codes have just been read, so the blacklist check and
                            // feature control in processVendorCodes run now.
                            processVendorCodes()
                        }

                        MessageID.RET_PLAYTIME_BOOST_STATUS -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_PLAYTIME_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_PLAYTIME_BOOST_STATUS
                            )
                        }
                        MessageID.RET_SCREEN_DISPLAY_STATUS -> {
                            Logger.d(
                                TAG,
                                "PAGE_SCREEN_DISPLAY_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                PAGE_SCREEN_DISPLAY_STATUS
                            )
                        }
                        MessageID.BASS_BOOST_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_BASS_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                BASS_BOOST_STATUS
                            )
                        }
                        MessageID.BASS_BOOST_LIGHT_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_BASS_BOOST_LIGHT_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                BASS_BOOST_LIGHT_STATUS
                            )
                        }
                        MessageID.LIGHT_SHOW_ID_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_PLAYTIME_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_SHOW_STATUS
                            )
                        }
                        MessageID.LIGHT_STATE_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "LIGHT_STATE_RECEIVED ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_STATUS
                            )
                        }
                        MessageID.LIGHT_SHOW_COLOR_MODE_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_LIGHT_SHOW_COLOR_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_COLOR_MODE_STATUS
                            )
                        }

                        MessageID.LIGHT_BRIGHTNESS_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_PLAYTIME_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_BRIGHTNESS_STATUS
                            )
                        }
                        MessageID.LIGHT_TEMPO_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_PLAYTIME_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_SPEED_STATUS
                            )
                        }
                        MessageID.LIGHT_TEMPERATURE_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "PAGE_RET_PLAYTIME_BOOST_STATUS ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_TEMPERATURE_STATUS
                            )
                        }
                        MessageID.LIGHT_COLOR_RECEIVED -> {
                            Logger.d(
                                TAG,
                                "LIGHT_COLOR_RECEIVED ${device.deviceName}"
                            )
                            smartPostValue(
                                pageStatus,
                                LIGHT_COLOR_STATUS
                            )
                        }

                        else -> {}
                    }
                } else {
                    Logger.d(
                        TAG,
                        "processMsg device.isA2dpConnected= " + device.isA2dpConnected + " device.isConnected= " + device.isConnected +
                                "  device.isAuthVerified = " + device.isAuthVerified + ", so finish dashboard"
                    )
                    // Any successful message that arrives while the device is disconnected, or has
                    // neither A2DP nor radio support, closes the dashboard.
                    finishSelf()
                }
            }
        }
    }


    /**
     * Wraps the device's raw analytics in the cloud format and uploads them as JSON. The shape is
     * {AnalyticsKey: {General: device and phone info, Portable: analyticsData}, PartitionKey:
     * current millis as text}, with each enum's cloudName as the key. Nothing is uploaded once the
     * activity reference is gone.
     */
    private fun processAnalyticsProtocol4(analyticsData: HashMap<String, Any>) {
        val payload: HashMap<String, Any?> = HashMap()
        val analyticsKey: HashMap<String, Any?> = HashMap()

        payload.put(
            DeviceAnalyticsFeature4.General.cloudName,
            getGeneralAnalytics(mainDevice)
        )
        payload.put(
            DeviceAnalyticsFeature4.Portable.cloudName,
            analyticsData
        )

        analyticsKey.put(
            DeviceAnalyticsFeature4.PartitionKey.cloudName,
            System.currentTimeMillis().toString()
        )
        analyticsKey.put(
            DeviceAnalyticsFeature4.AnalyticsKey.cloudName,
            payload
        )

        Logger.d(
            "PROTOCOL_4",
            "analytics final data to upload cloud :: ${Gson().toJson(analyticsKey)}"
        )
        //uploadOnCloud
        activityWeakReference.get()?.let {
            // On success, the upload time is stored under the device MAC, which throttles the next
            // request in onResume, and a clean command is sent to the device. On failure, no clean
            // command is sent and the old timestamp stays, so the next resume past the interval
            // asks again.
            Firebase4PortableDeviceAnalyticsMgr.uploadAwsServer(
                false, Gson().toJson(analyticsKey)
            ) { isUploaded ->

                if (isUploaded) {
                    SharePreferenceHelper.setLong(
                        it, mainDevice!!.deviceMAC,
                        System.currentTimeMillis()
                    )
                    Logger.d(
                        "PROTOCOL_4",
                        "analytics uploaded in cloud"
                    )
                    PortableControl.cleanDeviceAnalyticsP4(mainDevice!!, null)

                    JBLConnectPreferences.getBoolean(
                        "data_analytics_logs",
                        it.applicationContext
                    )
                } else {
                    Logger.e(
                        "PROTOCOL_4",
                        "analytics not uploaded in cloud"
                    )
                }
            }
        }
    }

    /**
     * For protocol-4 devices, each dot-separated part is left-padded to two digits; for example,
     * 1.2.10 becomes 01.02.10. Parts already two or more characters long are unchanged, and other
     * devices keep the raw version.
     */
    fun getFirmwareVersion(it: HmDevice) = if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid))
        it.firmwareVer.split('.').joinToString(".") { it.padStart(2, '0') } else it.firmwareVer

    /**
     * Builds the general block. For the speaker it holds product, colour, model name, raw and
     * SHA-256-hashed MAC, serial, UUID and formatted firmware. For the phone it holds platform, OS
     * release, brand and model, followed by app name, category, pseudo id and a fixed app version.
     * Nullable device fields are written as empty strings.
     */
    private fun getGeneralAnalytics(device: HmDevice): HashMap<String, Any?> {
        val generalAnalytics: HashMap<String, Any?> = HashMap()
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceProductId.cloudName,
            device.devicePid
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceColorId.cloudName,
            device.deviceMid ?: ""
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceModelName.cloudName,
            DeviceUtils.getDeviceNameOriginal(device.devicePid)
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceMacAddress.cloudName,
            device.deviceMAC
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceMacHashAddress.cloudName,
            getSha256Hash(device.deviceMAC) ?: ""
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceSerialNumber.cloudName,
            device.serialNumber ?: ""
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceUUID.cloudName,
            Analytics4Cmd().getUUID(device.deviceMAC) ?: ""//Protocol 4 API
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceFirmwareVersion.cloudName,
            getFirmwareVersion(device)
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.MobilePlatform.cloudName, "Android"
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.MobileOsVersion.cloudName, Build.VERSION.RELEASE
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.MobileBrand.cloudName, Build.BRAND
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.MobileModel.cloudName, Build.MODEL
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.AppName.cloudName,
            "JBL Portable"
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.DeviceCategory.cloudName,
            "portable"
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.AppPseduoId.cloudName,
            firebaseAppInstanceId ?: ""
        )
        generalAnalytics.put(
            DeviceAnalyticsFeature4.AppVersion.cloudName,
            "6.9.12"
        )
        return generalAnalytics
    }


    /**
     * Hashes the UTF-8 bytes of the input with SHA-256 and returns 64 lowercase hex characters. It
     * returns an empty string if the algorithm is unavailable, and null on any other exception,
     * which getGeneralAnalytics then turns into an empty string.
     */
    private fun getSha256Hash(password: String): String? {
        return try {
            var digest: MessageDigest? = null

            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            }
            digest?.reset()
            digest?.let { bin2hex(it.digest(password.toByteArray())) } ?: ""
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Hex-encodes each byte as two lowercase digits, read as unsigned. For example, byte -1
     * becomes ff and byte 10 becomes a, padded to 0a.
     */
    private fun bin2hex(data: ByteArray): String {
        val hash = StringBuilder()
        for (element in data) {
            var hex: String? = element.toUByte().toString(16)
            if (hex != null) {
                if (hex.length == 1) {
                    // could use a for loop, but we're only dealing with a single byte
                    hex = "0$hex"
                }
                hash.append(hex)
            }
        }
        return hash.toString()
    }

    private fun storeAnalyticsLocally(device: HmDevice, analytics: String) {
        activityWeakReference.get()?.let {
            try {
                val down = File(
                    "" + it.getExternalFilesDirs(null)[0].absoluteFile + "/Analytics/"
                )
                if (!down.exists()) down.mkdir()

                val list = down.list()
                list?.forEach {
                    File(down, it).delete()
                }

                val currentDate = SimpleDateFormat(
                    "y-MM-dd_H-mm-ss", Locale.getDefault()
                ).format(Date())
                val so = DeviceUtils.getDeviceNameOriginal(device.devicePid)
                val file = File(
                    down, "${so}_$currentDate.txt"
                )

                Logger.d(
                    "PROTOCOL_4",
                    "analytics saving $so == $currentDate == ${file.absolutePath}"
                )

                try {
                    val output: Writer = BufferedWriter(FileWriter(file))
                    output.write(analytics)
                    output.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Logger.e(
                        "PROTOCOL_4",
                        "Analytics save error: ${e.message}"
                    )
                }
            } catch (ex: Exception) {
                Logger.e(
                    "PROTOCOL_4",
                    "Analytics save error file: ${ex.message}"
                )
            }
        }
    }

    /**
     * Logs the change, sends it, then writes the new value into the cached device state without
     * waiting for the reply, so the UI reads the new value at once.
     */
    fun setFeedBackTone(feedBackTone: Byte) {
        logFeedback(feedBackTone)
        PortableControl.setFeedBackToneStatus(mainDevice, null, feedBackTone)
        mainDevice?.feedbackToneStatus = feedBackTone
    }

    /**
     * The setters below follow the same pattern: the command is sent first, then the cached field
     * on mainDevice is updated, before any confirmation from the device.
     */
    fun setMicConnectionTone(micConnectionTone: Byte) {
        PortableControl.setMicConnectionStatus(mainDevice, null, micConnectionTone)
        mainDevice?.setMicConnectionStatus(micConnectionTone)
    }

    fun setAirTouchStatus(airTouchStatus: UByte) {
        PortableControl.setAirTouchStatus(mainDevice, null, airTouchStatus)
        mainDevice?.airtouchStatus = airTouchStatus
    }

    fun setAutoStandbyStatus(standbyStatus: Int) {
        PortableControl.setAutoStandbyStatus(mainDevice, null, standbyStatus)
        mainDevice?.standbyStatus = standbyStatus
    }

    fun setLEAudioConnection(leAudioStatus: Byte) {
        PortableControl.setLeAudioStatus(mainDevice, null, leAudioStatus)
        mainDevice?.leAudioStatus = leAudioStatus
    }

    fun getDeviceBatteryDetails() {
        PortableControl.getBatteryStatus(mainDevice, null)
    }

    fun getMicConnectionDetails() {
        PortableControl.getMicConnectionStatus(mainDevice, null)
    }

    /**
     * Picks which party-boost screen opens. A device that cannot link on mobile gets the tutorial
     * when it is connected in NORMAL role, and the old party-boost page otherwise. A linkable
     * device gets the card page.
     */
    fun openPartyBoost() {
        if (!mainDevice!!.isLinkableOnMobile) {
            if (mainDevice!!.isConnected && mainDevice!!.role == DeviceRole.NORMAL) {
                smartPostValue(
                    pageStatus,
                    OPEN_PARTY_BOOST_TUTORIAL
                )
            } else smartPostValue(
                pageStatus,
                OPEN_OLD_PARTY_BOOST
            )
        } else {
            // Linkable devices are sent a channel lock value of 0x01 before the card page opens.
            PortableControl.setChannelLock(mainDevice, null, 0x01)
            smartPostValue(
                pageStatus,
                OPEN_CARD_PARTY_BOOST
            )
        }
    }

    fun setBassBoostLight(isLightOn: Boolean) {
            PortableControl.setBassBoostLight(mainDevice, null, isLightOn)
    }

    /**
     * Sends mode 2 for BASS_BOOST_PLUS and 1 for any other mode, together with the on/off flag.
     */
    fun changeBassBoost(isBassBoostOn: Boolean, mode: BassBoostStatus) {
        PortableControl.setBassBoost(
            mainDevice, null, isBassBoostOn, if (mode == BassBoostStatus.BASS_BOOST_PLUS) 2 else 1
        )
    }


    /**
     * Records a feedback-tone event. 0x00 maps to off and 0x01 to on, and any other byte leaves
     * the status key out. With no main device, an empty bundle is still logged.
     */
    fun logFeedback(feedbackStatus: Byte) {
        val bundle = Bundle()
        mainDevice?.let { device ->
            bundle.putString("di_action_type", "update_feedback_tone")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(device.devicePid))
            when (feedbackStatus) {
                0x00.toByte() -> {
                    bundle.putString("di_feedback_tone_status", "off")
                }

                0x01.toByte() -> {
                    bundle.putString("di_feedback_tone_status", "on")
                }
            }
        }
        logBundle("event_action", bundle)
    }

    /**
     * Posts two page statuses on every call. The first is stereo or non-stereo, from
     * getPartyBoostStatus. The second is one of the normal-mode states: a connected NORMAL-role
     * device that cannot link on mobile gets the old-firmware page before nearby devices are
     * considered, and a disconnected device always ends with no-nearby-device.
     */
    private fun updateNewPBUI() {

        val partyBoostStatus = getPartyBoostStatus()
        // All four stereo_* values count as stereo, whether or not a partner speaker was found.
        if (mainDevice!!.isConnected && (partyBoostStatus == SpeakerPartyBoostStatus.stereo_only_left || partyBoostStatus == SpeakerPartyBoostStatus.stereo_only_right || partyBoostStatus == SpeakerPartyBoostStatus.stereo_left_right || partyBoostStatus == SpeakerPartyBoostStatus.stereo_right_left)) {
            smartPostValue(
                pageStatus,
                PAGE_STEREO_MODE
            )
        } else {
            smartPostValue(
                pageStatus,
                PAGE_NON_STEREO_MODE
            )
        }

        if (mainDevice!!.isConnected && mainDevice!!.role == DeviceRole.NORMAL && !mainDevice!!.isLinkableOnMobile) {
            smartPostValue(
                pageStatus,
                PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE
            )
        } else if (mainDevice!!.isConnected && checkForNearbyDevice()) {
            smartPostValue(
                pageStatus,
                PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE
            )
        } else {
            smartPostValue(
                pageStatus,
                PAGE_NORMAL_MODE_NO_NEARBY_DEVICE
            )
        }
    }

    /**
     * Reports whether the device list for the main device's platform holds a partner, after
     * removing the main device itself. With LLS support, a duo left pid pairs only with a duo
     * right pid and the reverse. Otherwise, unless the main device is a duo right or the candidate
     * a duo left, a same-pid device counts if it is connected or in NORMAL role. Without LLS, any
     * same-pid device counts. Example: an LLS main device with a disconnected same-pid device in a
     * non-NORMAL role gives false.
     */
    private fun checkForNearbyDevice(): Boolean {
        mainDevice?.let { device ->
            val list = getDeviceList(device.platform)
            list.remove(device)

            if (list != null) {
                val listPids = arrayListOf<HmDevice>()
                list.forEach { listDevice ->
                    if (mainDevice?.supportLLS == LLSSupportType.LLS) {
                        if ((DeviceUtils.isGo4DuoLeftPid(device.devicePid) && DeviceUtils.isGo4DuoRightPid(
                                listDevice.devicePid
                            )) || (DeviceUtils.isGo4DuoRightPid(device.devicePid) && DeviceUtils.isGo4DuoLeftPid(
                                listDevice.devicePid
                            ))
                        ) {
                            listPids.add(listDevice)
                        } else if (!(DeviceUtils.isGo4DuoRightPid(device.devicePid)) && !(DeviceUtils.isGo4DuoLeftPid(
                                listDevice.devicePid
                            ))
                        ) {
                            if (device.devicePid == listDevice.devicePid && (listDevice.isConnected || listDevice.role == DeviceRole.NORMAL)) {
                                listPids.add(listDevice)
                            }
                        }

                    } else {
                        if (device.devicePid == listDevice.devicePid) listPids.add(listDevice)
                    }
                }

                return listPids.isNotEmpty()
            }

        }
        return false
    }

    /**
     * Refreshes the party-boost page state. It is called for every successful main-device message
     * and for scan or offline events of other devices.
     */
    fun updatePartyBoostPage() {
        if (mIsNewPBUI) {
            updateNewPBUI()
        } else {

            val partyBoostStatus = getCurrentPartyBoostStatus()
            if (mainDevice!!.isConnected && mainDevice!!.role != DeviceRole.NORMAL) {
                if (partyBoostStatus == SpeakerPartyBoostStatus.party_one_speaker || partyBoostStatus == SpeakerPartyBoostStatus.party_two_same_speakers || partyBoostStatus == SpeakerPartyBoostStatus.party_two_diff_speakers || partyBoostStatus == SpeakerPartyBoostStatus.party_more_speakers) {
                    smartPostValue(
                        pageStatus,
                        PAGE_PARTY_MODE
                    )
                } else if (partyBoostStatus == SpeakerPartyBoostStatus.stereo_only_left || partyBoostStatus == SpeakerPartyBoostStatus.stereo_only_right || partyBoostStatus == SpeakerPartyBoostStatus.stereo_left_right || partyBoostStatus == SpeakerPartyBoostStatus.stereo_right_left) {
                    smartPostValue(
                        pageStatus,
                        PAGE_STEREO_MODE
                    )
                }
            } else if (mainDevice!!.isConnected && mainDevice!!.role == DeviceRole.NORMAL) {
                if (!mainDevice!!.isLinkableOnMobile) {
                    smartPostValue(
                        pageStatus,
                        PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE
                    )
                } else {
                    val devices =
                       getDeviceList(
                            mainDevice?.platform,
                            false
                        )
                    if (devices.size <= 1) {
                        smartPostValue(
                            pageStatus,
                            PAGE_NORMAL_MODE_NO_NEARBY_DEVICE
                        )
                    } else {
                        smartPostValue(
                            pageStatus,
                            PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE
                        )
                    }
                }
            }
        }
    }

    /**
     * Works out the main device's party or stereo state from its channel and from other listed
     * devices with the same pid. Auracast devices on the new stereo flow take the channel from
     * their stereo group info, falling back to the device channel. Any other channel, a null
     * channel or no main device gives party_one_speaker.
     */
    fun getPartyBoostStatus(): SpeakerPartyBoostStatus {

        var status: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker

        mainDevice?.let { device ->
            val stereoChannel =
                if (DeviceUtils.isSupportedFeature(device.devicePid, "AURACAST_SUPPORT")) {
                    if (DeviceUtils.supportNewStereoFlow(device.devicePid)) {
                        mainDevice?.stereoAuraCastGroupInfo?.channel
                            ?: device.channel
                    } else device.channel
                } else device.channel

            val list = getDeviceList(device.platform, true)
            val deviceListSize = list.size

            stereoChannel?.let {
                status = when (stereoChannel) {
                    AudioChannel.STEREO_LEFT -> SpeakerPartyBoostStatus.stereo_only_left
                    AudioChannel.STEREO_RIGHT -> SpeakerPartyBoostStatus.stereo_only_right
                    else -> {
                        SpeakerPartyBoostStatus.party_one_speaker
                    }
                }

                // STEREO_LEFT alone gives stereo_only_left and becomes stereo_left_right once
                // another listed device shares the pid; RIGHT mirrors this. A partner with a
                // different pid leaves the only_* value.
                if (stereoChannel == AudioChannel.STEREO_LEFT || stereoChannel == AudioChannel.STEREO_RIGHT) {
                    val listPids = arrayListOf<HmDevice>()
                    listPids.addAll(getDeviceList(device.platform, true))
                    listPids.remove(device)
                    if (listPids.isNotEmpty()) {
                        listPids.forEach { listDevice ->
                            if (device.devicePid == listDevice.devicePid) {
                                status = if (stereoChannel == AudioChannel.STEREO_LEFT) {
                                    SpeakerPartyBoostStatus.stereo_left_right
                                } else {
                                    SpeakerPartyBoostStatus.stereo_right_left
                                }
                            }
                        }
                    }
                }
            }
        }
        return status
    }

    private fun sendAppAck() {
        if (DeviceUtils.isQccProduct(mainDevice) || DeviceUtils.isCsrProduct(mainDevice)) {
            PortableControl.sendAppAck(mainDevice, null)
        }
    }

    /**
     * Runs once a connection is confirmed, from onResume or the connected status, and first saves
     * the device MAC as the primary one in shared preferences. It then fires a read for each
     * supported feature whose value is not cached yet, and the replies arrive in processMsg.
     */
    private fun retrieveInfoOnceConnected() {
        SPHelper.putString(
            activityWeakReference.get()?.applicationContext,
            "KEY_PRIMARY_MAC_ADDRESS",
            mainDevice!!.deviceMAC
        )

        // Without a firmware version, the chipset and remote firmware checks wait for the
        // FIRMWARE_STATUS reply.
        if (TextUtils.isEmpty(mainDevice?.firmwareVer)) {
            PortableControl.getFirmwareVersion(mainDevice, null)
        } else {
            Logger.d(
                TAG,
                "retrieveInfoOnceConnected() >>> " + mainDevice?.firmwareVer + ", " + mainDevice?.serialNumber
            )
            requestChipsetCodes()
            requestRemoteFirmware(
                activityWeakReference.get()?.applicationContext
            )

        }

        // Preset-EQ devices read the full EQ, plus play-time boost and bass boost where supported.
        // Other devices read the simple EQ only when none is cached and EQ balance is supported.
        if (DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "PRESET_EQ")) {
            PortableControl.getEQData(mainDevice, null)
            if (DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "PLAY_TIME_BOOST")) {
                PortableControl.getPlayTimeBoost(mainDevice, null)
            }
            if (DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "BASS_BOOST_SUPPORT")) {
                PortableControl.getBassBoost(mainDevice, null)
            }
        } else {
            if (mainDevice?.simpleEQSettings == null && DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid, "EQ_BALANCE_SUPPORT"
                )
            ) {
                // Xtreme 3 requests the EQ only after the firmware check passes
                if (!DeviceUtils.isXtreme3Pid(mainDevice?.devicePid)
                    || Util.hasNewFirmware(mainDevice?.firmwareVer, X3_NOT_SUPPORT_EQ_VERSION)
                ) {
                    DeviceMgr.getSimpleEQController(mainDevice!!)?.getEQ(mainDevice, null)
                }
            }
        }

        // Adds the device's hashCode, as text, to the shared connectedDeviceBLE collection,
        // skipping it if already there so repeated connects add no duplicates.
        if (!QuiteSpeakerCard.connectedDeviceBLE.contains(mainDevice?.hashCode().toString())) {
            QuiteSpeakerCard.connectedDeviceBLE.add(mainDevice?.hashCode().toString())
        }

        //light Show
        if (DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "LIGHT_SHOW")) {
            PortableControl.getLightInfo(mainDevice, null)
        }

        if (mainDevice?.lightShowSettings == null && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "LED_SUPPORT"
            )
        ) {
            DeviceMgr.getLightShowController(mainDevice!!)
                ?.getPatternList(mainDevice, null)
        }

        if (mainDevice?.lightShowPackage == null && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "LED_PACKAGE_SUPPORT"
            )
        ) {
            val cmd = ReqLedPackageInfoCommand()
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, cmd, null)
        }

        // From here on, each read is sent only while the cached field still holds -1, or 0xFF for
        // the unsigned air touch value, and the pid supports the feature. Reconnecting therefore
        // does not re-read values already known.
        if (mainDevice?.projectStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "LED_BRIGHTNESS_SUPPORT"
            )
        ) {
            val cmd = ReqLedBrightnessCommand()
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, cmd, null)
        }

        if (mainDevice?.lightSpeed == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "LED_MOVEMENT_SPEED_SUPPORT"
            )
        ) {
            val cmd = ReqLedMovementSpeedCommand()
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, cmd, null)
        }

        if (mainDevice?.lightStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "BRIGHTNESS_STATUS_SUPPORT"
            )
        ) {
            DeviceMgr.getLightShowController(mainDevice!!)?.reqLightStatus(mainDevice, null)
        }

        if (mainDevice?.brightness == -1 && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "BRIGHTNESS_SUPPORT"
            )
        ) {
            DeviceMgr.getLightShowController(mainDevice!!)?.reqBrightness(mainDevice, null)
        }

        if (mainDevice?.mfbStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "MFB_SUPPORT"
            )
        ) {
            PortableControl.getMFB(mainDevice, null)
        }

        if (mainDevice?.hfpStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "HFP_SUPPORT"
            )
        ) {
            Logger.d(TAG, "showSpeakerphoneLayout ReqHFPCommand")
            PortableControl.getHFP(mainDevice, null)
        }

        if (mainDevice?.feedbackToneStatus == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "FEEDBACK_SUPPORT"
            )
        ) {
            PortableControl.getFeedbackToneStatus(mainDevice, null)
        }

        if (mainDevice?.airtouchStatus == 0xFF.toUByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "AIR_TOUCH_SUPPORT"
            )
        ) {
            PortableControl.getAirTouchStatus(mainDevice, null)
        }

        if (mainDevice?.eqMode == (-1).toByte() && DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid, "EQ_OUTDOOR_INDOOR_SUPPORT"
            )
        ) {
            PortableControl.getEQMode(mainDevice, null)
        }

        // The party role is read on every connection. Device info is read when the battery is
        // unknown or the channel is UNKNOWN, and getPartyBoostStatus depends on that channel.
        PortableControl.getPartyRole(mainDevice, null)
        if (mainDevice?.batteryInfo == null || mainDevice?.channel == AudioChannel.UNKNOWN) {
            PortableControl.getDeviceInfo(mainDevice, null)
        }

        // A cached serial number is posted at once; otherwise the RET_SERIAL_NUMBER reply posts
        // it.
        if (mainDevice?.serialNumber == null) {
            PortableControl.getSerialNumber(mainDevice, null)
        } else {
            smartPostValue(
                pageStatus,
                PAGE_REFRESH_SERIAL_NUMBER
            )
        }
        if (mainDevice?.auraCastSupportType == AuraCastSupportType.AURACAST) {
            PortableControl.getPartyInfo(mainDevice, null)
        }

        if (DeviceUtils.isSupportedFeature(
                mainDevice?.devicePid,
                "LE_AUDIO_CONNECTION_SUPPORT"
            )
        ) {
            // LE audio status is always requested through PortableControl, and requested again
            // through the device controller while the cached value is still -1.
            PortableControl.getLeAudioStatus(mainDevice, null)
            if (mainDevice?.leAudioStatus == (-1).toByte()) {
                DeviceMgr.getDeviceController(mainDevice!!)?.getLeAudioStatus(mainDevice, null)
            }
        }
    }

    /**
     * Asks for the what's-new text in the activity's current locale. It does so only when a remote
     * OTA config exists and its text is still empty, and onFwWhatsNewRead stores the answer.
     */
    fun requestRemoteFirmwareWhatsNew() {
        if (mainDevice?.remoteOTAConfig != null) {
            val remoteOTAConfig = mainDevice!!.remoteOTAConfig
            if (TextUtils.isEmpty(remoteOTAConfig?.whatsNewContent)) {
                activityWeakReference.get()?.let { currentActivityWeakReference ->
                    val locale =
                        currentActivityWeakReference.resources.configuration.locale
                    DeviceMgr.getOTATask(mainDevice!!)
                        ?.requestFirmwareWhatsNew(mainDevice, locale)
                }
            }
        }
    }

    /**
     * Starts downloading new firmware only when all of these hold: the remote config is present,
     * the device is connected, and a config version is known. The current firmware must also be
     * OTA-capable under that config, and Util.hasNewFirmware must report the config version as
     * newer. Every other case posts update-unavailable, and a finished download is reported
     * through onOTAStatusChanged.
     */
    private fun checkUpdateAvailable(remoteOTAConfig: RemoteOTAConfig?) {
        val deviceConfigFwVersion = DeviceUtils.getConfigVersion(mainDevice!!)
        if (remoteOTAConfig != null && mainDevice!!.isConnected && deviceConfigFwVersion != null) {
            if (Util.isOTAVersionSupported(
                    mainDevice!!.devicePid, mainDevice!!.firmwareVer, remoteOTAConfig
                ) && Util.hasNewFirmware(deviceConfigFwVersion, mainDevice!!.firmwareVer)
            ) {
                DeviceMgr.getOTATask(mainDevice!!)?.startDownloadOtaFile(
                    mainDevice, remoteOTAConfig
                )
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

    fun getAudioChannel() {
        PortableControl.getPartyChannel(mainDevice, null)
    }

    /**
     * Only TWS products are sent the identify request; the call does nothing for other products.
     */
    fun identifyDevice() {
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            DeviceMgr.getDeviceController(mainDevice!!)?.identifyDevice(mainDevice, null)
        }
    }

    /**
     * Handles status changes only for a device with the main device's address. Status 0 closes the
     * dashboard, status 2 posts PAGE_CONNECTED and re-reads device info, and other values are
     * ignored.
     */
    private val connectionListener: DeviceConnector.ConnectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
            if (mainDevice?.hasSameAddressWith(device) == true) {
                when (status) {
                    // disconnected
                    0 -> {
                        Logger.d(TAG, "ConnectionListener status:STATE_DISCONNECTED, so finish dashboard")
                        // Marks the disconnect in ConnectDeviceType for 7-band EQ devices before
                        // closing.
                        if (DeviceUtils.is7BandEQ(mainDevice)) {
                            ConnectDeviceType.isDeviceDisconnect = true
                        }
                        finishSelf()
                    }

                    // connected
                    2 -> {
                        smartPostValue(
                            pageStatus,
                            PAGE_CONNECTED
                        )
                        retrieveInfoOnceConnected()
                    }
                }
            }
        }

        override fun onDataReceived(deviceMessage: BaseMessage) {
        }
    }

    /**
     * Drives the firmware update check. Reading a remote config for the main device leads to the
     * what's-new request and checkUpdateAvailable, and a finished download posts update-available.
     * A null config, or one for another device, posts update-unavailable.
     */
    private val otaListener: OTATask.StatusListener = object : OTATask.StatusListener {
        override fun onRemoteConfigRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig?) {
            if (hmDevice == mainDevice && remoteOTAConfig != null) {
                requestRemoteFirmwareWhatsNew()
                checkUpdateAvailable(remoteOTAConfig)
            } else {
                smartPostValue(
                    pageStatus,
                    PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
                )
            }
        }

        override fun onFwWhatsNewRead(hmDevice: HmDevice, remoteOTAConfig: RemoteOTAConfig?) {
            if (hmDevice == mainDevice && remoteOTAConfig != null) {
                // Copies only the text onto the main device's existing config; nothing happens if
                // that config is null.
                mainDevice!!.remoteOTAConfig?.whatsNewContent =
                    remoteOTAConfig.whatsNewContent
            }
        }

        override fun onOTAStatusChanged(hmDevice: HmDevice, newStatus: OTAStatus, code: Int) {
            // Only STATUS_DOWNLOAD_SUCCEED is acted on. Other statuses and the code are ignored,
            // and the device is not checked against mainDevice.
            if (OTAStatus.STATUS_DOWNLOAD_SUCCEED == newStatus) {
                smartPostValue(
                    pageStatus,
                    PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE
                )
            }
        }

        override fun onDFUInfoRead(hmDevice: HmDevice, otaDfuInfo: OTADfuInfo) {}
    }

    fun isUserSelectedEQ(context: Context): Boolean {
        return JBLConnectPreferences.getBoolean(
            "custom_eq_edit_by_user",
            context
        )
    }

    /**
     * Loads the bundled preset list and overwrites it entry by entry, matched by index, with the
     * presets EQConfigParser returns for the main device pid. Each name becomes the categoryId,
     * and each displayName becomes the parser's display name or, if missing, the categoryId. The
     * parser's display names are also written into the matching EQCategory enum entries, which
     * every user of that enum sees. If the parser returns more presets than the asset holds, or a
     * categoryId is not an EQCategory name, the exception is caught and nothing is posted.
     */
    fun getEQPresetsListData(context: Context) {
        try {
            val eqPresetListJson = context.assets.open("eq_presets_list.json")
            val reader = InputStreamReader(eqPresetListJson)
            val model: EQPresetListModel =
                reader.use { Gson().fromJson<EQPresetListModel>(it, object : TypeToken<EQPresetListModel>() {}.type) }
            val eqPresetFromDatabase: List<PresetModel>? = EQConfigParser().getPresetList(context, mainDevice?.devicePid.orEmpty())

            eqPresetFromDatabase?.forEachIndexed { index, _ ->
                eqPresetFromDatabase[index].displayName?.let {
                    EQCategory.valueOf(eqPresetFromDatabase[index].categoryId)
                        .displayName = it
                }
                model.eqList[index].displayName =
                    eqPresetFromDatabase[index].displayName ?: eqPresetFromDatabase[index].categoryId
                model.eqList[index].name = eqPresetFromDatabase[index].categoryId
            }
            // Any entry named CUSTOM, ignoring case, gets the fixed display name CUSTOM,
            // overriding what the parser set.
            model.eqList.forEach {
                if (it.name?.equals("CUSTOM", true) == true) {
                    Logger.d(TAG, "Found Custom EQ whose alias to be added!")
                    it.displayName = "CUSTOM"
                }
            }
            // The model is posted and also kept in localEQPresetListModel, which
            // getCurrentEQFromList searches later.
            eqPresetsListLiveData.postValue(model)
            localEQPresetListModel = model
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * When hideCustom is set and the current EQ is CUSTOM, JBL SIGNATURE is shown instead
     * and true is returned.
     * */
    fun getCurrentEQFromList(hideCustom : Boolean = false): Boolean {
        val eqList = localEQPresetListModel?.eqList
        Logger.d(TAG, "eqList size: ${localEQPresetListModel?.eqList?.size}")
        var selectedEQItemName = getCurrentEQName()

        // Only the hideCustom substitution sets this, so the return value tells the caller whether
        // the name was replaced.
        var globalSet = false
        if (hideCustom && selectedEQItemName == "CUSTOM") {
            Logger.d(TAG, "hideCustom is true so display JBL SIGNATURE as default")
            selectedEQItemName = "JBL SIGNATURE"
            globalSet = true
        }
        // Posts the first entry that matches, checked in this order for each entry: its name or
        // displayName equals the current EQ name, its name is contained in the current name or
        // contains it, or its name equals the stored CURRENT_SELECTED_EQ ignoring case. Nothing is
        // posted when the preset list was never loaded.
        eqList?.let { list ->
            for (eqPresetModel in list) {
                val lastSelectedEQItem = SharePreferenceHelper.getString(JBLConnectBaseApplication.getJblAppContext(),
                    "CURRENT_SELECTED_EQ","")
                Logger.d(TAG, "CURRENT_SELECTED_EQ= $lastSelectedEQItem")
                if (selectedEQItemName == eqPresetModel.name || selectedEQItemName == eqPresetModel.displayName ||
                    selectedEQItemName.contains(eqPresetModel.name ?: "") ||
                    eqPresetModel.name?.contains(selectedEQItemName) == true || eqPresetModel.name?.equals(lastSelectedEQItem, true) == true) {
                    Logger.d(TAG, "Found selected EQ from List : ${eqPresetModel.name}, ${eqPresetModel.displayName}")
                    eqPresetsLiveData.postValue(eqPresetModel)
                    return globalSet
                }
            }
            // With no match, the first entry is posted as a fallback and globalSet is returned
            // unchanged.
            eqPresetsLiveData.postValue(list[0])
        }
        return globalSet
    }

    /**
     * The light setters send the value to the main device and return without waiting. A reply, if
     * any, comes in as one of the LIGHT_* messages and is posted by processMsg as the matching
     * LIGHT_*_STATUS.
     */
    fun changeLightShow(lightShow: LightShowNew) {
        PortableControl.setLightShow(mainDevice, null, lightShow.type)
    }

    fun changeLightShowState(isLightShowOn: Boolean) {
        PortableControl.setLightState(mainDevice,null,isLightShowOn)
    }

    fun changeLightColorMode(colorMode: Int) {
        PortableControl.setLightColorMode(mainDevice, null, colorMode)
    }

    fun changeLightBrightness(brightness: Int, status: Boolean) {
        PortableControl.setLightBrightness(mainDevice, null, brightness, status)
    }

    fun changeLightTempo(progress: Int) {
        PortableControl.setLightSpeed(mainDevice, null, progress)
    }

    fun changeLightTemperature(progress: Int) {
        PortableControl.setLightTemperature(mainDevice, null, progress)
    }

    /**
     * Takes the active category of the first band, from the 7-band EQ settings on 7-band devices
     * and from the advanced EQ settings otherwise. It returns an empty string when the settings or
     * the category are missing.
     */
    private fun getCurrentEQName(): String {
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            val aqcBand = mainDevice?.advancedNewEQSettings?.get(0)
            return aqcBand?.activeCategoryId?.name ?: ""
        } else {
            val aqcBand = mainDevice?.advancedEQSettings?.get(0)
            return aqcBand?.activeCategoryId?.name ?: ""
        }
    }

    /**
     * Prefers the product item's qsgUrl and falls back to QSGUtil by pid when that url is null or
     * empty.
     */
    fun getQsgUrl(): String? {
        val qsgUrl = DeviceUtils.getProductItem(mainDevice?.devicePid)?.qsgUrl
        qsgUrl?.let {
            if (!TextUtils.isEmpty(it))
                return qsgUrl
        }
        return QSGUtil.getQSGUrlByPid(mainDevice?.devicePid)
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setLightShowValue(isSupport: Boolean) {
        isLightShowSupport.value = isSupport
    }

    fun getLightShowShuffle() {
        mainDevice?.let {
            PortableControl.getLightShowShuffle(mainDevice, null)
        }
    }

    /**
     * Parses AppList.json from assets into appListModelLiveData with setValue, so it must run on
     * the main thread. It then splits the list into installed and not-installed apps. A read or
     * parse failure is logged and the split is skipped.
     */
    fun getInstalledAppListLocal(context: Context) {
        try {
            val appListJson = context.assets.open("AppList.json")
            val reader = InputStreamReader(appListJson)
            appListModelLiveData.value =
                reader.use { Gson().fromJson<ArrayList<AppModel>>(it, object : TypeToken<ArrayList<AppModel>>() {}.type) }
            checkAndUpdateInstalledApp(context)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "initAppListLocal, exception: ${e.message}")
        }
        Logger.d(TAG, "initAppListLocal AppModel: ${appListModelLiveData.value}")
    }

    /**
     * Parses SpotifySongList.json from assets into songListLiveData with setValue, on the main
     * thread; a failure only logs and leaves the previous value.
     */
    fun initSongListLocal(context: Context) {
        try {
            val songListJson = context.assets.open("SpotifySongList.json")
            val reader = InputStreamReader(songListJson)
            songListLiveData.value =
                reader.use { Gson().fromJson<ArrayList<SpotifySongModel>>(it, object : TypeToken<ArrayList<SpotifySongModel>>() {}.type) }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "initSongListLocal, exception: ${e.message}")
        }
        Logger.d(TAG, "initSongListLocal SpotifySongModel: ${songListLiveData.value}")
    }

    /**
     * Splits appListModelLiveData into installed apps and the rest and publishes both lists. The
     * loop runs in viewModelScope on the main dispatcher, so setValue is allowed here. It needs
     * appListModelLiveData to hold a list and each app to have a package name, as
     * getInstalledAppListLocal provides.
     */
    fun checkAndUpdateInstalledApp(context: Context) {
        val installedApp = ArrayList<AppModel>()
        val remainAppList = ArrayList<AppModel>()

        viewModelScope.launch {
            for (app in appListModelLiveData.value!!) {
                if (isPackageInstalled(app.appPackageName!!, context.packageManager)) {
                    installedApp.add(app)
                } else {
                    remainAppList.add(app)
                }
            }
            installedAppListLiveData.value = installedApp
            supportedAppListLiveData.value = remainAppList
        }

    }


    /**
     * A package counts as installed when getPackageInfo succeeds. The NameNotFoundException thrown
     * for an unknown package, or any other exception, gives false. From API 33, the flags are
     * passed wrapped in PackageInfoFlags.
     */
    fun isPackageInstalled(
        packageName: String, packageManager: PackageManager, flags: Int = 0
    ): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName, PackageManager.PackageInfoFlags.of(flags.toLong())
                )
            } else {
                packageManager.getPackageInfo(packageName, flags)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Asks the device for its vendor codes and disabled features only when a firmware version is
     * known and UnSupportCodeConfigs has configs for the pid. VersionHelper.isNewVersion must also
     * return a positive value for the current firmware against that pid's request version. The
     * reply, RET_DEVICE_FEATURES, leads to processVendorCodes.
     */
    private fun requestChipsetCodes() {
        if (mainDevice != null && !TextUtils.isEmpty(mainDevice!!.firmwareVer)) {
            val cachedFirmwareVersionRequired =
                UnSupportCodeConfigs.getUnSupportedConfigs(mainDevice!!.devicePid)
            if (cachedFirmwareVersionRequired != null) {
                val needRequest = VersionHelper.isNewVersion(
                    mainDevice!!.firmwareVer,
                    UnSupportCodeConfigs.requestFirmwareVersion(mainDevice!!.devicePid)
                ) > 0
                if (needRequest) {
                    PortableControl.getVendorCodeAndDisabledFeatures(mainDevice, null)
                }
            }
        }
    }


    /**
     * Checks the device's vendor codes against the blacklist for its pid and sends a
     * feature-control command to match. It then logs the codes as an analytics event. Nothing
     * happens while the vendor codes are null.
     */
    private fun processVendorCodes() {
        val vendorCodes = mainDevice?.vendorCodes
        if (vendorCodes != null) {
            val reservedFeatureStatus =
                UnSupportCodeConfigs.requestActions(mainDevice?.devicePid.orEmpty())
            Logger.d(
                TAG,
                "mainDevice.actions " + HexUtil.encodeHexStr(
                    reservedFeatureStatus
                )
            )
            // For that pid, when there are at least three codes, only the first three are checked
            // against the blacklist.
            val needSupportFlip6Pro4CounterfeitProducts: Boolean =
                DeviceUtils.isFlip6Pid(mainDevice?.devicePid) && vendorCodes.size >= 3
            val updatedVendorCodes: ByteArray =
                if (needSupportFlip6Pro4CounterfeitProducts) {
                    //flip6pro
                    byteArrayOf(vendorCodes[0], vendorCodes[1], vendorCodes[2])
                } else vendorCodes
            val isBlacklistDevice: Boolean = UnSupportCodeConfigs.isBlacklistChipsetCodes(
                updatedVendorCodes,
                mainDevice?.devicePid.orEmpty()
            )
            Logger.d(
                TAG,
                "mainDevice.isBlacklistDevice $isBlacklistDevice, [${HexUtil.encodeHexStr(mainDevice?.vendorCodes)}"
            )
            if (isBlacklistDevice && UnSupportCodeConfigs.isEnabledPopupForChipId(
                    mainDevice?.devicePid.orEmpty()
                )
            ) {
                // Blacklisted with the popup enabled: a configured action whose first byte is
                // non-zero is sent as is. If the action is missing or starts with 0x00, 0x00 is
                // sent only when the device reports disabled features. Examples: action [0x02]
                // sends [0x02]; action [0x00] with disabled features sends [0x00]; action [0x00]
                // without them sends nothing. The counterfeit page is posted in every one of these
                // cases.
                if (reservedFeatureStatus != null && reservedFeatureStatus.isNotEmpty() && reservedFeatureStatus[0] != 0x00.toByte() || !mainDevice?.hasDisabledFeature!!) {
                    if (reservedFeatureStatus != null && reservedFeatureStatus.isNotEmpty() && reservedFeatureStatus[0] != 0x00.toByte()) {
                        PortableControl.sendControlDeviceFeatureCommand(
                            mainDevice,
                            null,
                            reservedFeatureStatus
                        )
                    }
                } else {
                    PortableControl.sendControlDeviceFeatureCommand(
                        mainDevice,
                        null,
                        byteArrayOf(0x00)
                    )
                }
                smartPostValue(
                    pageStatus,
                    PAGE_COUNTERFEIT_PRODUCT
                )
            } else if (mainDevice?.hasDisabledFeature!!) {
                PortableControl.sendControlDeviceFeatureCommand(
                    mainDevice,
                    null,
                    byteArrayOf(0x00)
                )
            }
            val bundle = Bundle()
            bundle.putString(
                "di_model_name",
                DeviceUtils.getDeviceNameConfig(mainDevice?.devicePid)
            )
            bundle.putString(
                "di_device_uid",
                MD5Util.md5ForString(mainDevice?.deviceMAC)
            )
            bundle.putString("di_firmware_version", mainDevice?.firmwareVer)
            // Logs up to five vendor codes as signed decimal text; for example, bytes 0x01 and
            // 0xFF become 1 and -1. Codes past the fifth are left out.
            val bytes = mainDevice?.vendorCodes ?: ByteArray(0)
            var i = 0
            val codeCount = bytes.size
            while (i < codeCount) {
                val code = bytes[i]
                when (i) {
                    0 -> {
                        bundle.putString("di_vendor_code_1", code.toString())
                    }

                    1 -> {
                        bundle.putString("di_vendor_code_2", code.toString())
                    }

                    2 -> {
                        bundle.putString("di_vendor_code_3", code.toString())
                    }

                    3 -> {
                        bundle.putString("di_vendor_code_4", code.toString())
                    }

                    4 -> {
                        bundle.putString("di_vendor_code_5", code.toString())
                    }
                }
                i++
            }
            logEventSetting("event_setting_vendor_code", bundle)
        }
    }

    /**
     * Builds a DESTROY request for the stereo group from the main device's stereo group info. The
     * role comes from that info, falling back to the device role and then NORMAL, and the channel
     * is NONE_CHANNEL. Group id, name and partner address are copied and may be null. The request
     * goes to the device passed in, which need not be the main device.
     */
    fun destroyStereoGroup(device: HmDevice) {
        val auraCastGroupInfo = AuraCastGroupInfo()
        auraCastGroupInfo.action = AuracastGroupAction.DESTROY
        auraCastGroupInfo.type = AuraCastGroupType.STEREO

        var role = mainDevice?.stereoAuraCastGroupInfo?.role
        if (mainDevice == null || mainDevice?.stereoAuraCastGroupInfo == null || role == null) {
            role = mainDevice?.role
        }
        auraCastGroupInfo.role = role ?: DeviceRole.NORMAL

        auraCastGroupInfo.channel = AudioChannel.NONE_CHANNEL
        val hexStereogroupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
        Logger.d(TAG,"mainDevice stereoGroupID: ${HexUtil.encodeHexStr(hexStereogroupID)}")
        auraCastGroupInfo.stereoGroupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
        auraCastGroupInfo.stereoGroupName = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupName
        auraCastGroupInfo.stereoPartnerAddress = mainDevice?.stereoAuraCastGroupInfo?.stereoPartnerAddress
        Logger.d(TAG,"stereoGroupID set: ${auraCastGroupInfo.stereoGroupID}")

        Logger.d(TAG,"SetAuraCastGroupCommand to destroy stereo group")
        PortableControl.destroyLLSGroup(device, null, auraCastGroupInfo)
    }

    /**
     * Sends the level as a SetScreenDisplayCommand through the controller, then logs the
     * brightness change event; the log runs even when no controller is returned.
     */
    fun sendCommandForScreenDisplay(level: Byte) {
        val command = SetScreenDisplayCommand(level)
        DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, command, null)
        logUpdateScreenDisplayAction("change_screen_display_brightness")
    }

    var isShowSqExitDialog: MutableLiveData<Boolean> = MutableLiveData()

    fun showExitDialogFragment() = isShowSqExitDialog

    /**
     * Sets ConnectDeviceType.shouldAutoConnect before posting PAGE_FINISH_SELF, so the flag is
     * already set when the screen closes. Every close path in this class goes through here.
     */
    private fun finishSelf() {
        Logger.d(TAG, "finishSelf")
        Logger.d(TAG, "shouldAutoLaunch set to true as device is disconnected")
        ConnectDeviceType.shouldAutoConnect = true
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    fun setupLastLanguage(lan: String) {
        this.lastLanguage = lan
    }

    /**
     * Compares the current UI language with the one saved by setupLastLanguage. Before that call
     * lastLanguage is null, so any non-null current language counts as changed.
     */
    fun hasLanguageChanged(): Boolean {
        return UiUtils.getCurrentLanguage(activityWeakReference.get()?.applicationContext) != lastLanguage
    }

    /**
     * Turning Bluetooth off disconnects and closes the dashboard; turning it on only runs the base
     * handling.
     */
    override fun onBtEnabled(enable: Boolean) {
        super.onBtEnabled(enable)
        if (!enable) {
            Logger.d(TAG, "onBtDisabled, so finish dashboard")
            disconnect()
            finishSelf()
        }
    }

    /**
     * Location turning off closes the dashboard only for a device that prefers BLE.
     */
    override fun onLocationEnabled(enable: Boolean) {
        super.onLocationEnabled(enable)
        if (!enable && mainDevice?.preferredProtocol == DeviceProtocol.PROTOCOL_BLE) {
            Logger.d(TAG, "onLocationDisabled, so finish dashboard")
            finishSelf()
        }
    }

    /**
     * Regaining network retries the remote firmware lookup; losing it posts update-unavailable.
     */
    override fun onNetworkEnabled(enable: Boolean) {
        super.onNetworkEnabled(enable)
        if (enable) {
            requestRemoteFirmware(
                activityWeakReference.get()?.applicationContext
            )
        } else {
            smartPostValue(
                pageStatus,
                PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE
            )
        }
    }

    /** Finishes the dashboard when the main device's A2DP link is disconnected.
     * @param address, isConnected
     */
    override fun onA2DPConnected(address: String?, isConnected: Boolean) {
        super.onA2DPConnected(address, isConnected)
        // Radio-capable devices ignore A2DP drops, and connect events do nothing. A disconnect
        // that matches the MAC or BLE address, ignoring case, clears isA2dpConnected and then
        // closes the screen.
        mainDevice?.let { sameMainDevice ->
            if (!isConnected && !DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "RADIO_SUPPORT"
                )
            ) {
                if (address.equals(sameMainDevice.deviceMAC, true)
                    || address.equals(sameMainDevice.bleAddress, true)
                ) {
                    sameMainDevice.isA2dpConnected = false
                    Logger.d(
                        TAG,
                        "onA2DPConnected mainDevice isA2dpConnected= " + sameMainDevice.isA2dpConnected + " isConnected= " + sameMainDevice.isConnected +
                                "isAuthVerified= " + sameMainDevice.isAuthVerified + " , so finish dashboard"
                    )
                    finishSelf()
                }
            }
        }
    }

    /**
     * Scanning any device other than the main one refreshes the party-boost page, since
     * nearby-device and stereo states depend on the device list.
     */
    override fun onScanResult(scannedDevice: HmDevice) {
        mainDevice?.let { stDevice ->
            if (!stDevice.hasSameAddressWith(scannedDevice)) {
                updatePartyBoostPage()
            }
        }
    }

    override fun onScanFailed(code: Int, message: String?) {
    }

    /**
     * Another device going offline refreshes the party-boost page. The main device going offline,
     * or a missing main device, closes the dashboard.
     */
    override fun onDeviceOffline(device: HmDevice) {
        if (mainDevice != null && !mainDevice!!.hasSameAddressWith(device)) {
            updatePartyBoostPage()
        } else {
            mainDevice?.let {
                Logger.d(
                    TAG, "onDeviceOffline mainDevice isA2dpConnected = ${
                        it.isA2dpConnected
                    } isConnected = ${it.isConnected} , so finish dashboard"
                )
            }
            finishSelf()
        }
    }

    companion object {
        const val BASS_BOOST_LIGHT_STATUS = "BASS_BOOST_LIGHT_STATUS"
        const val BASS_BOOST_STATUS = "BASS_BOOST_STATUS"
        /**
         * Mutable and shared by every instance; read by shouldShowOTAPopupForX3 and reset in
         * onDestroy.
         */
        var HAS_SHOW_EQ_POPUP = false
        const val LIGHT_BRIGHTNESS_STATUS = "LIGHT_BRIGHTNESS_STATUS"
        const val LIGHT_COLOR_MODE_STATUS = "LIGHT_COLOR_MODE_STATUS"
        const val LIGHT_COLOR_STATUS = "LIGHT_COLOR_STATUS"
        const val LIGHT_SHOW_STATUS = "LIGHT_SHOW_STATUS"
        const val LIGHT_SPEED_STATUS = "LIGHT_SPEED_STATUS"
        const val LIGHT_STATUS = "LIGHT_STATUS"
        const val LIGHT_TEMPERATURE_STATUS = "LIGHT_TEMPERATURE_STATUS"
        const val ONE_TOUCH_MUSIC_STATUS = "ONE_TOUCH_MUSIC_STATUS"
        const val OPEN_CARD_PARTY_BOOST = "OPEN_CARD_PARTY_BOOST"
        const val OPEN_OLD_PARTY_BOOST = "OPEN_OLD_PARTY_BOOST"
        const val OPEN_PARTY_BOOST_TUTORIAL = "OPEN_PARTY_BOOST_TUTORIAL"
        const val PAGE_AURACAST_GROUP_STATUS = "PAGE_AURACAST_GROUP_STATUS"
        const val PAGE_CONNECTED = "PAGE_CONNECTED"
        const val PAGE_COUNTERFEIT_PRODUCT = "PAGE_COUNTERFEIT_PRODUCT"
        const val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        const val PAGE_LLS_CONNECT_ON = "PAGE_LLS_CONNECT_ON"
        const val PAGE_NON_STEREO_MODE = "PAGE_NON_STEREO_MODE"
        const val PAGE_NORMAL_MODE_NO_NEARBY_DEVICE = "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE"
        const val PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE = "PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE"
        const val PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE = "PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE"
        const val PAGE_PARTY_MODE = "PAGE_PARTY_MODE"
        const val PAGE_PLAYTIME_BOOST_STATUS = "PAGE_PLAYTIME_BOOST_STATUS"
        const val PAGE_REFRESH_FEEDBACK = "PAGE_REFRESH_FEEDBACK"
        const val PAGE_REFRESH_MIC_STATUS = "PAGE_REFRESH_MIC_STATUS"
        const val PAGE_REFRESH_ROLE = "PAGE_REFRESH_ROLE"
        const val PAGE_REFRESH_SERIAL_NUMBER = "PAGE_REFRESH_SERIAL_NUMBER"
        const val PAGE_RET_LED_BRIGHTNESS_STATUS = "PAGE_RET_LED_BRIGHTNESS_STATUS"
        const val PAGE_SCREEN_DISPLAY_STATUS = "PAGE_SCREEN_DISPLAY_STATUS"
        const val PAGE_STATUS_BATTERY = "PAGE_STATUS_BATTERY"
        const val PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL = "PAGE_STATUS_DEVICE_ROLE_CHANGE_TO_NON_NORMAL"
        const val PAGE_STATUS_FIRMWARE = "PAGE_STATUS_FIRMWARE"
        const val PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE"
        const val PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE"
        const val PAGE_STATUS_UPDATE_EQ = "PAGE_STATUS_UPDATE_EQ"
        const val PAGE_STATUS_UPDATE_LED_LIST = "PAGE_STATUS_UPDATE_LED_LIST"
        const val PAGE_STEREO_MODE = "PAGE_STEREO_MODE"
        const val TAG = "NewDashboardActivityViewModel"
        /**
         * Used both as the firmware prefix in shouldShowOTAPopupForX3 and as the version passed to
         * Util.hasNewFirmware before the simple EQ is read in retrieveInfoOnceConnected.
         */
        const val X3_NOT_SUPPORT_EQ_VERSION = "0.1.3.0"
    }
}
