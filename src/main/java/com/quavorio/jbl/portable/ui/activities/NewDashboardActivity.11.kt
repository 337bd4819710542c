package com.quavorio.jbl.portable.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.ui.customviews.BassBoostCard
import com.quavorio.jbl.portable.ui.customviews.BassBoostLightCard
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.ElasticScrollView
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.GripColorModeCard
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HmBatteryStatusCard
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosFragment
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.ScreenDisplay

// This file is one excerpt of NewDashboardActivity: it holds the view lookup, listener
// wiring, radio card launch, title animation, banner colouring and settings logging.
// Members used here that other parts declare:
//   private fun initScreenDisplay()
//   fun showDeviceInPartyDialog()
//   private fun checkOTABasedOnRadioType(): Boolean
//   private fun disconnectPartyDevice()
//   private fun displayResumeDialog(isStereoQuit: Boolean)
//   private fun checkAndShowGripSoftwareUpgradePopup()
//   private class MessageHandler : Handler
class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener, OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {
    
    private var scrollView: ElasticScrollView? = null
    private var otaCardNew: SCardView? = null
    private var closeOTAUpdateView: ImageView? = null
    private var partyBoostCardOld: HmNormalCard? = null
    private var partyBoostCardNew: HmNormalCard? = null
    private var pbStereoCardNew: HmNormalCard? = null
    private var serialNumberCardView: HmNormalCard? = null
    private var powerSavingCard: HmNormalCard? = null
    private var productSettingCard: HmNormalCard? = null
    private var bannerBGView: BannerBGView? = null
    private var cardsContainer: LinearLayout? = null
    private var cardsContainerTopMargin: Int = 0
    private var animationLayout: LinearLayout? = null
    private var batteryStatusCard: HmBatteryStatusCard? = null
    
    private var playTimeBoostCard: HmNormalCard? = null
    private var bassBoostCard: BassBoostCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null
    
    private var vimicroBannerFragment: BannerVimicroFragment? = null
    
    private var notification_layout: ConstraintLayout? = null
    private var deviceInPartyLayout: ConstraintLayout?= null
    private var llsGroupName: CustomFontTextView? = null
    private var softwareUpdatePopupText: CustomFontTextView? = null
    private var img_stereo_icon: ImageView? = null
    private var stereoNotifDesc: CustomFontTextView? = null
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    
    private var eq2Card: HMCardEQ2View? = null
    private var gripBrightnessCard: GripBrightnessCard? = null
    private var gripColorModeCard: GripColorModeCard? = null
    
    private var radioCardView: RadioPresetCard? = null
    private var radioViewModel: RadiosViewModel? = null
    private var deviceName: String = ""
    
    private var nextImageView : AppImageView? = null
    private var allowRadioCardClick : Boolean = true
    private var labelTextView : TextViewWithImages? = null
    private var tvFrequency : TextViewWithImages? = null
    private var ivAudioSource : ImageView? = null
    
    companion object {
        private const val TAG = "NewDashboardActivity"
    }
    
    private var messageHandler = MessageHandler(this)

    private fun initView() {
        this.scrollView = this.findViewById(R.id.scrollview)
        this.otaCardNew = this.findViewById(R.id.ota_card_new)
        this.closeOTAUpdateView = this.findViewById(R.id.closeSWUpdateImageView)
        this.partyBoostCardOld = this.findViewById(R.id.party_boost_card_old)
        this.partyBoostCardNew = this.findViewById(R.id.party_boost_card_new)
        this.pbStereoCardNew = this.findViewById(R.id.pb_stereo_card_new)
        this.serialNumberCardView = this.findViewById(R.id.serial_number_card)
        this.powerSavingCard = this.findViewById(R.id.power_saving_card)
        this.productSettingCard = this.findViewById(R.id.product_setting_card)
        this.batteryStatusCard = this.findViewById(R.id.batteryStatusCard)
        this.playTimeBoostCard = this.findViewById(R.id.playTimeBoostCard)
        
        this.bassBoostCard = this.findViewById(R.id.card_bassboost)
        this.bassBoostCard?.setOnClickListener(this)
        this.bassBoostLightCard = this.findViewById(R.id.boombox_lightcard)
        this.bassBoostLightCard?.setOnClickListener(this)
        this.serialNumberCardView?.showIcon(false)
        this.serialNumberCardView?.setTitle(getString(R.string.series_number))
        
        this.cardsContainer = this.findViewById(R.id.cards_container)
        this.animationLayout = this.findViewById(R.id.animate_layout)
        this.notification_layout = findViewById(R.id.notification_layout)
        
        this.deviceInPartyLayout = findViewById(R.id.deviceInPartyLayout)
        this.deviceInPartyLayout?.setOnClickListener(this)
        
        this.llsGroupName = this.findViewById(R.id.stereo_name_txt)
        this.softwareUpdatePopupText = this.findViewById(R.id.software_update_popup_text)
        this.img_stereo_icon = this.findViewById(R.id.img_stereo)
        this.stereoNotifDesc = this.findViewById(R.id.another_party_txt)
        
        // The dialog is created here, but its listener is attached in initListener. initView must
        // run first, or setListener is skipped through the null-safe call.
        this.productAnotherPartyDialog = HmProductAnotherPartyDialog()
        
        this.eq2Card = findViewById(R.id.eq2Card)
        this.gripBrightnessCard = findViewById(R.id.brightness_card)
        this.gripColorModeCard = findViewById(R.id.color_mode_card)
        
        this.radioCardView = findViewById(R.id.card_radio_presets)
        // These nullable casts give null when radioCardView is null, but throw if a found view has
        // a different type.
        labelTextView = radioCardView?.findViewById(R.id.tv_label_fm) as TextViewWithImages?
        tvFrequency = radioCardView?.findViewById(R.id.tv_frequency) as TextViewWithImages?
        ivAudioSource = radioCardView?.findViewById(R.id.iv_fm) as ImageView?
        nextImageView = radioCardView?.findViewById(R.id.iv_next) as AppImageView?
        
        initScreenDisplay()
    }

    private fun initScrollView() {
        val bannerBGUtil = BannerBGUtil(this)
        
        // The scroll view starts below the menu. For example, a menu_margin_top of 20 and a menu_w
        // of 48 give a top margin of 68 px.
        val top = this.resources.getDimensionPixelSize(R.dimen.menu_margin_top) + this.resources.getDimensionPixelSize(R.dimen.menu_w)
        // This cast throws if scrollView is null or its parent is not a ConstraintLayout, so
        // initView must have run before this.
        val scrollViewParams = this.scrollView?.layoutParams as ConstraintLayout.LayoutParams
        scrollViewParams.topMargin = top
        
        // firstcard_rename / 2 is integer division. The result is later used as the denominator
        // for both banner alpha values.
        cardsContainerTopMargin = this.resources.getDimensionPixelSize(R.dimen.rename_margin_top) + this.resources.getDimensionPixelSize(R.dimen.rename_w) + this.resources.getDimensionPixelSize(R.dimen.firstcard_rename)/2
        
        // The cast requires cards_container to sit inside a FrameLayout; it throws if the view is
        // missing.
        val main_content_params = this.cardsContainer?.layoutParams as FrameLayout.LayoutParams
        // The margin is truncated to whole dp before conversion to pixels.
        main_content_params.topMargin = dpToPx(bannerBGUtil.vimicroTopPhoneMargin.toInt())
    }

    private fun initListener() {
        this.otaCardNew?.setOnClickListener(this)
        this.closeOTAUpdateView?.setOnClickListener(this)
        // The OTA card is shown only when local OTA testing is enabled and
        // checkOTABasedOnRadioType passes. It is never hidden here.
        if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext) && checkOTABasedOnRadioType()) {
            otaCardNew?.visibility = View.VISIBLE
        }
        this.partyBoostCardNew?.setOnClickListener(this)
        this.partyBoostCardOld?.setOnClickListener(this)
        this.pbStereoCardNew?.setOnClickListener(this)
        this.notification_layout?.setOnClickListener(this)
        this.productAnotherPartyDialog?.setListener(object : HmProductAnotherPartyDialog.DialogListener {
            override fun onConfirm() {
                displayResumeDialog(false)
                disconnectPartyDevice()

                checkAndShowGripSoftwareUpgradePopup()
                // The order is resume dialog, then disconnect, then the grip popup check, and
                // finally message 506 posted to messageHandler after 30 000 ms. What 506 triggers
                // is up to MessageHandler.
                messageHandler.sendEmptyMessageDelayed(506, 30000)
            }
            
            override fun onSubConfirm() {
                checkAndShowGripSoftwareUpgradePopup()
            }
            
            override fun onClose() {
                checkAndShowGripSoftwareUpgradePopup()
            }
        })
        
        // For preset clicks, getOrNull turns an out-of-range position into a no-op instead of an
        // exception.
        this.radioCardView?.setOnItemClickListener(object : RadioPresetCard.IOnItemClickListener {
            override fun onPresetStationClick(itemCurrentPosition: Int) {
                // activates the preset station at the clicked position
                radioViewModel?.presetStationListLiveData?.value?.getOrNull(itemCurrentPosition)?.station?.let {
                    radioViewModel?.activePresetStation(it)
                }
            }
            
            override fun onItemClick() {
                Logger.d(TAG,"allowRadioCardClick : $allowRadioCardClick")
                // allowRadioCardClick gates only the whole-card click. Preset station clicks
                // ignore it.
                if(allowRadioCardClick) {
                    launchRadioFragment()
                }
            }
        })
    }
    
    private fun launchRadioFragment() {
        val deviceFragment = RadiosFragment()
        val bundle = Bundle().apply {
            // The address is null when mainDevice is null. deviceName is "" until initBanner has
            // run.
            putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            putString("DEVICE_RENAME", deviceName)
        }
        deviceFragment.arguments = bundle
        AppUtils.setFragmentToContainer(this, deviceFragment, 2, R.id.container)

        //show the dialog if the device is in another party
        showDeviceInPartyDialog()
    }

    private fun initTitleAnimation() {
        val titlePadding = this.resources.getDimensionPixelSize(R.dimen.firstcard_rename) + this.resources.getDimensionPixelSize(R.dimen.rename_margin_top)
        
        // rename_w / 10 is integer division, so the fraction is dropped before it is added to
        // titlePadding.
        val first_card_title_animate = titlePadding + this.resources.getDimensionPixelSize(R.dimen.rename_w)/10
        
        this.scrollView?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            
            var deltaHeight: Float = (scrollY - first_card_title_animate/1.8f) * 1.0f
            
            // With the same numbers, deltaHeight = 400 - 100 = 300 and alpha = 1.0. The divisor
            // comes from initScrollView, so that must run before any scroll event arrives.
            var alpha = (deltaHeight / this.cardsContainerTopMargin)
            
            this.vimicroBannerFragment?.alphaChange(alpha)
            
            // first_card_title_animate / 15 is integer division, while the earlier / 1.8f is float
            // division. With first_card_title_animate = 180, cardsContainerTopMargin = 300 and
            // scrollY = 400, this gives 400 - 12 = 388 and alpha ≈ 388 / 300 * 3.5 ≈ 4.53. No
            // clamping happens here, so values outside 0 to 1 are passed on as they are.
            deltaHeight = (scrollY - first_card_title_animate/15) * 1.0f
            
            alpha = (deltaHeight / this.cardsContainerTopMargin) * 3.5f
            
            this.vimicroBannerFragment?.alphaChangeBatteryLayout(alpha)
        }
    }
    
    private fun initBanner() {
        // mainDevice is dereferenced without a null check for devicePid here and for deviceName
        // below, so it must be set before initBanner.
        setColor(this.mainDevice.devicePid, this.mainDevice?.deviceMid)
        vimicroBannerFragment = this.supportFragmentManager.findFragmentById(R.id.banner) as BannerVimicroFragment?
        vimicroBannerFragment?.initDevice(this.mainDevice)
        vimicroBannerFragment?.initModel(true)
        vimicroBannerFragment?.initDeviceStatus(View.GONE)

        deviceName = mainDevice.deviceName
    }

    private fun setColor(pid: String?, mid: String?) {
        bannerBGView?.visibility = View.VISIBLE

        val device = DeviceUtils.getProductItem(pid)

        val start_color = device?.getStartColor(mid)
        val end_color = device?.getEndColor(mid)

        // If either colour is null or empty, the banner stays visible with whatever colours it
        // already had.
        if (TextUtils.isEmpty(start_color) || TextUtils.isEmpty(end_color)) {
            return
        }

        bannerBGView?.setColor(start_color, end_color)
        // Vimicro or Actions products get setColorForVimicro after the plain setColor call above.
        if (DeviceUtils.isVimicroOrActionsProduct(this.mainDevice))
            bannerBGView?.setColorForVimicro(start_color, end_color)
        else
            bannerBGView?.setColor(start_color, end_color)
    }
    
    private fun logSettingScreenDisplay() {
        this.mainDevice?.let {
            val data = Bundle()
            data.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            // The device MAC is logged only as its MD5 hash.
            data.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            // Any other status adds no screen display type key, but the event is still logged.
            when (it.screenDisplayStatus) {
                ScreenDisplay.LOW -> data.putString("di_screen_display_type", "low")
                ScreenDisplay.MID -> data.putString("di_screen_display_type", "mid")
                ScreenDisplay.HIGH -> data.putString("di_screen_display_type", "high")
                else -> {}
            }
            viewModel?.logEventSetting("event_setting_screen_display_brightness", data)
        }
    }
    
    fun logSettingsFeedback(feedbackToneStatus: Byte?) {
        val data = Bundle()
        mainDevice?.let {
            data.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            data.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            // A null status or any value other than 1 is logged as "off".
            if (feedbackToneStatus?.toInt() == 1)
                data.putString("di_feedback_tone_status", "on")
            else
                data.putString("di_feedback_tone_status", "off")
        }
        // If mainDevice is null, the event is still logged, with an empty bundle.
        // logSettingScreenDisplay skips the event entirely in that case.
        viewModel?.logEventSetting("event_setting_feedback_tone", data)
    }
    

}
