/*
 * Shows the dashboard for a speaker that is in a stereo group. It offers channel assignment,
 * rename, speakers-in-group, save and ungroup options, and adds light show, colour and brightness
 * cards only when the product supports each feature. onCreate wires the views and dialogs,
 * initActivity builds the feature cards, and onChanged receives view-model events as strings or
 * constants and sends each to the matching refresh or exit path. The ungroup flow and the loss of
 * the LL stereo link both pass through MessageHandler, whose delayed messages end in
 * destroyPrimaryStereo or handleUnlinkStereo; the latter resets the device's stereo state, opens
 * NewDashboardActivity and finishes. The screen also closes itself when the device is missing or
 * disconnected on resume, or when the radio reports an FM or DAB source.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.GripColorModeCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.fragments.AirTouchToLLSFragment
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowColorPickerGripFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.jbl.portable.utils.VersionHelper
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.LightPackageItem
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLStereoConnectedType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the click listener for every option and card, plus the listener interfaces of the
 * rename dialog, the banner fragment and the AirTouch-to-LLS popup, so all their callbacks arrive
 * in this activity.
 */
class StereoGroupDashboardActivity : BaseActivity<StereoGroupDashboardViewModel>(),
    View.OnClickListener, HmRenameStereoGroupDialog.DialogListener, BannerVimicroFragment.onBackClickListener,
    AirTouchToLLSFragment.DialogListener {

    /**
     * Set once the user taps ungroup. It lengthens the delay before unlinking after the LL stereo
     * link drops (3 s instead of 1 s), and it makes handleUnlinkStereo also reset the group id and
     * the LL stereo state.
     */
    private var mIsUngroupClicked = false
    private var mScrollView: NestedScrollView? = null
    private var mGripBrightnessCard: GripBrightnessCard? = null
    private var mGripColorModeCard: GripColorModeCard? = null
    private var cardsContainer: ConstraintLayout? = null
    var bannerBGView: BannerBGView? = null
    /**
     * Computed in initScrollView and used as the divisor of both alpha ratios in the scroll
     * listener, so it must be set before the first scroll event arrives.
     */
    private var cardsContainerTopMargin = 0

    private var mChannelAssignmentOption: CustomFontTextView? = null
    private var mSpeakersInGroupOption: CustomFontTextView? = null
    private var mSaveInGroupOption: CustomFontTextView? = null
    private var mUnGroupOption: CustomFontTextView? = null
    private var renameOption: CustomFontTextView? = null
    /**
     * Created on first use in displayResumeDialog and not cleared anywhere, so that dialog appears
     * at most once per activity instance.
     */
    private var mPBStereoPopUpFragment: PBStereoPopUpFragment? = null

    private var mChannelAssignmentDialog: HmChannelAssignmentDialog? = null
    private var mRenameStereoGroupDialog: HmRenameStereoGroupDialog? = null

    var vimicroBannerFragment: BannerVimicroFragment? = null
    private var colorEditContent: CustomFontTextView? = null
    private var mGripColorLayout: SCardView? = null
    private var gripColorEditButton: TextView? = null
    private var colorButtonGroup: ConstraintLayout? = null
    private var mColorPickerFragment: LightShowColorPickerGripFragment? = null
    private var gripLightShowCard: View? = null
    private var mGripLightShowCardFragment: GripLightShowFragment? = null

    private var airTouchToLLSFragment: AirTouchToLLSFragment? = null

    private var mRadioViewModel: RadiosViewModel? = null

    /**
     * Filled by setStereoGroupDevices with the device whose connect address equals the main
     * device's secMacAddress; it stays null when no device matches.
     */
    private var secondaryDevice: HmDevice? = null
    var leftDevice: HmDevice? = null
    var rightDevice: HmDevice? = null

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConnectDeviceType.showLLStereoNotif = true
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setContentView(R.layout.activity_stereo_dashboard)

        // Set the system UI flags to make the app edge-to-edge
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Set the status bar and navigation bar to be transparent
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)


        // Apply window insets to scrollview
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.scrollview)) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = systemBarsInsets.bottom
            // Returning CONSUMED stops the insets from reaching child views, so only the scroll
            // view's bottom margin absorbs the system bars.
            WindowInsetsCompat.CONSUMED
        }
        // finish() only schedules the close and does not return, so the rest of onCreate still
        // runs; the null-safe calls that follow keep it from touching a missing device.
        if (mainDevice == null) {
            finish()
        }
        // Request the aura cast info when the primary channel is neither left nor right
        val primaryChannel = mainDevice?.getStereoAuraCastGroupInfo()?.channel
        // The request goes out whenever the channel is anything other than STEREO_LEFT or
        // STEREO_RIGHT. That includes a null device or null group info, because the channel then
        // compares as null.
        if (primaryChannel != AudioChannel.STEREO_LEFT) {
            val priChannel = mainDevice?.getStereoAuraCastGroupInfo()?.channel
            if (priChannel != AudioChannel.STEREO_RIGHT) viewModel?.sendRequestAuraCastInfoCommand()
        }
        mScrollView = findViewById(R.id.scrollview)

        mGripBrightnessCard = findViewById(R.id.brightness_card)
        mGripColorModeCard = findViewById(R.id.color_mode_card)
        cardsContainer = findViewById(R.id.cards_container)
        bannerBGView = findViewById(R.id.connecting_banner_bg_view)

        mChannelAssignmentOption = findViewById(R.id.channel_assignment_txt)
        mSpeakersInGroupOption = findViewById(R.id.speaker_in_the_group_txt)
        mSaveInGroupOption = findViewById(R.id.save_in_the_group_txt)
        mUnGroupOption = findViewById(R.id.ungroup_stereo)
        renameOption = findViewById(R.id.rename_txt)

        // Both dialogs are created once here and the same instances are reused for every tap; the
        // rename dialog reports back through onClose.
        mChannelAssignmentDialog = HmChannelAssignmentDialog()
        mRenameStereoGroupDialog = HmRenameStereoGroupDialog()
        mRenameStereoGroupDialog!!.setListener(this)

        mChannelAssignmentOption?.setOnClickListener(this)
        mSpeakersInGroupOption?.setOnClickListener(this)
        mSaveInGroupOption?.setOnClickListener(this)
        mUnGroupOption?.setOnClickListener(this)
        renameOption?.setOnClickListener(this)
        // Must exist before any path that posts delayed messages, such as onChanged or the ungroup
        // click; onDestroy clears its queue.
        messageHandler = MessageHandler(this)
        mRadioViewModel = ViewModelProvider(this)[RadiosViewModel::class.java]
        mainDevice?.let {
            if (DeviceUtils.isSupportFeatureProtocol4(it.getDevicePid())) {
                viewModel?.getSecondaryDeviceInformation()
            }
            // The radio view model receives the main device here, and again in onResume through
            // updateMainDevice.
            mRadioViewModel?.initMainDevice(this, mainDevice!!)
        }
        mChannelAssignmentDialog?.setListener(object : HmChannelAssignmentDialog.DialogListener {
            // Chooses the tone index from the primary's own channel. Because && binds tighter than
            // ||, index 0 is sent when a protocol-4 device reports STEREO_LEFT or when the group
            // info says STEREO_LEFT; for example, a primary on STEREO_RIGHT gets index 1.
            override fun playTestTonePrimary() {
                mainDevice?.apply {
                    Logger.d(TAG, "playTestTonePrimary Primary channel is : " + getChannel())
                    val stereoGroupInfo: AuraCastGroupInfo? =
                        mainDevice!!.getStereoAuraCastGroupInfo()
                    /**
                     * PLAY_TONE command for left channel -- index parameter 0
                     * PLAY_TONE command for right channel -- index parameter 1
                     */
                    if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.getDevicePid()) && mainDevice!!.getChannel() == AudioChannel.STEREO_LEFT
                        || stereoGroupInfo != null && stereoGroupInfo.channel == AudioChannel.STEREO_LEFT
                    ) {
                        viewModel?.playTone(0, mainDevice!!)
                    } else {
                        viewModel?.playTone(1, mainDevice!!)
                    }
                }
            }

            // Mirrors the primary case: index 0 is sent when the primary is on STEREO_RIGHT and
            // index 1 when it is on STEREO_LEFT, so the tone goes to the side opposite the
            // primary. Both tones are sent through mainDevice.
            override fun playTestToneSecondary() {
                mainDevice?.apply {
                    Logger.d(TAG, "playTestToneSecondary Primary channel is : " + getChannel())
                    val stereoGroupInfo: AuraCastGroupInfo? =
                        mainDevice!!.getStereoAuraCastGroupInfo()
                    /**
                     * PLAY_TONE command for left channel -- index parameter 0
                     * PLAY_TONE command for right channel -- index parameter 1
                     */
                    if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.getDevicePid()) && mainDevice!!.getChannel() == AudioChannel.STEREO_RIGHT
                        || stereoGroupInfo != null && stereoGroupInfo.channel == AudioChannel.STEREO_RIGHT
                    ) {
                        viewModel?.playTone(0, mainDevice!!)
                    } else {
                        viewModel?.playTone(1, mainDevice!!)
                    }
                }
            }

            // The banner handles the shuffle first, then the view model is asked to swap channels.
            override fun shuffle() {
                vimicroBannerFragment?.handleShuffle()
                viewModel?.switchChannel()
            }
        })

        // Back always returns to MainTabActivity through handleBackFlow and then closes this
        // screen; the callback is enabled from the start.
        onBackPressedDispatcher.addCallback(
            this,
            true
        ) {
            handleBackFlow()
            finish()
        }
        initActivity()
        viewModel?.updateDeviceInfo()

        // Stores the group name from the aura cast info under the group id, so that clearDevice
        // can remove it later; nothing is stored when either value is null.
        mainDevice?.apply {
            val stereoGroupName = getStereoAuraCastGroupInfo()?.stereoGroupName
            stereoGroupName?.let {
                mainDevice?.getStereoGroupId()?.let { it1 ->
                    StereoUtils.setGroupNameIntoSP(this@StereoGroupDashboardActivity, "stereo_name_hashmap",
                        it1, it)
                }
            }
        }
        // Both visibility checks run again when onChanged receives AIR_TOUCH_STEREO_CREATED.
        checkStereoType()
        checkAndUpdateSaveInGroup()

        // Leaves the stereo dashboard as soon as the radio reports an FM or DAB source, after
        // first marking A2DP as disconnected; other sources and null values are ignored.
        mRadioViewModel?.audioSourceLiveData?.observe(this) {
            it?.let { audioSrc ->
                if (audioSrc == AudioSource.FM_AUDIO.value || audioSrc == AudioSource.DAB_AUDIO.value) {
                    if (mainDevice != null) mainDevice!!.setA2dpConnected(false)
                    Logger.d(TAG, " Audio Source is FM/DAB, so finish")
                    finish()
                }
            }
        }
    }

    /**
     * Channel assignment is shown when the product lacks AIR_TOUCH_STEREO and either lacks
     * DUAL_LLS_SUPPORT or has no AirTouch stereo link. Otherwise it is shown only for a Go5
     * product whose AirTouch link is up. For example, a non-Go5 product with AIR_TOUCH_STEREO
     * always hides it.
     */
    private fun checkStereoType() {
        mainDevice?.let {
            if (!DeviceUtils.isSupportedFeature(it.getDevicePid(), "AIR_TOUCH_STEREO") &&
                (!DeviceUtils.isSupportedFeature(it.getDevicePid(), "DUAL_LLS_SUPPORT") || !it.isAirTouchStereoConnected)) {
                mChannelAssignmentOption?.visibility = View.VISIBLE
            } else {
                if (DeviceUtils.isGo5Pid(it.getDevicePid()) && it.isAirTouchStereoConnected) {
                    mChannelAssignmentOption?.visibility = View.VISIBLE
                } else {
                    mChannelAssignmentOption?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Uses the same first test as checkStereoType but with the opposite result: when that test
     * passes, the save option is hidden. Otherwise the option appears only for a Go5 product that
     * has an AirTouch link and passes isGo5NewFirmware.
     */
    private fun checkAndUpdateSaveInGroup() {
        mainDevice?.let {
            Logger.d("Robin", "checkAndUpdateSaveInGroup called... and isAirTouchStereoConnected: ${it.isAirTouchStereoConnected}")
            if (!DeviceUtils.isSupportedFeature(it.getDevicePid(), "AIR_TOUCH_STEREO") &&
                (!DeviceUtils.isSupportedFeature(it.getDevicePid(), "DUAL_LLS_SUPPORT") || !it.isAirTouchStereoConnected)) {
                mSaveInGroupOption?.visibility = View.GONE
            } else {
                 if (DeviceUtils.isGo5Pid(it.getDevicePid()) && it.isAirTouchStereoConnected && isGo5NewFirmware()) {
                     mSaveInGroupOption?.visibility = View.VISIBLE
                } else {
                    mSaveInGroupOption?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Returns true when VersionHelper.isNewVersion gives a positive value for the device firmware
     * against the fixed version string. It dereferences mainDevice with !!, so callers must make
     * sure the device is set, as checkAndUpdateSaveInGroup does.
     */
    fun isGo5NewFirmware(): Boolean {
        return VersionHelper.isNewVersion(
            mainDevice!!.getFirmwareVer(),
            "25.46.10"
        ) > 0
    }

    fun getMainDevice(): HmDevice? {
        return mainDevice
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainTabActivity in the task and removes the
     * activities above it. onBackClick relies on that alone, while the back callback also calls
     * finish.
     */
    private fun handleBackFlow() {
        val intent = Intent(this@StereoGroupDashboardActivity, MainTabActivity::class.java)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Builds the banner and scroll behaviour first, then each optional card only when the product
     * pid supports the matching feature; colour-mode presets also need isGripNewFirmware.
     * initScrollView must run before initTitleAnimation because it sets cardsContainerTopMargin.
     */
    private fun initActivity() {
        mainDevice?.apply {
            initBanner()
            initScrollView()
            initTitleAnimation()
            if (DeviceUtils.isSupportedFeature(getDevicePid(), "LIGHT_SHOW")) {
                initGripLightShowFragment()
                // The light-show fragment is added with an asynchronous commit, so the first
                // refresh waits 100 ms on the main thread instead of running at once.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(100)
                    updateLightShow()
                }
            }
            if (DeviceUtils.isSupportedFeature(getDevicePid(), "COLOR_MODE_PRESETS") && isGripNewFirmware()) {
                initLightColorModes()
                CoroutineScope(Dispatchers.Main).launch {
                    delay(100)
                    updateLightColorMode()
                }
            }
            if (DeviceUtils.isSupportedFeature(getDevicePid(), "COLOR_MODE")) {
               initColorModeWheel()
            }

            if (DeviceUtils.isSupportedFeature(getDevicePid(), "BRIGHTNESS")) {
                initGripBrightnessCard()
            }
        }
    }

    /**
     * Displays a popup to switch from AirTouch to LLS automatically when group is formed.
     */
    private fun showAirTouchToLLSPopup() {
        // The popup fragment is created on first use and then reused. onStayClicked and
        // onExitClicked clear the field after dismissing it, so the next call builds a new one.
        if (airTouchToLLSFragment == null) {
            airTouchToLLSFragment = AirTouchToLLSFragment()
            airTouchToLLSFragment!!.setListener(this)
        }
        // Skips show() while the popup is already visible, so a second copy of the same dialog is
        // not shown.
        if (airTouchToLLSFragment != null && !airTouchToLLSFragment!!.isVisible) {
            airTouchToLLSFragment?.show(supportFragmentManager,
                AirTouchToLLSFragment::class.java.getName()
            )
        }
    }

    private fun initScrollView() {
        val bannerBGUtil = BannerBGUtil(this@StereoGroupDashboardActivity)
        // The scroll view starts below the menu row: its top margin is menu_margin_top plus
        // menu_w.
        val parallaxPreviousYHeight = (resources.getDimensionPixelSize(R.dimen.menu_margin_top)
                + resources.getDimensionPixelSize(R.dimen.menu_w))
        val scrollViewLp: ConstraintLayout.LayoutParams =
            mScrollView?.layoutParams as ConstraintLayout.LayoutParams
        scrollViewLp.topMargin = parallaxPreviousYHeight
        // An integer pixel sum that adds half of firstcard_rename; for example, 40 + 60 + 50/2 =
        // 125 px. It becomes the divisor in initTitleAnimation.
        cardsContainerTopMargin = (resources.getDimensionPixelSize(R.dimen.rename_margin_top)
                + resources.getDimensionPixelSize(R.dimen.rename_w)+resources.getDimensionPixelSize(R.dimen.firstcard_rename)/2)
        val cardsLp: FrameLayout.LayoutParams =
            cardsContainer?.layoutParams as FrameLayout.LayoutParams
        // The cards container offset comes from BannerBGUtil in dp and is converted to pixels.
        cardsLp.topMargin = dpToPx(bannerBGUtil.getVimicroTopPhoneMargin().toInt())
    }

    @SuppressLint("CheckResult")
    private fun initTitleAnimation() {
        // Integer pixels: firstcard_rename + rename_margin_top + rename_w/10, where the last term
        // uses integer division.
        val initialPadding = (resources.getDimensionPixelSize(R.dimen.firstcard_rename)
                + resources.getDimensionPixelSize(R.dimen.rename_margin_top)
                + resources.getDimensionPixelSize(R.dimen.rename_w)/10)
        mScrollView?.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val alphaPercent =
                (scrollY - initialPadding / 1.8f) * 1.0f / cardsContainerTopMargin
            vimicroBannerFragment?.alphaChange(alphaPercent)
            // The battery layout ratio subtracts initialPadding / 15 in integer arithmetic and is
            // scaled by 3.5. With the same numbers, (300 - 12) / 200 * 3.5 = 5.04.
            val alphaPercentBattery =
                (scrollY - initialPadding / 15) * 1.0f / cardsContainerTopMargin * 3.50f
            vimicroBannerFragment?.alphaChangeBatteryLayout(alphaPercentBattery)
        })
    }

    /**
     * Shows the card and fills it with the device brightness, using 0 when unknown. Xtreme5 then
     * hides the card again, while Grip also copies the brightness on/off status onto the switch.
     */
    private fun initGripBrightnessCard() {
        mGripBrightnessCard?.visibility = View.VISIBLE
        mGripBrightnessCard?.setGripBrightnessModeSwitchClickListener(this)
        mGripBrightnessCard?.setGripBrightnessSwitchClickListener(this)
        mGripBrightnessCard?.setViewModel(viewModel)
        mGripBrightnessCard?.setBrightnessValue(mainDevice?.getLightBrightness() ?: 0)

        mainDevice?.let {
            if (DeviceUtils.isXtreme5Pid(it.getDevicePid())) {
                mGripBrightnessCard?.hideBrightnessSwitch()
                mGripBrightnessCard?.visibility = View.GONE
            } else if (DeviceUtils.isGripPid(it.getDevicePid())) {
                mGripBrightnessCard?.setGripBrightnessSwitchChecked(mainDevice?.getLightBrightnessStatus() ?: false)
            }
        }
    }

    /**
     * Acts only on new Grip firmware: it shows the device colour mode at full opacity and dims the
     * card to 0.5 while the light show is OFF or NEON. Those are the same states in which onClick
     * ignores colour-mode taps.
     */
    private fun updateLightColorMode() {
        if (isGripNewFirmware()) {
            mGripColorModeCard?.alpha = 1.0f
            mainDevice?.let {
                mGripColorModeCard?.setSelectedColorMode(it.getLightShowColorMode())
            }
            // The elvis operator binds tighter than ==, so a null device or show id simply
            // compares unequal and the card stays opaque.
            if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF
                || mainDevice?.getLightShowId() ?: null == LightShowNew.NEON
            ) {
                mGripColorModeCard?.alpha = 0.5f
            }
        }
    }

    /**
     * Does nothing without a device or while a picker is already added, so repeated taps cannot
     * stack pickers; otherwise it shows a new picker bound to the main device.
     */
    private fun showColorPickerFragment() {
        if (mainDevice == null) {
            return
        }
        if (mColorPickerFragment != null && mColorPickerFragment!!.isAdded()) {
            return
        }
        mColorPickerFragment = LightShowColorPickerGripFragment()
        mColorPickerFragment!!.setMainDevice(mainDevice)
        mColorPickerFragment!!.show(
            supportFragmentManager,
            "NewDashboardActivity"
        )
    }

    /**
     * Parses the first three dot-separated parts as integers. A first part above 25 passes;
     * otherwise a second part above 23 passes, and exactly 23 needs a third part of at least 11.
     * Examples: 26.0.0 true, 25.23.11 true, 25.23.10 false, 25.22.99 false, 24.30.0 true. Fewer
     * than three parts gives false, as does a non-numeric part, which is logged first.
     */
    fun isGripNewFirmware(): Boolean {
        val version: List<String>? =
            mainDevice?.getFirmwareVer()?.split(".")
        if (version != null && version.size >= 3) {
            try {
                val primary = Integer.parseInt(version[0])
                val secondary = Integer.parseInt(version[1])
                val default = Integer.parseInt(version[2])
                return if (primary > 25) {
                    true
                } else if (secondary >= 23) {
                    secondary!=23 || default >= 11
                } else {
                    false
                }
            } catch (e: Exception) {
                Logger.d(TAG, "error firmware: " + e.message)
            }
        }
        return false
    }

    /**
     * Refreshes the cards from the device's current light show, and only when the light-show
     * fragment exists. Xtreme5 dims the colour card for NEON. Grip dims the show and colour cards
     * and shows the light-off overlay while the show is OFF, and passes any other show to an open
     * colour picker.
     */
    private fun updateLightShow() {
        if (mainDevice == null) {
            return
        }
        mGripLightShowCardFragment?.apply {
            selectedLightShow(mainDevice!!.getLightShowId())
            if (DeviceUtils.isXtreme5Pid(mainDevice!!.getDevicePid())) {
                if (mainDevice!!.getLightShowId() == LightShowNew.NEON) {
                    mGripColorLayout?.alpha = 0.5f
                } else {
                    mGripColorLayout?.alpha = 1.0f
                }
            }
            if (DeviceUtils.isGripPid(mainDevice!!.getDevicePid())) {
                if (mainDevice!!.getLightShowId() != LightShowNew.OFF) {
                    mColorPickerFragment?.lightShowChanged(mainDevice!!.getLightShowId())
                    setLightOffVisibility(View.GONE)
                    gripLightShowCard?.alpha = 1.0f
                    mGripColorLayout?.alpha = 1.0f
                } else {
                    setLightOffVisibility(View.VISIBLE)
                    gripLightShowCard?.alpha = 0.5f
                    mGripColorLayout?.alpha = 0.5f
                }
                val dev = mainDevice!!
                // Reads the brightness and switch state 200 ms later from the captured device
                // reference, so a later change of mainDevice does not affect this update.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    mGripBrightnessCard?.setBrightnessValue(dev.getLightBrightness())
                    mGripBrightnessCard?.setGripBrightnessSwitchChecked(dev.getLightBrightnessStatus())
                }
            }
        }
    }

    /**
     * Handles the LIGHT_STATUS event for every product except Grip. The light on/off state sets
     * the card opacity, the colour card is also dimmed for NEON, and Go5 leaves its light-off
     * overlay untouched.
     */
    private fun updateLightState() {
        if (mainDevice == null) {
            return
        }
        mGripLightShowCardFragment?.apply {
            if (!DeviceUtils.isGripPid(mainDevice?.getDevicePid())) {
                lightStateChanged()
                mGripBrightnessCard?.updateBrightnessCardStatus(mainDevice!!.getLightState())
                if (mainDevice!!.getLightState()) {
                    mGripBrightnessCard?.alpha = 1.0f
                    gripLightShowCard?.alpha = 1.0f
                    if (mainDevice!!.getLightShowId() == LightShowNew.NEON) {
                        mGripColorLayout?.alpha = 0.5f
                    } else {
                        mGripColorLayout?.alpha = 1.0f
                    }
                    if (!DeviceUtils.isGo5Pid(mainDevice?.getDevicePid())) {
                        setLightOffVisibility(View.GONE)
                    }
                } else {
                    mGripColorLayout?.alpha = 0.5f
                    mGripBrightnessCard?.alpha = 0.5f
                    if (!DeviceUtils.isGo5Pid(mainDevice?.getDevicePid())) {
                        setLightOffVisibility(View.VISIBLE)
                    }
                }
                // Brightness is read again 200 ms later, and 0 is shown if the device is gone by
                // then.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    mGripBrightnessCard?.setBrightnessValue(mainDevice?.getLightBrightness() ?: 0)
                }
            }
        }
    }

    /**
     * Only forwards the chosen show to the view model; the cards are not changed here.
     */
    fun changeLightShow(lightShowNew: LightShowNew) {
        viewModel?.changeLightShow(lightShowNew)
    }

    fun changeLightShowState(status: Boolean) {
        viewModel?.changeLightShowState(status)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initColorModeWheel() {
        mGripColorLayout = findViewById(R.id.color_edit_layout)
        gripColorEditButton = findViewById(R.id.color_edit_iv)
        gripColorEditButton?.setOnClickListener(this)
        colorEditContent = findViewById(R.id.color_edit_content)
        colorButtonGroup = findViewById(R.id.colorButtonGroup)
        colorButtonGroup?.setOnClickListener(this)
        updateLightColor()
        mGripColorLayout?.visibility = View.VISIBLE
        // A null device or null show id is passed to the picker as FREEZE.
        mColorPickerFragment?.lightShowChanged(
            if (mainDevice == null || mainDevice?.getLightShowId() == null
            ) LightShowNew.FREEZE else mainDevice?.getLightShowId()
        )
        if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF) {
            mGripColorLayout?.alpha = 0.5f
        } else {
            mGripColorLayout?.alpha = 1.0f
        }
    }

    /**
     * Routes the card's colour-mode buttons, color_mode_1 to color_mode_4, to this activity's
     * onClick and preselects the device's current mode.
     */
    private fun initLightColorModes() {
        mGripColorModeCard?.visibility = View.VISIBLE
        mGripColorModeCard?.setClickListener(this)
        mainDevice?.let {
            mGripColorModeCard?.setMid(it.getDeviceMid())
            mGripColorModeCard?.setSelectedColorMode(it.getLightShowColorMode())
        }
    }

    /**
     * The colour effect chooses the layout. A value of 0 means a single custom colour, tinted from
     * the device's customColor with '#' put in front, which parseColor must accept. Any other
     * value, or a missing item, shows the colourful loop and hides the edit button.
     */
    private fun updateLightColor() {
        if (mainDevice == null) {
            return
        }
        gripColorEditButton?.background?.setTint(
            Color.parseColor("#E5EAEF")
        )

        // Single colour is shown only when the light item exists and its colour effect is 0
        val item: LightPackageItem? = mainDevice!!.getLightPackageItem()
        val colorEffect: Byte? = item?.colorEffect
        if (colorEffect != null && colorEffect == 0.toByte()) {
            colorButtonGroup?.setBackgroundResource(R.drawable.ambient_background_color_shape)
            gripColorEditButton?.background?.setTint(
                Color.parseColor("#" + mainDevice!!.getLightPackageItem()?.customColor)
            )
            colorEditContent?.text = getString(R.string.single_color)
            gripColorEditButton?.visibility = View.VISIBLE
        } else {
            colorButtonGroup?.setBackgroundResource(R.drawable.colorful_loop)
            gripColorEditButton?.background?.setTint(
                Color.parseColor("#E5EAEF")
            )
            gripColorEditButton?.visibility = View.GONE
            colorEditContent?.text = getString(R.string.colorful_loop)
        }
    }

    /**
     * A fragment found under the tag, as after a configuration change, is removed and replaced by
     * a new GripLightShowFragment. Both branches end with a new fragment in grip_light_container
     * that carries the device connect address under KEY_DEVICE_HOLDER.
     */
    private fun initGripLightShowFragment() {
        gripLightShowCard = findViewById(R.id.grip_light_container)
        gripLightShowCard?.visibility = View.VISIBLE
        val fm: FragmentManager = supportFragmentManager
        mGripLightShowCardFragment = fm.findFragmentByTag("LightShowPulse5Fragment") as GripLightShowFragment?
        val bundle: Bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.getConnectAddress())
        if (mGripLightShowCardFragment != null) {
            if (!mGripLightShowCardFragment!!.isStateSaved) {
                mGripLightShowCardFragment!!.arguments = bundle
            }
            fm.beginTransaction().remove(mGripLightShowCardFragment!!).commit()
            mGripLightShowCardFragment = GripLightShowFragment()
            // Arguments are set only while the fragment state is not saved, because setArguments
            // throws on a fragment whose state has been saved.
            if (!mGripLightShowCardFragment!!.isStateSaved) {
                mGripLightShowCardFragment!!.arguments = bundle
            }
            // commitAllowingStateLoss lets the add go ahead even after onSaveInstanceState, at the
            // cost that the transaction may not be restored.
            fm.beginTransaction()
                .add(R.id.grip_light_container, mGripLightShowCardFragment!!, "LightShowPulse5Fragment")
                .commitAllowingStateLoss()
        } else {
            mGripLightShowCardFragment = GripLightShowFragment()
            if (!mGripLightShowCardFragment!!.isStateSaved) {
                mGripLightShowCardFragment!!.arguments = bundle
            }
            fm.beginTransaction()
                .add(R.id.grip_light_container, mGripLightShowCardFragment!!, "LightShowPulse5Fragment")
                .commitAllowingStateLoss()
        }
    }

    /**
     * The single handler for view-model events, compared by equality against constants and plain
     * strings; unknown values are ignored. The finish event dismisses open dialogs first. The
     * product-list event also clears radio data and removes the device for radio products, then
     * disconnects.
     */
    override fun onChanged(obj: Any?) {
        if (StereoGroupDashboardViewModel.PAGE_FINISH_SELF == obj) {
            if ((mChannelAssignmentDialog != null) && mChannelAssignmentDialog!!.isVisible) {
                mChannelAssignmentDialog!!.dismiss()
            }
            if (mRenameStereoGroupDialog != null && mRenameStereoGroupDialog!!.isVisible) {
                mRenameStereoGroupDialog!!.dismiss()
            }
            finish()
        } else if (StereoGroupDashboardViewModel.PAGE_GOTO_PRODUCT_LIST == obj) {
            if (mainDevice != null && DeviceUtils.isSupportedFeature(
                    mainDevice!!.getDevicePid(),
                    "RADIO_SUPPORT"
                )
            ) {
                Logger.d(TAG, "PAGE_FINISH_SELF removeDevice for RadioDevice")
                mainDevice!!.setRadioInfo(null)
                RadioUtils.resetStationDetails()
                DeviceMgr.removeDevice(mainDevice!!)
            }
            if (viewModel != null) viewModel!!.disconnect()
            MainTabActivity.backToMainTabActivity(getApplicationContext())
            finish()
        } else if ("AIR_TOUCH_STEREO_CREATED" == obj) {
            checkStereoType()
            checkAndUpdateSaveInGroup()
        }
        else if ("LIGHT_STATUS" == obj) {
            Logger.d("PROTOCOL_4", "light state received...")
            updateLightState()
        } else if (StereoGroupDashboardViewModel.PAGE_LLS_CONNECT_OFF == obj) {

            // The unlink is delayed by 3 s after a user ungroup and by 1 s otherwise.
            // handleUnlinkStereo removes any copies still queued, so several such events lead to a
            // single transition.
            if (mainDevice?.isLLStereoGroupConnected() != LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_OFF")
                if (mIsUngroupClicked) {
                    messageHandler?.sendEmptyMessageDelayed(MSG_LL_STEREO_GROUP_DISCONNECT, 3000)
                } else {
                    messageHandler?.sendEmptyMessageDelayed(MSG_LL_STEREO_GROUP_DISCONNECT, 1000)
                }
            }
        }
        else if ("PAGE_STATUS_BATTERY" == obj) {
            Logger.d(
                TAG,
                "PAGE_STATUS_BATTERY= " + mainDevice?.getBatteryInfo()?.isMasterCharging()
            )
            vimicroBannerFragment?.updateBatteryStatus()
        }
        else if ("LIGHT_COLOR_MODE_STATUS" == obj) {
            Logger.d(TAG, "PAGE_LIGHT_COLOR_MODE_STATUS= " + mainDevice?.getLightShowColorMode())
            updateLightColorMode()
        }
        else if ("LIGHT_COLOR_MODE" == obj) {
            updateLightColor()
        }
        else if ("LIGHT_SHOW_STATUS" == obj) {
            Logger.d(TAG, "PAGE_LIGHT_SHOW_STATUS= " + mainDevice?.getLightShowId())
            updateLightShow()
        }
    }

    /**
     * Colours the banner background, then binds the BannerVimicroFragment declared in the layout
     * to the main device; if that fragment is absent, the ?. calls do nothing.
     */
    private fun initBanner() {
        mainDevice?.apply {
            setColor(getDevicePid(), getDeviceMid())
            vimicroBannerFragment =
                supportFragmentManager.findFragmentById(R.id.banner) as BannerVimicroFragment?
            vimicroBannerFragment?.initDevice(mainDevice!!)
            vimicroBannerFragment?.setListener(this@StereoGroupDashboardActivity)
            vimicroBannerFragment?.initModel()
            vimicroBannerFragment?.initDeviceStatus(View.GONE)
        }
    }

    /**
     * Returns early, without setting any colours, when the product item has no start or end colour
     * for this mid. Vimicro or Actions products then get setColorForVimicro after the plain
     * setColor.
     */
    private fun setColor(pid: String, mid: String) {
        bannerBGView?.visibility = View.VISIBLE
        val item = DeviceUtils.getProductItem(pid)
        val startColor = item?.getStartColor(mid)
        val endColor = item?.getEndColor(mid)
        if (TextUtils.isEmpty(startColor) || TextUtils.isEmpty(endColor)) {
            return
        }
        bannerBGView?.setColor(startColor!!, endColor!!)
        if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            bannerBGView?.setColorForVimicro(startColor!!, endColor!!)
        } else {
            bannerBGView?.setColor(startColor!!, endColor!!)
        }
    }

    /**
     * Uses the activity's own ViewModelStore, so the same view model survives configuration
     * changes.
     */
    override fun createViewModel(): StereoGroupDashboardViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())[StereoGroupDashboardViewModel::class.java]
    }

    /**
     * Dropping every queued message keeps delayed unlink or destroy actions, and the
     * keyboard-hiding runnable, from running after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRadioViewModel?.onPause()
        messageHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Each return to the screen checks the link again. With no device, a lost connection or no
     * A2DP, it asks the view model to disconnect and finishes. If the LL stereo group is no longer
     * connected, it unlinks at once rather than after a delay.
     */
    override fun onResume() {
        super.onResume()
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        if (mainDevice == null || !mainDevice!!.isConnected || !mainDevice!!.isA2dpConnected) {
            Logger.d(TAG, "mainDevice is null, so finish!")
            viewModel?.disconnectPrimaryDevice(mainDevice)
            finish()
        } else {
            if (mainDevice!!.isLLStereoGroupConnected() != LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_OFF")
                handleUnlinkStereo()
            }
            vimicroBannerFragment?.updateBatteryStatus()
            if (DeviceUtils.isSupportedFeature(mainDevice!!.getDevicePid(), "LIGHT_SHOW")) {
                updateLightShow()
            }
            mRadioViewModel?.updateMainDevice(mainDevice!!)
            mRadioViewModel?.onResume()
        }
    }

    /**
     * Picks the connected device whose BLE address or MAC equals the KEY_DEVICE_HOLDER extra,
     * ignoring case. If several match, the last one wins; with no match, mainDevice keeps its
     * previous value. Any exception, including one from setStereoGroupDevices, is swallowed.
     */
    override fun assignMainDevice() {
        val mMacAddress: String? =
            intent.getStringExtra("KEY_DEVICE_HOLDER")
        try {
            if (!TextUtils.isEmpty(mMacAddress)) {
                viewModel?.getBtConnectedDeviceList()?.forEach { device ->
                    if (mMacAddress.equals(
                            device.getBleAddress(),
                            ignoreCase = true
                        ) || mMacAddress.equals(device.getDeviceMAC(), ignoreCase = true)
                    ) {
                        mainDevice = device
                        Logger.d(
                            TAG,
                            "mainDevice Name = ${mainDevice!!.getDeviceName()} \uff0c Mac = ${mainDevice!!.getDeviceMAC()} . " +
                                    " SecMac Address = ${mainDevice!!.secMacAddress}" +
                                    " , SecMid = ${mainDevice!!.secDevMid}"
                        )
                    }
                }
            }
            // Get Secondary device details
            setStereoGroupDevices()
        } catch (e: Exception) {
        }
    }

    /**
     * Searches all known devices, not only connected ones, for the secondary; if several match,
     * the last one wins.
     */
    private fun setStereoGroupDevices() {
        val mSecondaryMacAddress = mainDevice?.secMacAddress
        viewModel?.getAllDeviceList()?.forEach { device ->
            if (device.getConnectAddress() == mSecondaryMacAddress) {
                secondaryDevice = device
            }
        }
        Logger.d(
            TAG, "MainDevice Channel :  " + (mainDevice?.getChannel()
                ?: null) + " and Secondary Channel : " + (secondaryDevice?.getChannel()
                ?: null)
        )
    }

    /**
     * isStereoQuit adds the QUIT_STEREO message type to the dialog arguments, and the language is
     * applied again just before the dialog is shown.
     */
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (mPBStereoPopUpFragment == null) {
            mPBStereoPopUpFragment = PBStereoPopUpFragment()
            if (isStereoQuit) {
                val bundle = Bundle()
                bundle.putString("stereo_msg_type", "QUIT_STEREO")
                mPBStereoPopUpFragment?.setArguments(bundle)
            }
            UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
            mPBStereoPopUpFragment?.show(
                supportFragmentManager,
                "pbStereoPopUpDialog"
            )
        }
    }

    /**
     * Dispatches by view id. The option taps assume mainDevice is set, because they dereference it
     * with !!.
     */
    override fun onClick(v: View) {
        Logger.d(TAG, " " + v.id + " clicked")
        when (v.id) {
            R.id.back, R.id.backButton -> {
                Logger.d("RobinDebug", "Back clicked")
                MainTabActivity.backToMainTabActivity(getApplicationContext())
                finish()
            }
            R.id.channel_assignment_txt -> {
                val bundle = Bundle()
                bundle.putString(
                    "secondary_mac_address",
                    mainDevice!!.secMacAddress
                )
                bundle.putString(
                    "primary_mac_address",
                    mainDevice!!.getDeviceMAC()
                )
                mChannelAssignmentDialog?.setArguments(bundle)
                // The arguments are refreshed on the same dialog instance before these guards, and
                // the dialog is shown only when it is neither visible nor added.
                if (mChannelAssignmentDialog != null && mChannelAssignmentDialog!!.isVisible()) return
                if (mChannelAssignmentDialog != null && mChannelAssignmentDialog!!.isAdded()) return
                mChannelAssignmentDialog?.show(
                    supportFragmentManager,
                    TAG
                )
            }
            R.id.rename_txt -> {
                val bundle = Bundle()
                bundle.putString("primary_mac_address", mainDevice!!.getDeviceMAC())
                mRenameStereoGroupDialog?.setArguments(bundle)
                if (mRenameStereoGroupDialog!!.isAdded()) return
                mRenameStereoGroupDialog?.show(supportFragmentManager, TAG)
            }
            R.id.speaker_in_the_group_txt -> {
                val intent = Intent(this, StereoSpeakersInGroupActivity::class.java)
                intent.putExtra(
                    "KEY_DEVICE_HOLDER",
                    mainDevice!!.getConnectAddress()
                )
                intent.putExtra("primary_mac_address", mainDevice!!.getDeviceMAC())
                intent.putExtra("secondary_mac_address", mainDevice!!.secMacAddress)
                // Opens the speakers screen for a result. The result itself is not read; only the
                // group's connection state is checked afterwards, in SpeakerInfoForResult.
                SpeakerInfoForResult.launch(intent)
            }
            R.id.ungroup_stereo -> {
                Logger.d(TAG, "tv_stereo_ungroup clicked")
                viewModel?.logStereoEvents("quit_group")
                mIsUngroupClicked = true
                displayResumeDialog(true)
                if (mainDevice != null) {
                    Logger.d(TAG, "destroyStereoGroup")
                    // A delay of 0 still defers destroyPrimaryStereo to a later main-looper pass,
                    // after the quit dialog has been asked to show. The 20 s message forces
                    // handleUnlinkStereo if no LL-stereo-off event arrives, and it is removed when
                    // one does.
                    messageHandler?.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_PRIMARY, 0)
                    // Fallback UI update in case quitting the group fails
                    messageHandler?.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 20000)
                    viewModel?.logStereoEvents("quit_group_succeeded")
                }
            }
            R.id.save_in_the_group_txt -> {
                Logger.d(TAG, "save_in_the_group_txt clicked")
                /**
                 * Show Dialog to switch to conventional speaker group automatically by calling LLS CONNECTION Command
                 */
                showAirTouchToLLSPopup()
            }
            R.id.color_edit_iv -> {
                // The picker opens only while the light is on and the show is not NEON.
                if (mainDevice == null || !mainDevice!!.getLightState()) return else if (mainDevice!!.getLightShowId() == LightShowNew.NEON) return
                showColorPickerFragment()
            }
            R.id.colorButtonGroup -> {
                if (mainDevice == null || !mainDevice!!.getLightState()) return else if (mainDevice!!.getLightShowId() == LightShowNew.NEON) return
                showColorPickerFragment()
            }
            R.id.color_mode_1 -> {
                // All four colour-mode buttons share this rule: taps are ignored while the show is
                // OFF or NEON, and otherwise the mode number 1 to 4 is sent.
                if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF ||
                    mainDevice?.getLightShowId() ?: null == LightShowNew.NEON
                ) {
                    return
                } else {
                    if (viewModel != null) viewModel?.changeLightColorMode(1)
                }
            }
            R.id.color_mode_2 -> {
                if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF ||
                    mainDevice?.getLightShowId() ?: null == LightShowNew.NEON
                ) {
                    return
                } else {
                    if (viewModel != null) viewModel?.changeLightColorMode(2)
                }
            }
            R.id.color_mode_3 -> {
                if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF ||
                    mainDevice?.getLightShowId() ?: null == LightShowNew.NEON
                ) {
                    return
                } else {
                    if (viewModel != null) viewModel?.changeLightColorMode(3)
                }
            }
            R.id.color_mode_4 -> {
                if (mainDevice?.getLightShowId() ?: null == LightShowNew.OFF ||
                    mainDevice?.getLightShowId() ?: null == LightShowNew.NEON
                ) {
                    return
                } else {
                    if (viewModel != null) viewModel?.changeLightColorMode(4)
                }
            }
            R.id.iv_switch -> {
                // Toggles brightness: the switch flips on screen at once, and the current
                // brightness value is sent together with the inverted status.
                mainDevice?.let {
                    mGripBrightnessCard?.setGripBrightnessSwitchChecked(!it.getLightBrightnessStatus())
                    viewModel?.changeLightBrightness(it.getLightBrightness(), !it.getLightBrightnessStatus())
                }
            }
        }
    }

    /**
     * Runs from MSG_STEREO_DESTROY_PRIMARY and does nothing when there is no device.
     */
    fun destroyPrimaryStereo() {
        mainDevice?.let {
            Logger.d(TAG, "destroyPrimaryStereo called ")
            viewModel?.destroyStereoGroup(it)
        }

    }

    /**
     * Ends stereo mode on the device object and leaves for NewDashboardActivity. Removing both
     * pending unlink messages first means the delayed triggers and the 20 s fallback lead to this
     * one call. mainDevice must be non-null for the final intent.
     */
    fun handleUnlinkStereo() {
        Logger.d(TAG, "handleUnlinkStereo called ")
        messageHandler?.removeMessages(MSG_STEREO_UNLINK_UI_UPDATE)
        messageHandler?.removeMessages(MSG_LL_STEREO_GROUP_DISCONNECT)
        // Update Primary Device State & Remove Secondary Device Object
        if (mainDevice != null) {
            // After a user ungroup, the group id and LL stereo state are reset as well; a dropped
            // link only clears the role, the group flags and the secondary address.
            if (mIsUngroupClicked) {
                mainDevice?.setRole(DeviceRole.NORMAL)
                mainDevice?.setStereoGroup(false)
                mainDevice?.setGroupIdExists(false)
                mainDevice?.setSecMacAddress(null)
                mainDevice?.setStereoGroupId("00")
                mainDevice?.setLLStereoGroupConnected(LLStereoConnectedType.NO_LL_STEREO_CONNECTED)
            } else {
                mainDevice?.setRole(DeviceRole.NORMAL)
                mainDevice?.setStereoGroup(false)
                mainDevice?.setGroupIdExists(false)
                mainDevice?.setSecMacAddress(null)
            }
        }

        // clearDevice reads the group id as it stands at this point, which after an ungroup is the
        // value just set above.
        clearDevice(mainDevice, this)
        ConnectDeviceType.showStereoEffectDialog = false
        val intent =
            Intent(getApplicationContext(), NewDashboardActivity::class.java)
        // stereo_ungrouped tells the next screen whether the user chose to ungroup.
        intent.putExtra("stereo_ungrouped", mIsUngroupClicked)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice!!.getConnectAddress())
        startActivity(intent)
        finish()
    }

    private var messageHandler: MessageHandler? = null

    /**
     * Receives results from Activity
     */
    private val SpeakerInfoForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // No LLS stereo speakers are left in the group, so update the state of the group
            if (mainDevice?.isLLStereoGroupConnected() != LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_OFF")
                handleUnlinkStereo()
            }
        }

    /**
     * Runs on the main looper and holds the activity weakly, so queued delayed messages do not
     * keep a destroyed activity alive and are dropped once it has been collected. Unknown message
     * codes are ignored.
     */
    private class MessageHandler(context: StereoGroupDashboardActivity) :
        Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<StereoGroupDashboardActivity> = WeakReference(context)
        override fun handleMessage(msg: Message) {
            if (weakReference != null) {
                Logger.d(TAG, "Received message : " + msg.what)
                when (msg.what) {
                    MSG_LL_STEREO_GROUP_DISCONNECT -> {
                        weakReference.get()?.handleUnlinkStereo()
                    }
                    MSG_STEREO_UNLINK_UI_UPDATE -> {
                        weakReference.get()?.handleUnlinkStereo()
                    }
                    MSG_STEREO_DESTROY_PRIMARY -> {
                        weakReference.get()?.destroyPrimaryStereo()
                    }
                }
            }
        }
    }

    /**
     * Called by the rename dialog. The banner shows the new name at once, the rename is sent for
     * the main device, and the keyboard is hidden 100 ms later through the handler.
     */
    override fun onClose(stereoName: String) {
        Logger.d(TAG, "onClose : $stereoName")
        vimicroBannerFragment?.setDeviceName(stereoName)
        viewModel?.renameStereoGroup(mainDevice!!, stereoName)
        messageHandler?.postDelayed(
            { AppUtils.hideKeyboard(this@StereoGroupDashboardActivity) }, 100
        )
    }


    override fun onBackClick() {
        Logger.d("RobinDebug", "Back clicked")
        handleBackFlow()
    }

    /**
     * Handle call to save call to background to switch to conventional speaker group
     */
    override fun onStayClicked() {
        // Sends the switch request and hides the save option. It then dismisses the popup and
        // clears the field so that showAirTouchToLLSPopup builds a new one next time; a popup that
        // is not visible is left in place.
        viewModel?.saveAirTouchToLLS()
        mSaveInGroupOption?.visibility = View.GONE
        if (airTouchToLLSFragment != null && airTouchToLLSFragment!!.isVisible) {
            airTouchToLLSFragment?.dismiss()
            airTouchToLLSFragment = null
        }
    }

    /**
     * Exit from AirTouch to LLS changes(without proceeding with the call to background to switch between conventional and airtouch speaker group
     */
    override fun onExitClicked() {
        // Closes the popup without sending anything, using the same dismissal rule as
        // onStayClicked.
        if (airTouchToLLSFragment != null && airTouchToLLSFragment!!.isVisible) {
            airTouchToLLSFragment?.dismiss()
            airTouchToLLSFragment = null
        }
    }

    companion object {
        const val left_channel: String = "left channel"
        const val right_channel: String = "right channel"
        val TAG = StereoGroupDashboardActivity::class.simpleName
        private const val HELP_LONG_TIMEOUT = 30000
        private const val MSG_HELP_SHORT_DELAY = 2032
        /**
         * Posted by onChanged with a delay of 1 s or 3 s; handled by calling handleUnlinkStereo.
         */
        private const val MSG_LL_STEREO_GROUP_DISCONNECT = 2040
        private const val MSG_PRIMARY_SET_LEFT_CHANNEL = 2033
        private const val MSG_SECONDARY_DEVICE_BLE_CONNECT = 2027
        private const val MSG_START_LEFT_SPEAKER_ANIM = 2030
        private const val MSG_START_RIGHT_SPEAKER_ANIM = 2029
        private const val MSG_START_STEREO_CREATE_ANIM = 2028
        private const val MSG_START_STEREO_SEARCHING_ANIM = 2024
        /**
         * Posted with delay 0 from the ungroup click; handled by destroyPrimaryStereo.
         */
        private const val MSG_STEREO_DESTROY_PRIMARY = 2036
        private const val MSG_STEREO_DESTROY_SECONDARY = 2037
        private const val MSG_STEREO_DISMISS_FAILURE = 2038
        private const val MSG_STEREO_FAILURE = 2039
        private const val MSG_STEREO_UNLINK_PRIMARY = 2031
        private const val MSG_STEREO_UNLINK_SECONDARY = 2035
        /**
         * The 20 s fallback posted from the ungroup click; handleUnlinkStereo removes it.
         */
        private const val MSG_STEREO_UNLINK_UI_UPDATE = 2026
        private const val MSG_SWITCH_CHANNEL_ENABLE = 2025
        private const val MSG_TURN_ON_AC = 2034
        private const val MSG_UPDATE_PB_STATUS = 2023
        /**
         * Removes the group name stored under the device's stereo group id in the
         * stereo_name_hashmap store, which onCreate writes; a null device or null id does nothing.
         */
        fun clearDevice(mainDevice: HmDevice?, context: Context) {
            if (mainDevice != null) {
                mainDevice.getStereoGroupId()?.let {
                    StereoUtils.removeGroupNameFromSP(
                        context,
                        "stereo_name_hashmap",
                        it
                    )
                }
            }
        }
    }
}
