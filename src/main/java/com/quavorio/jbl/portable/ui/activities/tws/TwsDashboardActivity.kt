/*
 * Runs a device dashboard screen for the connected device held in mainDevice. onCreate looks up
 * the card views, wires their listeners and fills them in, and onResume re-fetches the device from
 * the view model and refreshes the cards. The view model posts string page events to onChanged,
 * which toggles between paired card variants (update available or up to date, normal mode or link
 * mode) or opens the tutorial. Card taps arrive through onClick and MFB or light-show actions
 * through onAction; both either start another activity with the device's connect address or hand a
 * command or analytics bundle to the view model. The view setup in initView must run before the
 * other init steps, because they read the fields it assigns.
 */
package com.quavorio.jbl.portable.ui.activities.tws

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.transition.Fade
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.CardTutorialActivity
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil
import com.quavorio.jbl.portable.ui.customviews.ClickableScrollView
import com.quavorio.jbl.portable.ui.customviews.HMCardMFBView
import com.quavorio.jbl.portable.ui.customviews.HMCardPulse2LightView
import com.quavorio.ble.jbllink.Pulse2AnimationActivity
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.HmSimpleCard
import com.quavorio.jbl.portable.ui.customviews.HmSimpleHorizontalCard
import com.quavorio.jbl.portable.ui.fragments.BannerFragment
import com.quavorio.jbl.portable.ui.fragments.HmLearnMoreDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowPulse3Fragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.device.Pulse2Device
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MD5Util

/**
 * Registers itself as the click listener for the OTA and JBL Connect cards, and as the action
 * listener for the MFB and light cards.
 */
class TwsDashboardActivity : BaseActivity<TwsDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener {
    /**
     * The old and new OTA cards form a pair that initOtaCard toggles, so only one is visible: old
     * for up to date, new for an available update.
     */
    private var otaCardOld: HmNormalCard? = null
    /**
     * The new and old JBL Connect cards are toggled the same way by showJblConnectCard.
     */
    private var jblConnectCardNew: HmNormalCard? = null
    private var jblConnectCardOld: HmNormalCard? = null
    private var bannerFragment: BannerFragment? = null
    private var scrollView: ClickableScrollView? = null
    /**
     * Set in initScrollView and used only as the divisor that turns scroll distance into banner
     * alpha in initTitleAnimation.
     */
    private var cardsContainerTopMargin: Int = 0
    private var cardsContainer: LinearLayout? = null
    private var cardMFBView: HMCardMFBView? = null
    private var cardUserGuide: HmSimpleHorizontalCard? = null
    private var cardTour: HmSimpleCard? = null
    private var otaCardNew: HmNormalCard? = null
    private var animatLayout: LinearLayout? = null
    private var cardPulse2LightView: HMCardPulse2LightView? = null
    private var lightShowCardFragment: LightShowPulse3Fragment? = null
    /**
     * Non-null only between creating the dialog and one of its two buttons dismissing it, which
     * stops repeated taps from stacking dialogs.
     */
    private var mLearnMoreDialog: HmLearnMoreDialogFragment? = null

    /**
     * Scoping to the activity's viewModelStore keeps the same view model instance across
     * configuration changes.
     */
    override fun createViewModel(
    ): TwsDashboardActivityViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[TwsDashboardActivityViewModel::class.java]

    }

    /**
     * Events are compared by string equality, so any other value or non-string object falls
     * through and is ignored. The firmware branch only rewrites the version text and leaves which
     * OTA card is visible unchanged.
     */
    override fun onChanged(o: Any) {
        if ("PAGE_MFB_RETRIEVED" == o) {
            updateMfbUI()
        } else if ("PAGE_NORMAL_MODE" == o || "PAGE_LINK_MODE" == o) {
            showJblConnectCard(o.toString())
        } else if ("PAGE_TUTORIAL" == o) {
            gotoPBTutorial()
        } else if ("PAGE_STATUS_FIRMWARE" == o && mainDevice != null) {
            // Current software
            otaCardOld?.setContent("${getString(R.string.current_sw)} : ${mainDevice.firmwareVer}")
            otaCardNew?.setContent("${getString(R.string.current_sw)} : ${mainDevice.firmwareVer}")
        } else if ("PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE" == o) {
            // Firmware updates
            initOtaCard(true)
        } else if ("PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE" == o) {
            // Software is up to date
            initOtaCard(false)
        }
    }

    /**
     * Passes the device's connect address under KEY_DEVICE_HOLDER, the same key used when opening
     * the OTA and light show screens.
     */
    fun gotoPBTutorial() {
        val intent = Intent(this, CardTutorialActivity::class.java)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    /**
     * A status of -1 leaves the card untouched. Status 0 shows it with play/pause checked, and any
     * other value shows it unchecked. This method never hides the card.
     */
    private fun updateMfbUI() {
        if (mainDevice.mfbStatus != (-1).toByte()) {
            cardMFBView?.visibility = View.VISIBLE
            cardMFBView?.setPlayPauseChecked(mainDevice.mfbStatus == 0.toByte())
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this@TwsDashboardActivity, UiUtils.getCurrentLanguage(this))
        val decorView = window.decorView
        // Layout-fullscreen and stable flags let content draw behind the status bar, which the
        // next line makes transparent.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.setStatusBarColor(Color.TRANSPARENT)
        setContentView(R.layout.activity_tws_dashboard)
        // With no device the activity finishes before any view setup, so every init step below can
        // read mainDevice directly.
        mainDevice ?: let {
            finish()
            return
        }

        // initView must come first: initScrollView casts the layout params of views it assigns,
        // and initOtaCard and showJblConnectCard cast animatLayout.
        initView()
        initScrollView()
        initListener()
        initBanner()
        initRename()
        initTitleAnimation()
        initUserGuideCard()
        // Starts from the up-to-date card and normal mode until the view model reports otherwise
        // through onChanged.
        initOtaCard(false)
        showJblConnectCard("PAGE_NORMAL_MODE")
        initPulse2Light()
        initMFBCard()
        initCardTour()
        updateMfbUI()
        logSettingMfbStatus()
        logDashboardEvent()
    }

    private fun initCardTour() {

    }

    /**
     * The device MAC is logged only as an MD5 hash. If there is no device, nothing is logged.
     */
    fun logDashboardEvent() {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            bundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            viewModel?.logEventSetting("event_setting_device_dashboard", bundle)
        }
    }

    /**
     * A status byte other than 0 or 1 leaves its key out of the bundle. The event is still logged,
     * with an empty bundle, when there is no device.
     */
    fun logSettingMfbStatus() {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            bundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            if (it.mfbStatus == 0.toByte()) {
                bundle.putString("di_mfb_status", "play_pause")
            } else if (1.toByte() == it.mfbStatus) {
                bundle.putString("di_mfb_status", "voice_assistance")
            }
            if (it.hfpStatus == 0.toByte()) {
                bundle.putString("di_hfp_status", "off")
            } else if (1.toByte() == it.hfpStatus) {
                bundle.putString("di_hfp_status", "on")
            }
        }
        viewModel?.logEventSetting("event_setting_mfb", bundle)
    }

    override fun onResume() {
        // The language is applied before super.onResume so views refreshed below use the current
        // locale.
        UiUtils.changeLanguage(this@TwsDashboardActivity, UiUtils.getCurrentLanguage(this))
        super.onResume()
        // Replaces the cached device with the view model's current instance for the same address,
        // so changes made on other screens show up. A null result is stored as well.
        mainDevice = mainDevice?.let {
            viewModel?.getDevice(it.connectAddress)
        }
        initMFBCard()
        initUserGuideCard()
        // The card the view model last reported stays: an available update is not reset here.
        initOtaCard(otaCardNew?.visibility == View.VISIBLE)
        initPulse2Light()
    }

    /**
     * super is not called, so leaving the screen is left to the view model after it disconnects.
     */
    override fun onBackPressed() {
        viewModel?.disconnect()
        viewModel?.handleBackButton()
    }

    /**
     * True only when the device, its light show settings and the active pattern id are all
     * non-null.
     */
    private fun supportLightShow(): Boolean {
        return mainDevice != null && mainDevice.lightShowSettings != null && mainDevice.lightShowSettings?.activePatterId != null
    }

    /**
     * PAGE_NORMAL_MODE shows the old card with fixed text. Any other status shows the new card,
     * but its content and icon are set only for PAGE_LINK_MODE. There the channel picks the
     * variant: for example, STEREO_RIGHT gives the stereo text with the stereo_r icon, and any
     * non-stereo channel gives the party text and icon.
     */
    fun showJblConnectCard(status: String) {
        animateToTop(animatLayout as ViewGroup)
        if ("PAGE_NORMAL_MODE" == status) {
            jblConnectCardNew?.visibility = View.GONE
            jblConnectCardOld?.visibility = View.VISIBLE
            jblConnectCardOld?.setTitle(R.string.connect_title_one_content)
            jblConnectCardOld?.setContent(R.string.connect_play)
            jblConnectCardOld?.setIcon(R.drawable.jbl_connect2)
        } else {
            jblConnectCardOld?.visibility = View.GONE
            jblConnectCardNew?.visibility = View.VISIBLE
            jblConnectCardNew?.setTitle(R.string.connect_title_one_content)
            if ("PAGE_LINK_MODE" == status) {
                if (mainDevice?.channel == AudioChannel.STEREO_LEFT) {
                    jblConnectCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text)
                    jblConnectCardNew?.setIcon(R.drawable.stereo_l)

                } else if (mainDevice?.channel == AudioChannel.STEREO_RIGHT) {
                    jblConnectCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text)
                    jblConnectCardNew?.setIcon(R.drawable.stereo_r)

                } else {

                    jblConnectCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_party_text)
                    jblConnectCardNew?.setIcon(R.drawable.party_indicator)

                }
            }
        }
    }

    /**
     * beginDelayedTransition animates only the next layout change in viewGroup, so callers must
     * invoke this before changing visibility. The sequential ordering fades the old state out
     * fully before fading the new one in.
     */
    private fun animateToTop(viewGroup: ViewGroup) {
        val transitionSet = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_SEQUENTIAL
            addTransition(Fade(Fade.OUT))
            addTransition(Fade(Fade.IN))

        }

        TransitionManager.beginDelayedTransition(viewGroup, transitionSet)
    }

    /**
     * Both branches swap the two cards' visibility, so exactly one OTA card is shown afterwards.
     * The version line is rewritten only when a device is present.
     */
    fun initOtaCard(hasOta: Boolean) {
        animateToTop(animatLayout as ViewGroup)
        if (hasOta) {
            otaCardNew?.visibility = View.VISIBLE
            otaCardOld?.visibility = View.GONE
            //title
            otaCardNew?.setTitle(R.string.software_update_available)
            // Current software
            if (mainDevice != null) {
                otaCardNew?.setContent("${getString(R.string.current_sw)} : ${mainDevice?.firmwareVer}")
            }
            otaCardNew?.setIcon(R.drawable.update_dot)
        } else {
            otaCardNew?.visibility = View.GONE
            otaCardOld?.visibility = View.VISIBLE
            // Software up to date
            otaCardOld?.setTitle(R.string.sw_uptodate)
            // Current software
            if (mainDevice != null) {
                otaCardOld?.setContent("${getString(R.string.current_sw)} : ${mainDevice?.firmwareVer}")
            }
            // The up-to-date card shows no icon, unlike the update_dot marker on the new card.
            otaCardOld?.showIcon(false)
        }
    }

    private fun initView() {
        scrollView = findViewById(R.id.scrollview)
        otaCardOld = findViewById(R.id.ota_card_old)
        // Fills the version text right away so the card is not empty before the first firmware
        // event.
        otaCardOld?.setContent("${getString(R.string.current_sw)} : ${mainDevice.firmwareVer}")
        otaCardNew = findViewById(R.id.ota_card_new)
        jblConnectCardOld = findViewById(R.id.party_boost_card_old)
        jblConnectCardNew = findViewById(R.id.party_boost_card_new)
        cardsContainer = findViewById(R.id.cards_container)
        animatLayout = findViewById(R.id.animate_layout)
    }

    /**
     * Runs from both onCreate and onResume, re-finding the view and re-registering this listener.
     * refreshLanguage picks up a language change made while the activity was paused.
     */
    private fun initMFBCard() {
        cardMFBView = findViewById(R.id.cus_btn)
        cardMFBView?.showSpeakerphoneLayout(false)
        cardMFBView?.setOnActionListener(this)
        cardMFBView?.setIvTitle(R.drawable.play_pause)
        cardMFBView?.showLearnMore(true)
        cardMFBView?.refreshLanguage()
    }

    private fun initPulse2Light() {
        cardPulse2LightView = findViewById(R.id.pulse2_enter)
        // The light card is made visible only for a Pulse2Device; for other devices its visibility
        // stays as the layout declares it.
        mainDevice.let { device ->
            if (device is Pulse2Device) {
                cardPulse2LightView?.visibility = View.VISIBLE
                cardPulse2LightView?.setOnActionListener(this)
                cardPulse2LightView?.refreshLanguage()
            }
        }
    }

    /**
     * The casts assume the scroll view sits in a ConstraintLayout and the cards container in a
     * FrameLayout; other parents would throw ClassCastException.
     */
    private fun initScrollView() {
        val util = BannerBGUtil(this)
        val titleWidth = resources.getDimensionPixelSize(R.dimen.menu_w)
        // For example, a menu_margin_top of 20px and a menu_w of 48px put the scroll view 68px
        // below its parent's top.
        val height = resources.getDimensionPixelSize(R.dimen.menu_margin_top) + titleWidth
        (scrollView?.layoutParams as ConstraintLayout.LayoutParams).topMargin = height
        // firstcard_rename / 2 is integer division, so an odd pixel size loses half a pixel. This
        // sum is stored only as the alpha divisor, while the container's real margin below comes
        // from BannerBGUtil.
        val cardsContainerMarginTop =
            resources.getDimensionPixelSize(R.dimen.rename_margin_top) + resources.getDimensionPixelSize(
                R.dimen.rename_w
            ) + resources.getDimensionPixelSize(R.dimen.firstcard_rename) / 2
        cardsContainerTopMargin = cardsContainerMarginTop
        (cardsContainer?.layoutParams as FrameLayout.LayoutParams).topMargin =
            dpToPx(util.getNonVimicroTopPhoneMargin().toInt())
    }

    private fun initListener() {
        otaCardNew?.setOnClickListener(this)
        // The up-to-date card opens the OTA screen only when local OTA testing is enabled in
        // preferences. Otherwise its listener is cleared, so the tap does nothing.
        if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext)) {
            otaCardOld?.setOnClickListener(this)
        }else{
            otaCardOld?.setOnClickListener(null)
        }
        // Both JBL Connect variants share one handler in onClick.
        jblConnectCardNew?.setOnClickListener(this)
        jblConnectCardOld?.setOnClickListener(this)
    }

    private fun initRename() {
        // Hands the rename view to the scroll view through setClickItem.
        val v = findViewById<View>(R.id.rename)
        scrollView?.setClickItem(v)
    }

    private fun initTitleAnimation() {
        // Division binds first, so this is firstcard_rename plus half of rename_w.
        val initValue =
            resources.getDimensionPixelSize(R.dimen.firstcard_rename) + resources.getDimensionPixelSize(
                R.dimen.rename_w
            ) / 2
        // Only the vertical offset i2 is used. With initValue 100, cardsContainerTopMargin 400 and
        // scrollY 300, alpha is 0.5. Alpha is negative before the threshold and can exceed 1.
        // Float division means a zero divisor yields infinity rather than an exception.
        scrollView?.setOnScrollChangeListener { view, i, i2, i3, i4 ->
            var realValue = i2 - initValue
            val alpha = realValue * 1.0f / cardsContainerTopMargin
            bannerFragment?.alphaChange(alpha)
        }
    }

    private fun initBanner() {
        // The banner is a layout-declared fragment. The nullable cast turns a missing fragment
        // into null, which skips initModel.
        bannerFragment = supportFragmentManager.findFragmentById(R.id.banner) as BannerFragment?
        bannerFragment?.initModel(mainDevice)
    }

    private fun initUserGuideCard() {
        cardUserGuide = findViewById(R.id.card_user_guide)
        cardUserGuide?.setTitle(R.string.user_guide)
        cardUserGuide?.setIcon(R.drawable.user_guide)
        // Taps reach openUserGuide through the card's own Action callback rather than through
        // onClick.
        cardUserGuide?.setCardOnClickListener(object : HmSimpleHorizontalCard.Action {
            override fun onActionClick() {
                openUserGuide()
            }
        })
    }

    /**
     * Logs the click before launching, then opens the quick-start URL from the view model in
     * WebviewActivity.
     */
    fun openUserGuide(){
        logClickUserGuide()
        val intent = Intent(this@TwsDashboardActivity, WebviewActivity::class.java)
        intent.putExtra(Constants.KEY_URL, viewModel?.qsgUrl)
        intent.putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
        startActivity(intent)
    }

    /**
     * Without a device, the event is still logged with an empty bundle.
     */
    fun logClickUserGuide(){
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "click_user_guide")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
        }
        viewModel?.logBundle("event_action", bundle)
    }
    /**
     * Opens the same URL and title as openUserGuide but logs nothing.
     */
    fun openTour(){
        val intent = Intent(this@TwsDashboardActivity, WebviewActivity::class.java)
        intent.putExtra(Constants.KEY_URL, viewModel?.qsgUrl)
        intent.putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
        startActivity(intent)
    }

    override fun onClick(v: View) {
        // Every card tap is ignored while there is no device.
        if (mainDevice != null) {
            when (v.id) {
                R.id.ota_card_new, R.id.ota_card_old -> {
                    val intent = Intent(
                        this@TwsDashboardActivity,
                        OTAInfoActivity::class.java
                    )
                    intent.putExtra(
                        "KEY_DEVICE_HOLDER",
                        mainDevice?.connectAddress
                    )
                    startActivity(intent)
                }

                R.id.party_boost_card_new, R.id.party_boost_card_old -> viewModel?.openJBLConnect()
                R.id.card_user_guide -> openUserGuide()
                else -> {}
            }
        }
    }

    /**
     * The bytes sent match the mfbStatus values read elsewhere: 0 for play/pause and 1 for voice
     * assistance. A null or unlisted action does nothing.
     */
    override fun onAction(actionName: ClickEventType?) {
        when (actionName) {
            ClickEventType.ACTION_PLAY_PAUSE -> viewModel?.sendMFBCmd(0.toByte())
            ClickEventType.ACTION_VOICE -> viewModel?.sendMFBCmd(1.toByte())
            ClickEventType.ACTION_LEARN_MORE -> {
                logClickLearnMore()
                showLearnMoreDialog()
            }
            ClickEventType.ACTION_ENTER_LIGHT_SHOW -> startActivity(
                Intent(this, Pulse2AnimationActivity::class.java).putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            )
            else -> {}
        }
    }

    /**
     * Logged as a generic action event, with the bundle left empty when there is no device.
     */
    fun logClickLearnMore(){
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "click_mfb_help")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
        }
        viewModel?.logBundle("event_action", bundle)
    }

    fun showLearnMoreDialog() {
        // A dialog is built and shown only when none is tracked. Only the two button callbacks
        // clear the field, which allows the next tap to build a new dialog.
        if (mLearnMoreDialog == null) {
            mLearnMoreDialog = HmLearnMoreDialogFragment()
            mLearnMoreDialog?.setImage(R.drawable.learn_more_connect)
            mLearnMoreDialog?.setTitleText(getString(R.string.press_to_trigger))
            // A plain text replace swaps every occurrence of connect_icon for play_pause in the
            // message.
            mLearnMoreDialog?.setMessageText(
                getString(R.string.tutorial_voice_assist_trigger_text).replace(
                    "connect_icon",
                    "play_pause"
                )
            )
            mLearnMoreDialog?.setComfirmText(getString(R.string.got_it))
            mLearnMoreDialog?.setSubComfirmShow(false)
            mLearnMoreDialog?.setListener(object : HmLearnMoreDialogFragment.DialogListener {
                override fun onConfirm() {
                    mLearnMoreDialog!!.dismiss()
                    mLearnMoreDialog = null
                }

                override fun onSubConfirm() {
                    mLearnMoreDialog!!.dismiss()
                    mLearnMoreDialog = null
                }
            })
            mLearnMoreDialog?.show(supportFragmentManager, "showLearnMoreDialog")
        }
    }
}
