package com.quavorio.jbl.portable.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.play.core.review.ReviewManagerFactory
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.HmBatteryStatusCard
import com.quavorio.jbl.portable.ui.customviews.HmToast
import com.quavorio.jbl.portable.ui.fragments.ProductRenameFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQ2Fragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQPresetsFragment
import com.quavorio.jbl.portable.ui.fragments.productInformation.DeviceUsageSummaryFragment
import com.quavorio.jbl.portable.ui.fragments.productInformation.ProductInformationFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosFragment
import com.quavorio.log.Logger
import com.quavorio.rating.RatingInAppMgr
import com.quavorio.rating.model.RatingGuideType
import com.quavorio.rating.model.UserAction
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MD5Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dashboard for the connected main device. It builds the feature cards the device's pid supports
 * and logs the device's EQ settings as analytics events.
 */
class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener, OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {
        private const val TAG = "NewDashboardActivity"

    }


    private var batteryStatusCard: HmBatteryStatusCard? = null

    /**
     * Set once any AC or C2 EQ event has been logged, so initACEQEvent logs nothing more for this
     * activity instance.
     */
    private var sentEQSettingEvent: Boolean = false

    private var presetModelList = emptyList<PresetModel>()

    /**
     * The card stays hidden once the "battery_health_status_closed" preference is true. Click
     * listeners are only attached when the card is shown.
     */
    private fun showBatteryStatusCard() {
        val closed =
            JBLConnectPreferences.getBoolean("battery_health_status_closed", this)
        if (!closed) {
            batteryStatusCard?.visibility = View.VISIBLE
            batteryStatusCard?.setCloseIconClickListener(this)
            batteryStatusCard?.setOnClickListener(this)
        }
    }

    private fun showDemoSound() {
        findViewById<View>(R.id.demo_sound_container).visibility = View.VISIBLE
        var bundle = Bundle()
        bundle.putString(
            "KEY_DEVICE_HOLDER",
            mainDevice?.connectAddress
        )
    }


    private fun setDefaultPlayList() {
        val defaultSelectedPlayList =
            JBLConnectPreferences.getBoolean("default_selected_play_list", this)
        // The default playlist is written only once. The flag is set after both values, so they
        // are not written again on later launches.
        if (!defaultSelectedPlayList) {
            JBLConnectPreferences.setValueWithKey(
                "spotify_selected_play_list",
                this,
                "spotify:playlist:37i9dQZEVXbMDoHDwVN2tF"
            )
            JBLConnectPreferences.setValueWithKey(
                "spotify_selected_play_list_name",
                this,
                "Top 50 - Global"
            )
            JBLConnectPreferences.setBoolean(
                "default_selected_play_list",
                true,
                this
            )
        }
    }

    override fun onBackPressed() {
        try {
            val fms = supportFragmentManager.fragments
            // last() throws on an empty fragment list. The catch below then logs it and back does
            // nothing.
            val topFragment = fms.last()
            // Product information and EQ presets fragments restore the transparent status bar
            // before popping.
            if (topFragment !is ProductInformationFragment && topFragment !is EQPresetsFragment) {
                if (topFragment is DeviceUsageSummaryFragment || topFragment is ProductRenameFragment || topFragment is EQ2Fragment) {
                    supportFragmentManager.popBackStack()
                }else if(topFragment is SqSwitchFragment){
                    val mainDevice = this.mainDevice
                    // With no main device, back does nothing while SqSwitchFragment is on top.
                    if(mainDevice != null){
                        val sqStatus = mainDevice.sqStatus
                        // A non-zero sqStatus shows the exit dialog instead of popping.
                        if(sqStatus > 0){
                            viewModel?.isShowSqExitDialog()?.postValue(true)
                        }else{
                            //if press back, we should popBackStack quality mode when it not exit music quality mode successful.
                            supportFragmentManager.popBackStack()
                        }
                    }
                }else {
                    if (topFragment is RadiosFragment) {
                        supportFragmentManager.popBackStack()
                    } else {
                        viewModel?.handleBackButton()
                    }
                }
            } else {
                resetStatusBar()
                supportFragmentManager.popBackStack()
            }
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
        }
    }


    private fun resetStatusBar() {
        val decorView = window.decorView
        // Content is laid out under the status bar, which pairs with the transparent colour set
        // below.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT // 将 statusbar 颜色设为透明

    }

    //PB device send DI-EQ Event
    private fun initPBEQEvent() {
        var simpleEQSettings = mainDevice?.simpleEQSettings
        if (simpleEQSettings != null) {
            for (newEQ in simpleEQSettings) {
                // Only settings with status 1 are logged.
                if (newEQ.status == 1) {
                    val param = newEQ.param
                    if (param == null) {
                        Log.e("EQFragment", "item is null ")
                        // This returns from the whole method, so any later settings in the list
                        // are not logged either.
                        return
                    } else if (param.size <= 0) {
                        return
                    }
                    // Bands missing from param are logged as 0.
                    var bass = 0.toByte()
                    var mid = 0.toByte()
                    var treble = 0.toByte()

                    // parameter types: 1 = bass, 2 = mid, 3 = treble
                    for (arrData in param) {
                        if (arrData.type.toInt() == 1) {
                            bass = arrData.value
                        } else if (arrData.type.toInt() == 2) {
                            mid = arrData.value
                        } else if (arrData.type.toInt() == 3) {
                            treble = arrData.value
                        }
                    }
                    val bundle = Bundle()
                    if (mainDevice != null) {
                        bundle.putString(
                            "di_model_name",
                            DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                        )
                        bundle.putString(
                            "di_device_uid",
                            MD5Util.md5ForString(mainDevice?.deviceMAC)
                        )
                    }
                    // categoryId 0x01 is "default" and 0xc1 as a signed byte (-63) is
                    // "customized". Any other id leaves di_eq_type unset.
                    if (newEQ.categoryId == 0x01) {
                        bundle.putString("di_eq_type", "default")
                    } else if (newEQ.categoryId == 0xc1.toByte()) {
                        bundle.putString("di_eq_type", "customized")
                    }
                    bundle.putInt("di_eq_bass", bass.toInt())
                    bundle.putInt("di_eq_mid", mid.toInt())
                    bundle.putInt("di_eq_treble", treble.toInt())
                    Logger.d(TAG, "EVENT_EQ_STATUS for PB device")
                    viewModel?.logEventSetting(
                        "event_setting_eq",
                        bundle
                    )
                }
            }
        }
    }

    //C2 device send DI-EQ Event
    private fun initC2EQEvent() {
        val advancedNewEQSettings = mainDevice?.advancedNewEQSettings
        if (advancedNewEQSettings != null) {
            // One event is logged per element.
            for (newEQ in advancedNewEQSettings) {

                val bundle = Bundle()
                if (mainDevice != null) {
                    bundle.putString(
                        "di_model_name",
                        DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                    )
                    bundle.putString(
                        "di_device_uid",
                        MD5Util.md5ForString(mainDevice?.deviceMAC)
                    )
                    // The type is always read from element 0, so every event in this loop carries
                    // the same di_eq_type.
                    val categoryId = mainDevice!!.advancedNewEQSettings?.get(0)?.activeCategoryId
                    val eqPresetName = categoryId?.displayName ?: "JBL SIGNATURE"
                    bundle.putString("di_eq_type", eqPresetName)
                }
                sentEQSettingEvent = true
                Logger.d(TAG, "EVENT_EQ_STATUS for AC device")
                viewModel?.logEventSetting(
                    "event_setting_eq",
                    bundle
                )

            }
        }
    }

    //AC device send DI-EQ Event
    private fun initACEQEvent() {
        // Together with sentEQSettingEvent, this keeps the AC or C2 EQ event from being logged
        // twice by one activity instance.
        if (!sentEQSettingEvent) {
            //it's 7 band EQ
            if (DeviceUtils.is7BandEQ(mainDevice)) {
                // The 7-band path sets sentEQSettingEvent inside initC2EQEvent.
                initC2EQEvent()
            } else {
                val advancedEQSettings = mainDevice?.advancedEQSettings
                if (advancedEQSettings != null) {
                    for (newEQ in advancedEQSettings) {
                        val bundle = Bundle()
                        if (mainDevice != null) {

                            bundle.putString(
                                "di_model_name",
                                DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                            )
                            bundle.putString(
                                "di_device_uid",
                                MD5Util.md5ForString(mainDevice?.deviceMAC)
                            )
                            // As in the C2 path, every iteration takes the category of element 0.
                            val categoryId = mainDevice!!.advancedEQSettings?.get(0)?.activeCategoryId

                            val eqPresetName = categoryId?.displayName ?: "JBL SIGNATURE"
                            bundle.putString("di_eq_type", eqPresetName)
                        }
                        sentEQSettingEvent = true
                        Logger.d(TAG, "EVENT_EQ_STATUS for AC device")
                        viewModel?.logEventSetting(
                            "event_setting_eq",
                            bundle
                        )

                    }
                }
            }

        }

    }

    private fun initActivity() {
        // The mainDevice!! calls below rely on this early exit. Without a device, the activity
        // disconnects and closes before any view is initialised.
        if (mainDevice == null) {
            viewModel?.disconnect()
            finish()
            return
        }
        initView()
        initScrollView()
        initListener()
        initBanner()

        initTitleAnimation()

        initUserGuideCard()

        initOtaCard(false)
        showPartyBoostCard("PAGE_NORMAL_MODE_NO_NEARBY_DEVICE")
        showPartyBoostCard("PAGE_NON_STEREO_MODE")

        initObserver()

        if (supportEQ()) {
            Logger.d(TAG, "initActivity checkEQ called")
            checkEQ()
            // presetModelList is checked after checkEQ(). A non-empty list selects the AC/C2
            // event, otherwise the PB event is used.
            if (presetModelList.isNotEmpty()) {
                initACEQEvent()
            } else {
                initPBEQEvent()
            }
        }

        //init play time boost card
        updatePlayTimeBoostStatus()

        //init bass boost card
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "BASS_BOOST_SUPPORT"
            )
        ) {
            updateBassBoostStatus()
        }

        //init ambient sound card
        if (supportAmbientSound()) {
            initAmbientSoundFragment()
        }


        //init grip brightness card
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "BRIGHTNESS"
            )
        ) {
            initGripBrightnessCard()
        }

        //init grip light show fragment
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "LIGHT_SHOW"
            )
        ) {
            initGripLightShowFragment()

            // The light show is refreshed 100 ms later on the main thread, after
            // initGripLightShowFragment() has run.
            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                updateLightShow()
                updateLightState()
            }
        }

        //init grip wheel
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "COLOR_MODE"
            )
        ) {
            initColorModeWheel()
        }
        //init grip light color mode presets
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "COLOR_MODE_PRESETS"
            )
            && isGripNewFirmware()
        ) {
            initLightColorModes()
            // The colour mode is likewise refreshed 100 ms after initLightColorModes().
            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                updateLightColorMode()
            }
        }

        if (mainDevice != null && !TextUtils.isEmpty(mainDevice?.devicePid)) {
            tryRateUs(mainDevice!!.devicePid)
        }

        val intent = intent
        if (intent != null) {
            val fromWhere = intent.getStringExtra(Constants.KEY_FROM_WHERE)
            if (Constants.VALUE_FROM_CONNECT_SPEAKER.equals(fromWhere, true)) {
                HmToast.show(this, getString(R.string.connected_tips))
            }
        }
        viewModel?.updatePartyBoostPage()
        if(supportPowerSaving()){
            showPowerSaving()
        }
        if(supportBatteryHealthStatus()){
            showBatteryStatusCard()
        }
        if(supportDemoSound() ){
            showDemoSound()
        }

        // The play time boost card is never shown for grip pids or for 7-band EQ devices, whether
        // the 7-band EQ is real or UI only.
        if(!DeviceUtils.isGripPid(this.mainDevice!!.devicePid)){
            if (supportPlayTimeBoost() && !DeviceUtils.is7BandEQ(this.mainDevice) && !DeviceUtils.is7BandEQUIOnly(mainDevice)){
                showPlayTimeBoostCard()
            }
        }
        showProductSettingCard()
        if(supportScreenDisplay()){
            updateScreenDisplayStatus()
        }
    }

    /** try pop up user rating us dialog if the rating guide type allows it*/
    private fun tryRateUs(deviceNamePid: String) {
        val ratingGuideType = RatingInAppMgr.getInstance().getGuideType(deviceNamePid)
        // The trigger is logged even when the guide type is RATING_NONE.
        RatingInAppMgr.getInstance().logTriggerEvent(deviceNamePid, "dashboard")
        Logger.d(TAG, "ratingGuideType: $ratingGuideType")
        if (ratingGuideType != RatingGuideType.RATING_NONE) {
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            // If the review request fails, nothing more happens and no user action is logged.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    // Play in-app review completion does not reveal whether the user actually
                    // rated, so ACTION_RATE_US is logged every time the flow finishes.
                    flow.addOnCompleteListener {
                        RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_RATE_US)
                    }
                }
            }
        }
    }

}
