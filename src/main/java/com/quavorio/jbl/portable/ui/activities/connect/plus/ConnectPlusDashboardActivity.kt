/*
 * Runs the dashboard screen for a connected speaker. On creation it closes at once if no device is
 * bound. Otherwise it looks up the card views, wires their listeners and fills the firmware,
 * party-boost, button, sound-mode, feedback-tone, user-guide and optional light-show cards from
 * the device's state. Status strings from the view model reach onChanged, which swaps card
 * variants, re-reads values or starts other screens. Taps go the other way, through onClick,
 * onAction and card actions, into view-model commands that carry the byte 0 or 1. Device fields
 * use -1 as "no value", which keeps a card hidden or unchanged, and each setting read or tap is
 * also logged as an analytics bundle.
 */
package com.quavorio.jbl.portable.ui.activities.connect.plus

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.CardTutorialActivity
import com.quavorio.jbl.portable.ui.activities.MainConnectPlusActivity
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil
import com.quavorio.jbl.portable.ui.customviews.ClickableScrollView
import com.quavorio.jbl.portable.ui.customviews.HMCardMFBView
import com.quavorio.jbl.portable.ui.customviews.HMCardSoundModeView
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.HmSimpleCard
import com.quavorio.jbl.portable.ui.customviews.HmSwitchSimpleCard
import com.quavorio.jbl.portable.ui.customviews.HmToast
import com.quavorio.jbl.portable.ui.fragments.newInstance
import com.quavorio.jbl.portable.ui.fragments.BannerFragment
import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment
import com.quavorio.jbl.portable.ui.fragments.HmLearnMoreDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.rating.RatingInAppMgr
import com.quavorio.rating.model.RatingGuideType
import com.quavorio.rating.model.UserAction
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MD5Util
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

/**
 * Receives clicks for the OTA and party-boost cards through onClick and actions from the MFB and
 * sound-mode cards through onAction. The overridden onChanged receives view-model statuses.
 */
class ConnectPlusDashboardActivity : BaseActivity<ConnectPlusDashboardActivityViewModel>(), View.OnClickListener, OnActionListener {
    private var scrollView: ClickableScrollView? = null
    /**
     * The old and new OTA cards are alternatives: initOtaCard shows one and hides the other.
     * showPartyBoostCard does the same for the two party-boost cards.
     */
    private var otaCardOld: HmNormalCard? = null
    private var otaCardNew: HmNormalCard? = null
    private var partyBoostCardOld: HmNormalCard? = null
    private var partyBoostCardNew: HmNormalCard? = null
    private var cardFeedbackTone: HmSwitchSimpleCard? = null

    private var bannerFragment: BannerFragment? = null
    private var cardsContainer: LinearLayout? = null
    /**
     * Pixel height used as the divisor of the banner fade ratio in initTitleAnimation. It stays 0
     * until initScrollView sets it, and a 0 divisor would make the float ratio infinite or NaN.
     */
    private var cardsContainerTopMargin = 0
    private var cardUserGuide: HmSimpleCard? = null
    private var cardMFBView: HMCardMFBView? = null
    private var cardSoundModeView: HMCardSoundModeView? = null
    private var lightShowCardFragment: Fragment? = null
    /**
     * Non-null while a dialog created by showLearnMoreDialog is open. Its button callbacks reset
     * it to null, which lets the next tap build a new dialog.
     */
    private var mLearnMoreDialog: HmLearnMoreDialogFragment? = null
    /**
     * Root whose child layout changes animateToTop fades when the OTA or party-boost cards are
     * swapped.
     */
    private var animatLayout: LinearLayout? = null

    override fun createViewModel(): ConnectPlusDashboardActivityViewModel {
        // The view model is keyed to this activity's ViewModelStore, so one instance serves every
        // viewModel call here and survives configuration changes.
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
            .get(ConnectPlusDashboardActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before setContentView inflates the layout.
        val currentLanguage = UiUtils.getCurrentLanguage(this)
        UiUtils.changeLanguage(this, currentLanguage)
        val decorView = window.decorView
        // Lets the layout draw under the status bar, which the next line makes transparent.
        // initScrollView then pushes the scroll view down by the menu dimensions.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_connect_plus_dashboard)
        // Without a device the screen closes before any init call runs. initBanner and other steps
        // dereference mainDevice with !!, and onResume checks isFinishing to skip its refresh.
        if (mainDevice == null) {
            finish()
            return
        }
        // Order matters here. initView must run first because initRename, initScrollView and
        // initListener read the fields it sets. initScrollView must come before initTitleAnimation
        // so that cardsContainerTopMargin is set before any scroll event.
        initView()
        initBanner()
        initRename()
        initScrollView()
        initListener()
        initTitleAnimation()
        if (supportLightShow()) {
            initLightShowFragment()
        }
        initMFBCard()
        initSoundModeCard()
        initFeedbackToneCard()
        initUserGuideCard()
        // The cards start in their default states, up to date and normal mode, until statuses from
        // the view model arrive through onChanged and replace them.
        initOtaCard(false)
        showPartyBoostCard("PAGE_NORMAL_MODE")
        viewModel?.updatePartyBoostPage()
        // The rating prompt is only tried for a device with a non-empty PID, because
        // RatingInAppMgr looks up the guide type by that PID.
        if (mainDevice != null && !TextUtils.isEmpty(mainDevice!!.devicePid)) {
            tryRateUs(mainDevice!!.devicePid)
        }
        val intent = intent
        if (intent != null) {
            val fromWhere = intent.getStringExtra(Constants.KEY_FROM_WHERE)
            // The origin extra is matched without regard to case. Only a launch from the
            // connect-speaker flow shows the connected toast, and a missing extra matches nothing.
            if (Constants.VALUE_FROM_CONNECT_SPEAKER.equals(fromWhere, ignoreCase = true)) {
                HmToast.show(this, getString(R.string.connected_tips))
            }
        }
        // updateMfbUI runs before updateHFPUI. Both set the same two checkmarks, but only
        // updateHFPUI reveals the speakerphone section that initMFBCard hid.
        updateMfbUI()
        updateHFPUI()
        updateSoundModeUI()
        logSettingMfbStatus()
        logSettingSoundMode()
        logDashboardEvent()
    }

    override fun onNewIntent(intent: Intent?) {
        viewModel?.infoRetrieved = false
        super.onNewIntent(intent)
    }

    fun logSettingSoundMode() {
        mainDevice?.let {
            // The return inside let exits logSettingSoundMode itself, because let is inline, so
            // eqMode -1 logs nothing. A null device skips this check and logs the event with an
            // empty bundle.
            if (it.eqMode == (-1).toByte()) {
                return
            }
        }
        val logBundle = Bundle()
        mainDevice?.let {
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            logBundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            // Only 0 and 1 map to a status, so eqMode 1 logs out_door. Any other byte leaves
            // di_base_eq_status out, but the event is still sent.
            if (it.eqMode == 0.toByte()) {
                logBundle.putString("di_base_eq_status", "in_door")
            } else if (1.toByte() == it.eqMode) {
                logBundle.putString("di_base_eq_status", "out_door")
            }
        }
        viewModel?.logEventSetting("event_setting_base_eq", logBundle)
    }

    fun logDashboardEvent() {
        val logBundle = Bundle()
        // Unlike the other log methods, this one sends its event only when a device is present.
        mainDevice?.let {
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            logBundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            viewModel?.logEventSetting("event_setting_device_dashboard", logBundle)
        }
    }

    fun logSettingMfbStatus() {
        val logBundle = Bundle()
        mainDevice?.let {
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            logBundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            // mfbStatus 0 and 1 match the bytes onAction sends for play/pause and voice, and
            // hfpStatus 1 matches speakerphone on. Values outside 0 and 1, -1 included, omit the
            // key but still log the event.
            if (it.mfbStatus == 0.toByte()) {
                logBundle.putString("di_mfb_status", "play_pause")
            } else if (1.toByte() == it.mfbStatus) {
                logBundle.putString("di_mfb_status", "voice_assistance")
            }
            if (it.hfpStatus == 0.toByte()) {
                logBundle.putString("di_hfp_status", "off")
            } else if (1.toByte() == it.hfpStatus) {
                logBundle.putString("di_hfp_status", "on")
            }
        }
        viewModel?.logEventSetting("event_setting_mfb", logBundle)
    }

    override fun onResume() {
        val currentLanguage: String = UiUtils.getCurrentLanguage(this)
        UiUtils.changeLanguage(this, currentLanguage)
        super.onResume()
        // finished in onCreate without a device: nothing to refresh
        if (isFinishing) return
        viewModel?.updatePartyBoostPage()
        // The device is fetched again by its connect address so the code below sees fresh state.
        // If the view model returns none, mainDevice becomes null and the cards fall back to their
        // null paths.
        if (mainDevice != null) {
            mainDevice = viewModel?.getDevice(mainDevice!!.connectAddress)
        }
        // The light-show fragment is replaced on every resume, so its arguments carry the
        // refreshed address.
        if (supportLightShow()) {
            initLightShowFragment()
        }
        // This call also fetches the device again and logs the feedback-tone event. On a first
        // start, onCreate and this onResume both log it.
        initFeedbackToneCard()
        initUserGuideCard()
        if (cardMFBView != null) {
            cardMFBView?.refreshLanguage()
        }
        if (cardSoundModeView != null) {
            cardSoundModeView?.refreshLanguage()
        }
        // Replays the party-boost mode held by the view model, so the card matches after the user
        // returns from another screen.
        viewModel?.pageMode?.let {
            Logger.d(TAG, "viewModel?.pageMode showPartyBoostCard $it")
            showPartyBoostCard(it)
        }

    }

    /**
     * super is not called, so the system's default finish does not run here. disconnect runs
     * before handleBackButton, and closing the page is left to those calls or to a
     * PAGE_FINISH_SELF status.
     */
    override fun onBackPressed() {
        viewModel?.disconnect()
        viewModel?.handleBackButton()
    }

    private fun initMFBCard() {
        cardMFBView = findViewById(R.id.cus_btn)
        // The speakerphone section starts hidden. updateHFPUI shows it once hfpStatus is something
        // other than -1.
        cardMFBView?.showSpeakerphoneLayout(false)
        cardMFBView?.setOnActionListener(this)
        cardMFBView?.setIvTitle(R.drawable.play_pause_new)
        cardMFBView?.showLearnMore(true)
    }

    private fun initSoundModeCard() {
        cardSoundModeView = findViewById(R.id.sound_mode)
        cardSoundModeView?.setOnActionListener(this)
        cardSoundModeView?.refreshLanguage()
    }

    private fun updateSoundModeUI() {
        mainDevice?.let {
            // With eqMode -1 the card keeps its layout visibility. Otherwise it is shown, with
            // indoor checked only for 0 and unchecked for any other value.
            if (it.eqMode == (-1).toByte()) {
                return
            }
        }

        cardSoundModeView?.visibility = View.VISIBLE;
        cardSoundModeView?.setIndoorChecked(mainDevice?.eqMode == 0.toByte());
    }

    private fun updateMfbUI() {
        mainDevice?.let {
            // Returns early on mfbStatus -1. A null device passes the check and shows the card
            // with both marks false, because the null-safe comparisons evaluate to false.
            if (it.mfbStatus == (-1).toByte()) {
                return
            }
        }

        cardMFBView?.visibility = (View.VISIBLE);
        cardMFBView?.setPlayPauseChecked(mainDevice?.mfbStatus == 0.toByte());
        cardMFBView?.setSpeakerPhoneChecked(mainDevice?.hfpStatus == 1.toByte());
    }

    private fun updateHFPUI() {
        mainDevice?.let {
            // Same checks as updateMfbUI but keyed on hfpStatus, and it also reveals the
            // speakerphone section. For example, mfbStatus 1 with hfpStatus 1 leaves play/pause
            // unchecked and speakerphone checked.
            if (it.hfpStatus == (-1).toByte()) {
                return
            }
        }

        cardMFBView?.visibility = (View.VISIBLE);
        cardMFBView?.showSpeakerphoneLayout(true);
        cardMFBView?.setPlayPauseChecked(mainDevice?.mfbStatus == 0.toByte());
        cardMFBView?.setSpeakerPhoneChecked(mainDevice?.hfpStatus == 1.toByte());
    }

    private fun tryRateUs(devicePid: String) {
        val ratingMgr: RatingInAppMgr = RatingInAppMgr.getInstance()
        val ratingGuideType: RatingGuideType = ratingMgr.getGuideType(devicePid)
        // The trigger event is logged before the guide-type check, so every dashboard visit with a
        // PID is counted, even when RATING_NONE skips the prompt.
        ratingMgr.logTriggerEvent(devicePid, "dashboard")
        Logger.d(TAG, "ratingGuideType: $ratingGuideType")
        if (ratingGuideType != RatingGuideType.RATING_NONE) {
            val reviewManager: ReviewManager = ReviewManagerFactory.create(this)
            val request = reviewManager.requestReviewFlow()
            // The review info arrives asynchronously in this callback. A failed request skips the
            // review flow and logs nothing.
            request.addOnCompleteListener { task: Task<ReviewInfo> ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                    // The rate-us action is logged whenever the launched flow completes.
                    flow.addOnCompleteListener {
                        RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_RATE_US)
                    }
                }
            }
        }
    }

    private fun initView() {
        scrollView = findViewById(R.id.scrollview)
        otaCardOld = findViewById(R.id.ota_card_old)
        // The firmware text is set from the device as first seen. A PAGE_STATUS_FIRMWARE status
        // later rewrites it on both cards.
        otaCardOld?.setContent(
            getString(R.string.current_sw) + " : " + mainDevice?.firmwareVer
        )
        otaCardNew = findViewById(R.id.ota_card_new)
        partyBoostCardOld = findViewById(R.id.party_boost_card_old)
        partyBoostCardNew = findViewById(R.id.party_boost_card_new)
        cardsContainer = findViewById(R.id.cards_container)
        animatLayout = findViewById(R.id.animate_layout)
    }

    private fun initScrollView() {
        val bannerBGUtil = BannerBGUtil(this)
        // The scroll view's top margin leaves room for the menu: menu_margin_top plus menu_w.
        val scrollTopMargin: Int = (resources.getDimensionPixelSize(R.dimen.menu_margin_top) + resources.getDimensionPixelSize(R.dimen.menu_w))
        // The !! on this line and on the container below assumes initView found both views in the
        // layout.
        val layoutParams = scrollView!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = scrollTopMargin

        // Example: rename_margin_top 100, rename_w 60 and firstcard_rename 40 pixels give 100 + 60
        // + 40/2 = 180, with integer division on the half. This value only feeds the fade ratio.
        // The container's actual top margin comes from BannerBGUtil below.
        cardsContainerTopMargin = (resources.getDimensionPixelSize(R.dimen.rename_margin_top) + resources.getDimensionPixelSize(R.dimen.rename_w)
                + resources.getDimensionPixelSize(R.dimen.firstcard_rename) / 2)
        val cardsContainerLayoutParams = cardsContainer!!.layoutParams as FrameLayout.LayoutParams
        cardsContainerLayoutParams.topMargin = dpToPx(bannerBGUtil.getNonVimicroTopPhoneMargin().toInt())
    }

    private fun initListener() {
        if (otaCardNew != null) {
            otaCardNew!!.setOnClickListener(this)
        }
        // The up-to-date OTA card is clickable only while the local OTA test preference is on;
        // otherwise its listener is removed. The update-available card and both party-boost cards
        // always route to onClick.
        if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext)) {
            if (otaCardOld != null) {
                otaCardOld!!.setOnClickListener(this)
            }
        } else {
            if (otaCardOld != null) {
                otaCardOld!!.setOnClickListener(null)
            }
        }
        if (partyBoostCardNew != null) {
            partyBoostCardNew!!.setOnClickListener(this)
        }
        if (partyBoostCardOld != null) {
            partyBoostCardOld!!.setOnClickListener(this)
        }

    }

    private fun initRename() {
        val rename = findViewById<View>(R.id.rename)
        // Runs only if initView set scrollView; otherwise the rename view is not passed to it.
        if (scrollView != null) {
            scrollView!!.setClickItem(rename)
        }
    }

    private fun initTitleAnimation() {
        // Scroll offset where the fade starts: firstcard_rename plus half of rename_w, the half
        // using integer division.
        val scrollY =
            (resources.getDimensionPixelSize(R.dimen.firstcard_rename) + resources.getDimensionPixelSize(
                R.dimen.rename_w
            ) / 2)
        if (scrollView != null) {
            scrollView!!.setOnScrollChangeListener { _, _, scrollY1, _, _ ->
                val ratio = 1.0f * (scrollY1 - scrollY) / cardsContainerTopMargin
                if (bannerFragment != null) {
                    bannerFragment!!.alphaChange(ratio)
                }
            }
        }
    }

    private fun initBanner() {
        // The nullable cast only handles a missing fragment at R.id.banner. mainDevice!! relies on
        // onCreate having already returned for a null device.
        bannerFragment =
            supportFragmentManager.findFragmentById(R.id.banner) as BannerFragment?
        if (bannerFragment != null) {
            bannerFragment!!.initModel(mainDevice!!)
        }
    }

    fun logSettingsFeedback(status: Byte?) {
        val logBundle = Bundle()
        mainDevice?.let {
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            logBundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            // A null status, and any byte other than 1 (0 included), logs off.
            if (status?.toInt() == 1) {
                logBundle.putString("di_feedback_tone_status", "on")
            } else {
                logBundle.putString("di_feedback_tone_status", "off")
            }
        }
        viewModel?.logEventSetting("event_setting_feedback_tone", logBundle)
    }

    private fun initFeedbackToneCard() {
        if (mainDevice != null) {
            // Fetches the device again so the switch reflects current state, since this runs from
            // both onCreate and onResume.
            mainDevice = viewModel?.getDevice(mainDevice!!.connectAddress)
        }
        cardFeedbackTone = findViewById(R.id.card_feedback_tone)
        if (mainDevice != null) {
            // A value of -1 hides the card. The PAGE_REFRESH_FEEDBACK status in onChanged is what
            // shows it again.
            if ((-1).toByte() == mainDevice!!.feedbackToneStatus) {
                cardFeedbackTone?.visibility = View.GONE
            } else {
                logSettingsFeedback(mainDevice!!.feedbackToneStatus)
            }
        }
        if (cardFeedbackTone != null) {
            cardFeedbackTone!!.setTitle(R.string.feedback)
        }
        if (cardFeedbackTone != null) {
            // The switch starts on only for status 1. A value of 0, -1 or a null device starts it
            // off.
            cardFeedbackTone!!.setInitialState(
                mainDevice?.feedbackToneStatus == 1.toByte(),
                R.drawable.switch_on,
                R.drawable.switch_off
            )
        }
        if (cardFeedbackTone != null) cardFeedbackTone!!.setAction(object :
            HmSwitchSimpleCard.Action {
            override fun onActionOn() {
                // Sends 1 for on and 0 for off, the same bytes that logSettingsFeedback and
                // onChanged read back.
                viewModel?.setFeedBackTone(1.toByte())
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }

            override fun onActionOff() {
                viewModel?.setFeedBackTone(0.toByte())
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }
        })
    }

    private fun initUserGuideCard() {
        cardUserGuide = findViewById(R.id.card_user_guide)
        if (cardUserGuide != null) {
            cardUserGuide!!.setTitle(R.string.user_guide)
        }
        if (cardUserGuide != null) cardUserGuide?.setCardOnClickListener(object :
            HmSimpleCard.Action {
            override fun onActionClick() {
                // Logs the click, then opens the view model's guide URL in a web view titled with
                // the user-guide string.
                openUserGuide()
            }
        })
    }

    private fun initLightShowFragment() {
        val card = findViewById<View>(R.id.light_container)
        card.visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        // The fragment type comes from the device PID. With no type, the field keeps the fragment
        // from an earlier call, which is then reused and placed again.
        val viewType = DeviceUtils.getExtraViewType(mainDevice?.devicePid)
        if (viewType != null) {
            lightShowCardFragment = newInstance(viewType)
        }
        if (lightShowCardFragment != null) {
            // Fragment arguments cannot be set once the fragment's state is saved, so they are
            // only replaced before that point.
            if (!lightShowCardFragment!!.isStateSaved) {
                lightShowCardFragment!!.arguments = bundle
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets this run from onResume without throwing when state is
        // already saved, but the replace may then be lost on restore.
        if (lightShowCardFragment != null) transaction.replace(
            R.id.light_container,
            lightShowCardFragment!!
        ).commitAllowingStateLoss()
    }

    private fun supportLightShow(): Boolean {
        return mainDevice?.lightShowSettings != null
    }

    /**
     * Statuses arrive as Any and are compared with string values. Non-string or unknown values
     * match no branch and are ignored.
     */
    override fun onChanged(status: Any) {
        when (status) {
            "PAGE_FINISH_SELF" -> {
                finish()
            }

            "PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE" -> {
                initOtaCard(true)
            }

            "PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE" -> {
                initOtaCard(false)
            }

            "PAGE_NORMAL_MODE", "PAGE_STEREO_MODE", "PAGE_PARTY_MODE" -> {
                // All three mode statuses go to showPartyBoostCard, which picks the card variant
                // by the exact string.
                showPartyBoostCard(status.toString());
            }

            "OPEN_PARTY_BOOST_TUTORIAL" -> {
                gotoPBTutorial()
            }

            "OPEN_CARD_PARTY_BOOST" -> {
                // OPEN_CARD_PARTY_BOOST and OPEN_OLD_PARTY_BOOST both open the same party-boost
                // screen.
                gotoCardPartyBoost()
            }

            "OPEN_OLD_PARTY_BOOST" -> {
                gotoCardPartyBoost()
            }

            "PAGE_STATUS_FIRMWARE" -> {
                // Rewrites the firmware text on both OTA cards, whichever is visible, from the
                // current mainDevice.
                otaCardOld?.setContent(
                    (getString(R.string.current_sw) + " : " + mainDevice?.firmwareVer)
                )
                otaCardNew?.setContent(
                    (getString(R.string.current_sw) + " : " + mainDevice?.firmwareVer)
                )
            }

            "PAGE_MFB_RETRIEVED" -> {
                updateMfbUI()
            }

            "PAGE_HFP_RETRIEVED" -> {
                updateHFPUI()
            }

            "PAGE_SOUND_MODE_RETRIEVED" -> {
                updateSoundModeUI()
            }

            "PAGE_REFRESH_FEEDBACK" -> {
                // Unlike initFeedbackToneCard, this path shows the card again once the status is
                // no longer -1. A null device leaves visibility unchanged but still resets the
                // switch to off.
                if (mainDevice != null) {
                    if ((-1).toByte() == mainDevice!!.feedbackToneStatus) {
                        cardFeedbackTone?.visibility = View.GONE
                    } else {
                        cardFeedbackTone?.visibility = View.VISIBLE
                    }
                }
                cardFeedbackTone?.setInitialState(
                    mainDevice?.feedbackToneStatus == 1.toByte(),
                    R.drawable.switch_on,
                    R.drawable.switch_off
                )
            }
        }
    }

    fun initOtaCard(hasOta: Boolean) {
        // Called with false on creation and later by the firmware available and unavailable
        // statuses. The transition starts before the visibility changes so that the swap is
        // animated.
        animateToTop(animatLayout)
        if (hasOta) {
            otaCardNew?.visibility = View.VISIBLE
            otaCardOld?.visibility = View.GONE

            otaCardNew?.setTitle(R.string.software_update_available)
            mainDevice?.let {
                otaCardNew?.setContent(
                    (getString(R.string.current_sw) + " : " + it.firmwareVer)
                )
            }
            otaCardNew?.setIcon(R.drawable.update_dot)
        } else {
            otaCardNew?.visibility = View.GONE
            otaCardOld?.visibility = View.VISIBLE
            otaCardOld?.setTitle(R.string.sw_uptodate)
            mainDevice?.let {
                otaCardOld?.setContent(
                    (getString(R.string.current_sw) + " : " + it.firmwareVer)
                )
            }
            otaCardOld?.showIcon(false)
        }
    }

    /**
     * Layout changes made under rootView until the next frame are animated with a fade-out, then a fade-in.
     * Sequential ordering runs the set's transitions one after another.
     */
    private fun animateToTop(rootView: ViewGroup?) {
        val transition = TransitionSet()
        transition.ordering = TransitionSet.ORDERING_SEQUENTIAL
        transition.addTransition(Fade(Fade.OUT))
        transition.addTransition(Fade(Fade.IN))
        TransitionManager.beginDelayedTransition(rootView, transition)
    }

    fun showPartyBoostCard(status: String) {
        // Example: PAGE_STEREO_MODE with channel STEREO_LEFT shows the new card with the stereo
        // text and the left icon, and any other channel gets the right icon. An unmatched status
        // shows the new card with only its title set, so it keeps the earlier content and icon.
        animateToTop(animatLayout)
        if ("PAGE_NORMAL_MODE" == status) {
            partyBoostCardNew?.visibility = View.GONE
            partyBoostCardOld?.visibility = View.VISIBLE

            partyBoostCardOld?.setTitle(R.string.connect_plus_title_one_content)
            partyBoostCardOld?.setContent(R.string.connect_play)
            partyBoostCardOld?.setIcon(R.drawable.connect_plus)
        } else {
            partyBoostCardOld?.visibility = View.GONE
            partyBoostCardNew?.visibility = View.VISIBLE
            partyBoostCardNew?.setTitle(R.string.connect_plus_title_one_content)

            if ("PAGE_STEREO_MODE" == status) {

                if (mainDevice?.channel == AudioChannel.STEREO_LEFT) {
                    partyBoostCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text)
                    partyBoostCardNew?.setIcon(R.drawable.stereo_l)
                } else {
                    partyBoostCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_stereo_text)
                    partyBoostCardNew?.setIcon(R.drawable.stereo_r)
                }
            } else if ("PAGE_PARTY_MODE" == status) {
                partyBoostCardNew?.setContent(R.string.dashboard_modes_tutorial_capital_party_text)
                partyBoostCardNew?.setIcon(R.drawable.party_indicator)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both OTA cards open the same info screen with the device's connect address. The old
            // card only reaches this branch when the test preference attached its listener.
            R.id.ota_card_old, R.id.ota_card_new -> {
                val intent = Intent(this, OTAInfoActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                startActivity(intent)
            }

            R.id.party_boost_card_old, R.id.party_boost_card_new -> {
                // Party boost opens only when the view model reports every permission it checks as
                // granted. Otherwise the permission fragment is shown instead.
                if (viewModel?.isAllPermissionGranted(applicationContext) == true) {
                    viewModel?.openPartyBoost()
                } else {
                    showAccessPermissionFragment()
                }
            }
        }
    }

    fun openUserGuide() {
        logClickUserGuide()
        val intent = Intent(this, WebviewActivity::class.java)
        intent.putExtra(Constants.KEY_URL, viewModel?.getQsgUrl())
        intent.putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on only when the fragment in R.id.container is a
        // GrantLocationServiceFragment; otherwise handling ends at super.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is GrantLocationServiceFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Same routing as onActivityResult, so permission answers reach the location fragment that
        // asked for them.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is GrantLocationServiceFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    fun gotoPBTutorial() {
        val intent = Intent(this, CardTutorialActivity::class.java)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    fun gotoOldPartyBoost() {
    }

    fun gotoCardPartyBoost() {
        val intent = Intent(this, MainConnectPlusActivity::class.java)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    companion object {
        const val TAG = "ConnectPlusDashboardActivity"
    }

    override fun onAction(actionName: ClickEventType?) {
        when (actionName) {
            // Turns card actions into byte commands. 0 means play/pause, speakerphone off or
            // indoor, and 1 means voice, speakerphone on or outdoor. Null and other actions do
            // nothing.
            ClickEventType.ACTION_PLAY_PAUSE -> viewModel?.sendMFBCmd(0.toByte())
            ClickEventType.ACTION_VOICE -> viewModel?.sendMFBCmd(1.toByte())
            ClickEventType.ACTION_SPEAKER_PHONE_OFF -> viewModel?.sendHFPCmd(0.toByte())
            ClickEventType.ACTION_SPEAKER_PHONE_ON -> viewModel?.sendHFPCmd(1.toByte())
            ClickEventType.ACTION_INDOOR -> viewModel?.sendEQModeCmd(0.toByte())
            ClickEventType.ACTION_OUTDOOR -> viewModel?.sendEQModeCmd(1.toByte())
            ClickEventType.ACTION_LEARN_MORE -> {
                logClickLearnMore()
                showLearnMoreDialog()
            }

            else -> {}
        }
    }

    fun logClickLearnMore() {
        val logBundle = Bundle()
        // The model name is added only when a device is present, but the action event is sent
        // either way. logClickUserGuide below works the same way.
        mainDevice?.let {
            logBundle.putString("di_action_type", "click_mfb_help")
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
        }
        viewModel?.logBundle("event_action", logBundle)
    }

    fun logClickUserGuide() {
        val logBundle = Bundle()
        mainDevice?.let {
            logBundle.putString("di_action_type", "click_user_guide")
            logBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
        }
        viewModel?.logBundle("event_action", logBundle)
    }

    fun showLearnMoreDialog() {
        // The null check keeps repeated taps from opening a second dialog while one is still open.
        if (mLearnMoreDialog == null) {
            mLearnMoreDialog = HmLearnMoreDialogFragment()
            mLearnMoreDialog?.setTitleText(getString(R.string.press_to_trigger))
            mLearnMoreDialog?.setImage(R.drawable.learn_more_connect_plus)
            var text = getString(R.string.tutorial_voice_assist_trigger_text)
            text = text.replace("connect_icon", "play_pause_new")
            mLearnMoreDialog?.setMessageText(text)
            mLearnMoreDialog?.setComfirmText(getString(R.string.got_it))
            mLearnMoreDialog?.setSubComfirmShow(false)
            mLearnMoreDialog?.setListener(object : HmLearnMoreDialogFragment.DialogListener {
                // Both buttons dismiss the dialog and clear the field. The sub-confirm button is
                // hidden above, so confirm is the button shown.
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
