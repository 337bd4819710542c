/*
 * Shows a banner and loading screen while a speaker connects, then hands off to the right
 * dashboard for that product family. The device is picked in assignMainDevice by matching the
 * "KEY_DEVICE_HOLDER" address extra against the view model's connected devices, and onCreate
 * closes at once if none matched. Some unconnected BLE Vimicro or Actions devices are sent to a
 * speaker setup screen instead. Otherwise one of two layouts is inflated, and a device that is
 * already connected with a known firmware version is routed straight away. If not, the screen
 * waits for view model events in onChanged, which routes the same way, shows a cannot-connect
 * screen, or updates battery shown in the banner.
 */
package com.quavorio.jbl.portable.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity
import com.quavorio.jbl.portable.ui.activities.tws.TwsDashboardActivity
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.ui.fragments.BannerFragment
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType
import com.wang.avi.AVLoadingIndicatorView

/**
 * Loading while connecting to device
 */
class ConnectingActivity : BaseActivity<ConnectingActivityViewModel>() {
    /**
     * Only set up for the non-Vimicro layout.
     */
    var mLoadingView: AVLoadingIndicatorView? = null
    var bannerFragment: BannerFragment? = null
    var bannerBGView: BannerBGView? = null
    /**
     * bannerBGView and vimicroBannerFragment are only set up for the Vimicro or Actions layout;
     * bannerFragment and mLoadingView stay null there.
     */
    var vimicroBannerFragment: BannerVimicroFragment? = null

    private var radioViewModel: RadiosViewModel? = null

    companion object {
        const val TAG = "ConnectingActivity"

        @JvmStatic
        fun startConnectingActivity(context: Context, intent: Intent, device: HmDevice) {
            intent.putExtra("KEY_DEVICE_HOLDER", device.connectAddress)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun createViewModel(): ConnectingActivityViewModel {
       // Scoped to this activity's ViewModelStore and built through the shared factory, so it
       // survives configuration changes.
       return ViewModelProvider(viewModelStore,BaseViewModelFactory.getInstance())[ConnectingActivityViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null here means no connected device matched the address extra, so there is nothing to
        // show.
        if (mainDevice == null) {
            Logger.d(TAG, "Main Device is null, so return!")
            finish()
            return
        }
        // The flag defaults to false when the extra is absent.
        viewModel?.isFromOTAScreen = intent.getBooleanExtra("KEY_DICONNECTED_OTA_FAILED", false)
        radioViewModel = ViewModelProvider(this)[RadiosViewModel::class.java]
        val ctx: Context = this
        // Reapplies the saved language before any layout is inflated, so inflated strings use it.
        UiUtils.changeLanguage(ctx, UiUtils.getCurrentLanguage(ctx))
        // Matches a grouped (role not NORMAL), unverified, unconnected BLE Vimicro or Actions
        // device that supports neither feature protocol 4 nor radio; such a device goes to a setup
        // flow instead of waiting here.
        if (mainDevice != null && mainDevice.role != DeviceRole.NORMAL && !mainDevice.isConnected
            && !mainDevice.isAuthVerified && mainDevice.preferredProtocol == DeviceProtocol.PROTOCOL_BLE && DeviceUtils.isVimicroOrActionsProduct(
                mainDevice
            ) && !DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)
            && !DeviceUtils.isSupportedFeature(mainDevice.devicePid,"RADIO_SUPPORT")
        ) {
            if (mainDevice.isLinkableOnMobile) {
                val connectIntent = Intent(ctx, ConnectNewSpeakerActivity::class.java)
                connectIntent.putExtra(
                    "KEY_DEVICE_HOLDER",
                    mainDevice.connectAddress
                )
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            } else {
                val connectIntent =
                    Intent(ctx, ConnectOldSpeakerActivity::class.java)
                connectIntent.putExtra(
                    "KEY_DEVICE_HOLDER",
                    mainDevice.connectAddress
                )
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            }
            // Finishing keeps Back from returning to this loading screen.
            finish()
            return
        }
        val decorView: View = window.decorView
        // Lets content draw under a transparent status bar, with a black navigation bar.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = (ContextCompat.getColor(ctx, R.color.black))


        if (mainDevice == null) {
            return
        }

        // Runs the preset EQ parser for this product only when it supports preset EQ.
        if (DeviceUtils.isSupportedFeature(mainDevice.devicePid, "PRESET_EQ")) {
            val parser = EQConfigParser()
            parser.getPresetList(ctx, mainDevice.devicePid)
        }
        // This layout adds its banner fragment in code; the other layout declares its banner
        // fragment statically.
        if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            setContentView(R.layout.activity_vimicro_connecting)
            bannerBGView = findViewById(R.id.connecting_banner_bg_view)
            setColor(mainDevice.devicePid, mainDevice.deviceMid)
            vimicroBannerFragment = BannerVimicroFragment()

            // For an LLS start, the second speaker's address and MID are stored on the device
            // before initDevice, so the banner fragment receives them.
            val isStartLLS = intent.getBooleanExtra("KEY_IS_START_LLS", false)
            Logger.d(TAG, "isStartLLS : $isStartLLS")
            if (isStartLLS) {
                mainDevice.secMacAddress = intent.getStringExtra("KEY_START_LLS_SEC_ADDRESS")
                mainDevice.secDevMid = intent.getStringExtra("KEY_START_LLS_MID")
            }
            vimicroBannerFragment?.initDevice(mainDevice)
            vimicroBannerFragment?.run {
                // commitAllowingStateLoss avoids an exception if the activity state has already
                // been saved.
                supportFragmentManager.beginTransaction()
                    .add(R.id.banner_container, this, "BannerVimicroFragment")
                    .commitAllowingStateLoss()
            }

        } else {
            setContentView(R.layout.activity_connecting)
            mLoadingView = findViewById(R.id.loading_view)
            bannerFragment = supportFragmentManager?.findFragmentById(R.id.banner) as BannerFragment?
            bannerFragment?.initModel(mainDevice)
            // hide  rename
            bannerFragment?.showRename(false)
            mLoadingView?.show()
        }

        // Example: a connected device with an empty firmwareVer is not routed here and waits for
        // PAGE_DEVICE_INFO_RETRIEVED in onChanged instead.
        if (!TextUtils.isEmpty(mainDevice.firmwareVer) && mainDevice.isConnected) {
            if (DeviceUtils.isTwsProduct(mainDevice)) {
                val connectIntent =
                    Intent(ctx, TwsDashboardActivity::class.java)
                connectIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            } else if (DeviceUtils.isCsrProduct(mainDevice) || DeviceUtils.isQccProduct(mainDevice)) {
                val connectIntent =
                    Intent(ctx, ConnectPlusDashboardActivity::class.java)
                connectIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                handleVimicroConnect()
            }

            // Runs for every product family; a device in none of them just closes this screen.
            finish()

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    private fun handleVimicroConnect() {
        // Forwarded to whichever stereo or dashboard screen is opened.
        val isLongTap = intent.getBooleanExtra("KEY_DEVICE_LONG_TAP", false)

        Logger.d(TAG, "isStereoGroup : ${mainDevice.isStereoGroup}")
        val isStartLLS = intent.getBooleanExtra("KEY_IS_START_LLS", false)
        Logger.d(TAG, "isStartLLS : $isStartLLS")

        // A Go4 Duo counts only once its stereo pair is connected; other products always qualify
        val twoSpeakers = (!DeviceUtils.isGo4DuoLeftPid(mainDevice.devicePid) && !DeviceUtils.isGo4DuoRightPid(
                mainDevice.devicePid
            )) || mainDevice.isLLStereoGroupConnected() == LLStereoConnectedType.LL_STEREO_CONNECTED

        // An LLS start marks the device as a stereo group, and the AIR_TOUCH_STEREO feature picks
        // the AirTouch screen over the Partyboost one.
        if (isStartLLS) {
            mainDevice.isStereoGroup = true
            // A null pid becomes an empty string for the feature lookup.
            val devicePid = mainDevice?.devicePid?:""
            val secondConnIntent = when {
                DeviceUtils.isSupportedFeature(devicePid,"AIR_TOUCH_STEREO") -> Intent(this, AirTouchStereoActivity::class.java)
                else -> Intent(this, StereoPartyboostActivity::class.java)
            }
            secondConnIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
            secondConnIntent.putExtra("KEY_DEVICE_LONG_TAP",isLongTap)
            secondConnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(secondConnIntent)
        } else {
            // Example: a Go4 Duo left speaker with isStereoGroup set but LL stereo not connected
            // makes twoSpeakers false, so it goes to the single-speaker dashboard and its stereo
            // flag is cleared.
            if (mainDevice.isStereoGroup && mainDevice.supportLLS == LLSSupportType.LLS && twoSpeakers) {
                // Cancels the view model's pending timeout before leaving.
                viewModel?.removeTimeoutRunnableCallback()
                // Show stereo connecting UI.
                val intent = Intent(this, StereoGroupDashboardActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                intent.putExtra("KEY_DEVICE_LONG_TAP", isLongTap)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                mainDevice.isStereoGroup = false
                viewModel?.removeTimeoutRunnableCallback()
                // Still reads the activity's own intent, since the local intent declared below is
                // not yet in scope.
                val crc16BtAddr = intent.getStringExtra("KEY_CRC_16_BT_SRC_ADDR")
                Logger.d(TAG, "crc16BtAddr from intent bundle: $crc16BtAddr")

                val intent = Intent(this, NewDashboardActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                intent.putExtra("KEY_CRC_16_BT_SRC_ADDR", crc16BtAddr)
                intent.putExtra("KEY_DEVICE_LONG_TAP", isLongTap)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)

            }

        }
    }

    /**
     * Looks up the product by pid and its gradient colors by mid; the banner background is made
     * visible even when either color is missing, but gets colors only when both are non-empty.
     */
    private fun setColor(pid: String?, mid: String?) {
        bannerBGView?.visibility = View.VISIBLE
        val item = DeviceUtils.getProductItem(pid)
        val statColor = item?.getStartColor(mid)
        val endColor = item?.getEndColor(mid)
        if (!TextUtils.isEmpty(statColor) && !TextUtils.isEmpty(endColor)) {
            bannerBGView?.setColor(statColor!!, endColor!!)
            if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                bannerBGView?.setColorForVimicro(statColor!!, endColor!!)
            } else {
                bannerBGView?.setColor(statColor!!, endColor!!)
            }

        }
    }

    override fun assignMainDevice() {
        // Matches the address case-insensitively against bleAddress or deviceMAC; the loop does
        // not stop, so the last matching device wins.
        val mac = intent.getStringExtra("KEY_DEVICE_HOLDER")
        try {
            // An empty address or a missing view model leaves mainDevice unassigned, and any
            // exception in the lookup leaves it as it was.
            if (!TextUtils.isEmpty(mac) && null != viewModel) {
                val connectedDevices = viewModel?.btConnectedDeviceList
                if (null != connectedDevices) {
                    for (d in connectedDevices) {
                        if (mac?.equals(d.bleAddress, ignoreCase = true) == true || mac?.equals(d.deviceMAC, ignoreCase = true)==true) {
                            mainDevice = d
                        }
                    }
                }
            }
        } catch (e:Exception){
        }
    }

    override fun onBackPressed() {
        // Backing out of the screen disconnects the device and lets the view model react before
        // the screen closes.
        viewModel?.disconnect()
        viewModel?.handleBackButton()
        super.onBackPressed()
        finish()
    }

    override fun onChanged(event: Any) {
        // Same routing as the already-connected path in onCreate, used once device info arrives.
        // Each later reply posts the event again: once this screen has routed and is finishing,
        // it routes no more.
        if (event == "PAGE_DEVICE_INFO_RETRIEVED") {
            if (isFinishing) return
            if (DeviceUtils.isTwsProduct(mainDevice)) {
                val connectIntent =
                    Intent(this, TwsDashboardActivity::class.java)
                connectIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            } else if (DeviceUtils.isCsrProduct(mainDevice) || DeviceUtils.isQccProduct(mainDevice)) {
                val connectIntent =
                    Intent(this, ConnectPlusDashboardActivity::class.java)
                connectIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
            } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                handleVimicroConnect()
            }
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else if (event == "PAGE_CANT_CONNECT_DEVICE") {
            // Guarded so an event arriving after routing does not open a second screen.
            if (!isFinishing) {
                val connectIntent =
                    Intent(this, CanNotConnectActivity::class.java)
                connectIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(connectIntent)
                this.finish()
            }
        } else if (event == "PAGE_GOTO_PRODUCT_LIST") {
            finish()
        } else if (event == "PAGE_BATTERY_STATUS_UPDATED") {
            // The Vimicro banner takes the whole device; the other banner takes only the master
            // level and its charging flag.
            if (null != mainDevice && null != mainDevice.batteryInfo) {
                if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                    Logger.d(TAG, "PAGE_BATTERY_STATUS_UPDATED setBatteryInfo")
                    vimicroBannerFragment?.setBatteryInfo(mainDevice)
                } else {
                    bannerFragment?.setBattery(
                        mainDevice.batteryInfo.masterLevel,
                        mainDevice.batteryInfo.isMasterCharging
                    )
                }

            }
        }
    }
}
