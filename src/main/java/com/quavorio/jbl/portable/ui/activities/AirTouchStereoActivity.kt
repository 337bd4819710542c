/*
 * Runs the screen that joins the current speaker with one partner speaker into a stereo group,
 * resumes an existing group, or quits one. The view model supplies the device lists and the
 * party-status LiveData, and it sends page events to onChanged. A main-looper MessageHandler runs
 * every delayed step: the BLE connect, the primary and partner create commands, the animations,
 * the help hint and the failure timeouts. Creating goes through updateNearByUI,
 * createLlStereoGroup, onSecondaryBLEConnected and handleStereoSuccess, and quitting goes from the
 * quit link through destroyPrimaryStereo to handleUnlinkStereo. The shared flags
 * isStereoGroupCreating and isStereoGroupQuitting stop LiveData-driven rebuilds while either
 * operation runs.
 */
package com.quavorio.jbl.portable.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity
import com.quavorio.jbl.portable.ui.activities.stereo.StereoUtils
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontEditText
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.fragments.PBStereoHelpFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoMoreSpeakersFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.DisplayHelper
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * A single onClick serves every clickable view that initView binds, and the base class supplies
 * mainDevice, viewModel and the LiveData hook onChanged.
 */
class AirTouchStereoActivity : BaseActivity<AirTouchStereoActivityViewModel>(), View.OnClickListener {

    /**
     * View references are looked up once in initView and stay null if the layout lacks the id, so
     * every use goes through a safe call.
     */
    private var iv_stereo_back: ImageView? = null
    private var tv_create_Stereo: CustomFontTextView? = null
    private var tv_select_stereo_desc: CustomFontTextView? = null
    private var btn_stereo_next: AppButton? = null
    private var btn_stereo_create: AppButton? = null
    private var layout_add_nearby: ConstraintLayout? = null
    private var tv_nearby_device_count: CustomFontTextView? = null
    private var stereo_on_layout: ConstraintLayout? = null
    private var find_other_spk_layout: ConstraintLayout? = null
    private var left_channel_layout: ConstraintLayout? = null
    private var imgLeftSpk: ImageView? = null
    private var nameLeftSpk: CustomFontTextView? = null
    private var iv_switch_channel: ImageView? = null
    private var iv_left_channel: ImageView? = null
    private var iv_right_channel: ImageView? = null
    private var stereo_create_anim: LottieAnimationView? = null
    private var right_channel_layout: ConstraintLayout? = null
    private var imgRightSpk: ImageView? = null
    private var nameRightSpk: CustomFontTextView? = null
    private var right_spk_anim: LottieAnimationView? = null
    private var left_spk_anim: LottieAnimationView? = null
    private var tv_stereo_ungroup: CustomFontTextView? = null
    private var tv_stereo_creating: CustomFontTextView? = null
    private var tv_find_another_speaker: CustomFontTextView? = null
    private var tv_update_to_continue: CustomFontTextView? = null
    private var tv_power_on_desc: CustomFontTextView? = null
    private var isPBOn = true
    /**
     * Holds the latest party status pushed by the view model's LiveData. Each new value triggers
     * updatePBUIStatus.
     */
    private var currentStatus: SpeakerPartyBoostStatus? = null
    /**
     * Each of these dialog fields is non-null while its dialog is up. The display methods do
     * nothing while it is set, and the dismiss helpers clear it so the dialog can open again.
     * productAnotherPartyDialog is the exception: it is created once in initView and guarded by
     * isVisible and isAdded instead.
     */
    private var pbStereoHelpFragment: PBStereoHelpFragment? = null
    private var pbStereoPopUpFragment: PBStereoPopUpFragment? = null
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    private var pbStereoMoreSpeakersFragment: PBStereoMoreSpeakersFragment? = null
    private var nameLeftX: Float = 0F
    private var nameRightX: Float = 0F
    private var imgX: Float = 0F
    private var isTranslating = false
    /**
     * Set when the user starts a create. It is cleared by handleStereoFailure or by any
     * nearby-list rebuild. While set, updatePBUIStatus leaves the screen alone and
     * onSecondaryBLEConnected sends the create commands.
     */
    private var isStereoGroupCreating = false
    /**
     * Set when the quit link is tapped. It is cleared by handleQuitFailure or by the quit branch
     * of checkAndUpdateStereoState. It gates quit-success handling in onChanged and blocks
     * updatePBUIStatus.
     */
    private var isStereoGroupQuitting = false
    /**
     * Guards the empty-list branch of both nearby builders. The search animation and the 30-second
     * help timer are then queued once per empty period, not on every LiveData update. It is reset
     * when a candidate appears.
     */
    private var isSearchingNearbyDevice: Boolean = false
    /**
     * The partner speaker. It is the first nearby candidate, a pick from the more-speakers dialog,
     * or the same-group device found on resume. It is not cleared when the nearby list later
     * becomes empty.
     */
    private var secondaryDevice: HmDevice? = null

    private var left_l: CustomFontTextView? = null

    private var right_r: CustomFontTextView? = null

    private var iv_stereo_ellipse: ImageView? = null

    /**
     * Side and name of the partner. They are captured when quit is tapped and returned to the
     * caller by handleUnlinkStereo. They default to the right side and an empty name.
     */
    private var secChannelName: String = right_channel
    private var secDevName: String = ""

    private var editStereoName: ImageView? = null
    private var stereoNameEdit: CustomFontEditText? = null
    private var stereoNameTxt: CustomFontTextView? = null
    private var placeSpeakerLayout: ConstraintLayout? = null
    private var stereoSelectLayout: ConstraintLayout? = null
    private var nameYourStereoLayout: ConstraintLayout? = null
    private var buttonNextToSelectStereo: TextViewWithImages? = null
    private var buttonNextToNameStereo: TextViewWithImages? = null
    private var buttonNextToCreateStereo: TextViewWithImages? = null
    private var isStereoNameChanged = false

    /**
     * Group name sent with the create commands and saved under the group id on success. onCreate
     * replaces this default with the name configured for the main speaker's pid.
     */
    private var stereoName: String = "Stereo"
    /**
     * Channel the main speaker takes; the partner is always given the opposite one. It starts as
     * left, and only the left_l and right_r buttons change it.
     */
    private var selectedChannel = AudioChannel.STEREO_LEFT

    /**
     * True when the main speaker's pid passes the left-side pid check. It decides which half of
     * the layout shows the main speaker and which opposite-side pid counts as a partner. It also
     * sets which side the partner is reported on after a quit.
     */
    private var isMainDeviceLeft = true

    /**
     * Created with the activity and bound to the main looper. onDestroy drops everything still
     * queued on it.
     */
    private var messageHandler: MessageHandler = MessageHandler(this)

    companion object {
        const val TAG = "AirTouchStereoActivity"
        // Side names returned in the secChannelName result extra.
        const val left_channel = "left channel"
        const val right_channel = "right channel"
        // Message codes that MessageHandler turns into activity calls.
        private const val MSG_UPDATE_PB_STATUS = 2023
        private const val MSG_START_STEREO_SEARCHING_ANIM = 2024
        private const val MSG_SWITCH_CHANNEL_ENABLE = 2025
        private const val MSG_STEREO_UNLINK_UI_UPDATE = 2026
        private const val MSG_SECONDARY_DEVICE_BLE_CONNECT = 2027
        private const val MSG_START_STEREO_CREATE_ANIM = 2028
        private const val MSG_START_RIGHT_SPEAKER_ANIM = 2029
        private const val MSG_START_LEFT_SPEAKER_ANIM = 2030
        private const val MSG_STEREO_UNLINK_PRIMARY = 2031
        private const val MSG_HELP_SHORT_DELAY = 2032
        private const val MSG_PRIMARY_SET_LEFT_CHANNEL = 2033
        private const val MSG_TURN_ON_AC = 2034
        private const val MSG_STEREO_UNLINK_SECONDARY = 2035
        private const val MSG_STEREO_DESTROY_PRIMARY = 2036
        private const val MSG_STEREO_DESTROY_SECONDARY = 2037
        private const val MSG_STEREO_DISMISS_FAILURE = 2038
        private const val MSG_STEREO_FAILURE = 2039
        private const val MSG_DISCONNECT_SECONDARY = 2040
        private const val MSG_LL_STEREO_GROUP_SUCCESS = 2041
        private const val MSG_LL_STEREO_GROUP_RESUME_SUCCESS = 2042
        private const val MSG_STEREO_UNGROUP_DISMISS_FAILURE = 2043
        private const val MSG_STEREO_UNGROUP_FAILURE = 2044
        private const val MSG_STEREO_RESUME_FAILURE = 2045
        private const val MSG_LLS_CREATE_PRIM_COMMAND = 2046
        private const val MSG_LLS_CREATE_SEC_COMMAND = 2047
        // Delay in milliseconds, 30 seconds, before the help link appears during an empty search.
        private const val HELP_LONG_TIMEOUT = 30000

        @JvmStatic
        fun startStereoPartyBoostActivity(context: Context, intent: Intent, device: HmDevice) {
            // Passes the main speaker as its connect address, which assignMainDevice later
            // compares with BLE addresses and MACs. FLAG_ACTIVITY_NEW_TASK lets callers start the
            // screen from a context that is not an activity.
            intent.putExtra("KEY_DEVICE_HOLDER", device.connectAddress)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Gets the view model from this activity's store through the shared factory, so the same
     * instance survives configuration changes.
     */
    override fun createViewModel(): AirTouchStereoActivityViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        ).get(AirTouchStereoActivityViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the saved language before any string resource is read.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        // No flow can run without a main speaker, so the screen closes before any view is built.
        if (mainDevice == null) {
            finish()
            return
        }
        val decorView = window.decorView
        // The layout draws behind a transparent status bar. initStereoBackButton later pushes the
        // back button down so it stays clear of the bar.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        setContentView(R.layout.activity_stereo_partyboost)

        val mRootLayout: View = findViewById(R.id.stereo_root_layout)
        // Keeps the root's bottom margin equal to the system-bar bottom inset, and the listener
        // reports the insets as consumed.
        ViewCompat.setOnApplyWindowInsetsListener(mRootLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lpBackButton = v.layoutParams as ViewGroup.MarginLayoutParams
            lpBackButton.bottomMargin = systemBars.bottom
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }
        Logger.d(TAG, "mainDevice?.devicePid : ${mainDevice?.devicePid} ")
        // This must be known before initView and the side-based layout code below run.
        isMainDeviceLeft = DeviceUtils.isGo4DuoLeftPid(mainDevice?.devicePid)
        initView()
        // Every party-status update tries to refresh the nearby list. updatePBUIStatus refuses
        // while a create or quit is running or while the ungroup link is shown.
        viewModel?.getSpeakerPBStatus()?.observe(this) {
            Logger.d(TAG, "getSpeakerPBStatus observer called ")
            currentStatus = it
            updatePBUIStatus()
        }

        // Joins two strings with two spaces; only the second part becomes the clickable quit link.
        val strQuitStereo =
            getString(R.string.quit_stereo_group) + "  " + getString(R.string.quit_group)
        val spannableString = SpannableString(strQuitStereo)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.d(TAG, "ungroup clicked")
                viewModel?.logStereoEvents("quit_group")
                // Quitting is marked first, so LiveData updates stop rebuilding the screen. The
                // quit form of the pop-up is then shown.
                isStereoGroupQuitting = true
                displayResumeDialog(true)
                if (mainDevice != null) {
                    // The partner plays the other side; handleUnlinkStereo returns its side and name.
                    secChannelName = if (isMainDeviceLeft) right_channel else left_channel
                    secDevName = secondaryDevice?.deviceName ?: ""
                    Logger.d(TAG, "destroyStereoGroup")
                    // The group is destroyed on the main speaker at once.
                    // MSG_STEREO_UNGROUP_FAILURE is queued for 21 seconds later, and it runs
                    // handleQuitFailure.
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_PRIMARY, 0)
                    messageHandler.removeCallbacksAndMessages(MSG_STEREO_UNGROUP_FAILURE)
                    messageHandler.sendEmptyMessageDelayed(
                        MSG_STEREO_UNGROUP_FAILURE,
                        21000L
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the link bold and white with no underline, instead of the default link
                // style.
                ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                ds.color = getColor(R.color.white)
                ds.isUnderlineText = false
            }
        }
        // The span starts after the first string and the two spaces and ends after the second
        // string. For example, lengths 10 and 5 give the range 12 to 17.
        spannableString.setSpan(
            clickableSpan,
            getString(R.string.quit_stereo_group).length + "  ".length,
            getString(R.string.quit_stereo_group).length + "  ".length + getString(R.string.quit_group).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_stereo_ungroup?.text = spannableString
        // LinkMovementMethod is what sends taps on the TextView to the span's onClick.
        tv_stereo_ungroup?.movementMethod = LinkMovementMethod.getInstance()

        // Before any group state is checked, the main speaker is drawn on its own side and the
        // group name configured for its pid is loaded.
        mainDevice?.let { mDevice ->
            if (isMainDeviceLeft) {
                nameLeftSpk?.visibility = View.VISIBLE
                nameLeftSpk?.text = mDevice.deviceName
                imgLeftSpk?.let { setProductImageResource(mDevice, it) }

            } else {
                nameRightSpk?.visibility = View.VISIBLE
                nameRightSpk?.text = mDevice.deviceName
                imgRightSpk?.let { setProductImageResource(mDevice, it) }
            }

            stereoName = DeviceUtils.getStereoDeviceNameConfig(mDevice.devicePid)
            Logger.d(TAG, "stereoName : $stereoName")
        }

        // Picks the resume, quit or create layout, which may overwrite what was drawn above.
        checkAndUpdateStereoState()
    }

    override fun onResume() {
        super.onResume()
        // Checks the main speaker again and reapplies the language each time the screen comes back
        // to the front.
        if (mainDevice == null) {
            finish()
            return
        }
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
    }

    /**
     * Rebuilds the nearby list after a party-status change. It returns without touching the screen
     * while a create or quit is running or while the ungroup link is visible, so those layouts are
     * not replaced.
     */
    private fun updatePBUIStatus() {
        Logger.d(TAG, "updatePBUIStatus and pbOn : $isPBOn and currentStatus : $currentStatus")
        if (isStereoGroupCreating) {
            Logger.d(TAG, "device is in stereo creating mode! ")
            return
        }
        if (isStereoGroupQuitting) {
            Logger.d(TAG, "device is in stereo quit mode! ")
            return
        }
        tv_stereo_ungroup?.let {
            if (it.visibility == View.VISIBLE) {
                Logger.d(TAG, "UnGroup is visible so do not update the nearby list ")
                return
            }
        }
        // Every state layout is hidden first; updateNearByUI then shows the ones that fit the
        // current nearby list.
        tv_stereo_creating?.visibility = View.GONE
        find_other_spk_layout?.visibility = View.GONE
        stereo_on_layout?.visibility = View.GONE
        tv_stereo_ungroup?.visibility = View.GONE
        updateNearByUI()
    }

    /**
     * Chooses the starting layout. A group id other than null or "00" means the main speaker is
     * already grouped. If a same-platform device shares that id, it becomes the partner and the
     * resume pop-up shows; otherwise the quit layout with the ungroup link shows. Without a group
     * id the code falls through to the nearby list.
     */
    private fun checkAndUpdateStereoState() {
        Logger.d(TAG, " mainDevice?.stereoGroupId : ${mainDevice?.stereoGroupId}")
        if (mainDevice?.stereoGroupId != null && (mainDevice?.stereoGroupId?.equals("00") != true)) {
            var connectedDeviceList: ArrayList<HmDevice>? = null
            mainDevice?.let {
                // Only devices on the main speaker's platform are candidates, and the main speaker
                // itself is removed from the copy afterwards.
                connectedDeviceList = viewModel?.allDeviceList?.filter { m-> m.platform == it.platform }?.toCollection(ArrayList<HmDevice>())
            }
            connectedDeviceList?.remove(mainDevice)

            connectedDeviceList?.let {
                Logger.d(TAG, " nearbyList size : ${it.size}")
                for (device in it) {
                    device?.let { mDevice ->
                        val devGrpId = mDevice.stereoGroupId
                        devGrpId?.let { grpId ->
                            Logger.d(TAG, " nearbyList deviceName : ${mDevice.deviceName}  and deviceMac : ${mDevice.deviceMAC} devGrpId : $grpId")
                            var mainGrpId = mainDevice?.stereoGroupId
                            // The first device with the same id wins; later matches are ignored
                            // because secondaryDevice is already set.
                            if (mainGrpId != null && mainGrpId == grpId && secondaryDevice == null) {
                                Logger.d(TAG, " Secondary device Found : ${mDevice.deviceMAC} and ${mDevice.deviceName}")
                                secondaryDevice = mDevice
                            }
                        }
                    }
                }
            }

            if (null != secondaryDevice) {
                Logger.d(TAG, "It is resume flow as secondary found")
                tv_create_Stereo?.text = getString(R.string.stereo_group)
                updateUIDevices()
                // Resume path: the pop-up is shown in its default form, not the quit form.
                displayResumeDialog(false)
            } else {
                Logger.d(TAG, "It is quit flow as secondary not found")
                tv_create_Stereo?.text = getString(R.string.stereo_group)
                // Quit path: the partner is absent, so only the main speaker is drawn. The empty
                // side gets the searching animation and the ungroup link is offered.
                stereo_on_layout?.visibility = View.VISIBLE
                find_other_spk_layout?.visibility = View.GONE
                tv_stereo_creating?.visibility = View.GONE
                stereo_create_anim?.visibility = View.GONE
                iv_switch_channel?.visibility = View.GONE
                iv_left_channel?.visibility = View.INVISIBLE
                iv_right_channel?.visibility = View.INVISIBLE
                // Both flags are cleared so the quit link can start a fresh quit. From here on,
                // the visible ungroup link alone keeps updatePBUIStatus from rebuilding.
                isStereoGroupCreating = false
                isStereoGroupQuitting = false
                if (isMainDeviceLeft) {
                    mainDevice?.let { mDevice ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = mDevice.deviceName
                        imgLeftSpk?.let { setProductImageResource(mDevice, it) }
                    }
                    // Resource 0 clears the image on the partner's side.
                    imgRightSpk?.setImageResource(0)
                    nameRightSpk?.visibility = View.INVISIBLE
                    left_spk_anim?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    tv_stereo_ungroup?.visibility = View.VISIBLE
                    tv_find_another_speaker?.visibility = View.VISIBLE
                    // The searching animation on the empty side starts 100 ms later, unless it is
                    // already visible.
                    if (right_spk_anim?.visibility != View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(
                            MSG_START_RIGHT_SPEAKER_ANIM,
                            100L
                        )
                    }
                } else {
                    mainDevice?.let { mDevice ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = mDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(mDevice, it) }
                    }
                    imgLeftSpk?.setImageResource(0)
                    nameLeftSpk?.visibility = View.INVISIBLE
                    right_spk_anim?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    tv_stereo_ungroup?.visibility = View.VISIBLE
                    tv_find_another_speaker?.visibility = View.VISIBLE
                    if (left_spk_anim?.visibility != View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(
                            MSG_START_LEFT_SPEAKER_ANIM,
                            100L
                        )
                    }
                }
                tv_stereo_ungroup?.visibility = View.VISIBLE
                tv_find_another_speaker?.visibility = View.VISIBLE
            }
            // A grouped main speaker never reaches the nearby list below.
            return
        }

        Logger.d(TAG, "checkAndUpdateStereoState, updateNearByUI called")
        updateNearByUI()
    }

    /**
     * Draws the resume layout with the main speaker on the left and the found partner on the
     * right, whatever isMainDeviceLeft says. The next button is enabled because a partner is
     * present.
     */
    private fun updateUIDevices() {
        mainDevice?.let { mDevice ->
            nameLeftSpk?.visibility = View.VISIBLE
            nameLeftSpk?.text = mDevice.deviceName
            imgLeftSpk?.let { setProductImageResource(mDevice, it) }
        }

        secondaryDevice?.let { secondaryDevice ->
            tv_stereo_ungroup?.visibility = View.GONE
            right_spk_anim?.visibility = View.GONE
            nameRightSpk?.visibility = View.VISIBLE
            nameRightSpk?.text = secondaryDevice.deviceName
            tv_create_Stereo?.text = getString(R.string.create_stereo)
            updateBtnStereoNext(true)
            imgRightSpk?.let { setProductImageResource(secondaryDevice, it) }
        }
    }

    override fun assignMainDevice() {
        // Picks the main speaker from the connected list using the address from KEY_DEVICE_HOLDER.
        // The address is compared case-insensitively with both the BLE address and the MAC, and if
        // several entries match, the last one wins. With no extra, no match or an exception,
        // mainDevice is left as it was.
        val mDeviceMac: String? = intent.getStringExtra("KEY_DEVICE_HOLDER")
        try {
            if (!TextUtils.isEmpty(mDeviceMac)) {
                viewModel?.btConnectedDeviceList?.forEach { viewTo ->
                    if (mDeviceMac.equals(viewTo.bleAddress, true) || mDeviceMac.equals(
                            viewTo.deviceMAC, true
                        )
                    ) {
                        mainDevice = viewTo
                    }
                }
            }
        } catch (exp: Exception) {
        }
    }

    override fun onDestroy() {
        // Removing every message and callback keeps queued timeouts, create commands and the
        // delayed tone from running after the screen is gone.
        super.onDestroy()
        messageHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Binds every view, sends their clicks to onClick, and wires up the name field and the party
     * dialog. It reads mainDevice for the description text, so it runs after the main speaker is
     * known.
     */
    private fun initView() {
        iv_stereo_back = findViewById(R.id.iv_stereo_back)
        iv_stereo_ellipse = findViewById(R.id.iv_stereo_ellipse)
        tv_create_Stereo = findViewById(R.id.tv_create_Stereo)
        tv_select_stereo_desc = findViewById(R.id.message_desc_select_stereo)
        btn_stereo_next = findViewById(R.id.btn_stereo_next)
        btn_stereo_create = findViewById(R.id.btn_stereo_create)
        layout_add_nearby = findViewById(R.id.layout_add_nearby)
        tv_nearby_device_count = findViewById(R.id.tv_nearby_device_count)
        stereo_on_layout = findViewById(R.id.stereo_on_layout)
        find_other_spk_layout = findViewById(R.id.find_other_spk_layout)
        left_channel_layout = findViewById(R.id.left_channel_layout)
        imgLeftSpk = findViewById(R.id.iv_left_spk)
        nameLeftSpk = findViewById(R.id.tv_left_device_name)
        iv_switch_channel = findViewById(R.id.iv_switch_channel)
        iv_left_channel = findViewById(R.id.iv_left_channel)
        iv_right_channel = findViewById(R.id.iv_right_channel)
        stereo_create_anim = findViewById(R.id.stereo_create_anim)
        right_channel_layout = findViewById(R.id.right_channel_layout)
        imgRightSpk = findViewById(R.id.iv_right_spk)
        nameRightSpk = findViewById(R.id.tv_right_device_name)
        right_spk_anim = findViewById(R.id.right_spk_anim)
        left_spk_anim = findViewById(R.id.left_spk_anim)
        tv_stereo_ungroup = findViewById(R.id.tv_stereo_ungroup)
        tv_stereo_creating = findViewById(R.id.tv_stereo_creating)
        tv_find_another_speaker = findViewById(R.id.tv_find_another_speaker)
        tv_update_to_continue = findViewById(R.id.tv_update_to_continue)
        tv_power_on_desc = findViewById(R.id.tv_power_on_desc)
        left_l = findViewById(R.id.left_l)
        right_r = findViewById(R.id.right_r)
        editStereoName = findViewById(R.id.editStereoName)
        stereoNameEdit = findViewById(R.id.stereoNameEdit)
        stereoNameTxt = findViewById(R.id.stereoNameTxt)
        placeSpeakerLayout = findViewById(R.id.place_speaker_layout)
        stereoSelectLayout = findViewById(R.id.stereo_select_layout)
        nameYourStereoLayout = findViewById(R.id.name_your_stereo_layout)
        buttonNextToSelectStereo = findViewById(R.id.btn_next_to_stereo_select)
        buttonNextToNameStereo = findViewById(R.id.btn_next_to_name_stereo)
        buttonNextToCreateStereo = findViewById(R.id.btn_stereo_next_confirm)

        // Created here so the RESUME_STEREO check at the end of this method can show it.
        productAnotherPartyDialog = HmProductAnotherPartyDialog()

        iv_stereo_back?.setOnClickListener(this)
        btn_stereo_next?.setOnClickListener(this)
        btn_stereo_create?.setOnClickListener(this)
        iv_switch_channel?.setOnClickListener(this)
        layout_add_nearby?.setOnClickListener(this)
        tv_find_another_speaker?.setOnClickListener(this)
        buttonNextToSelectStereo?.setOnClickListener(this)
        buttonNextToNameStereo?.setOnClickListener(this)
        buttonNextToCreateStereo?.setOnClickListener(this)
        editStereoName?.setOnClickListener(this)
        left_l?.setOnClickListener(this)
        right_r?.setOnClickListener(this)

        // The description names the party-boost string by default. The Auracast string is used
        // when the pid supports AURACAST_SUPPORT.
        var partyBoost = getString(R.string.partyboost)
        mainDevice?.let {
            if (DeviceUtils.isSupportedFeature(
                    it.devicePid,
                    "AURACAST_SUPPORT"
                )
            ) {
                partyBoost = getString(R.string.auracast)
            }
        }
        tv_power_on_desc?.text = getString(R.string.power_on_other_spk_desc, partyBoost)

        stereoNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit marks the name as changed, including the setText calls made by this
                // watcher and by handleStereoFailure.
                isStereoNameChanged = true
                val str = s.toString()
                // An empty name cannot be confirmed.
                if (TextUtils.isEmpty(str)) {
                    enableButton(false)
                } else {
                    // The limit counts bytes, not characters, and toByteArray uses UTF-8. For
                    // example, ten three-byte characters are exactly 30 bytes, and an eleventh
                    // makes 33 and triggers the cut.
                    val bt = str.toByteArray()
                    bt?.let {
                        // Names longer than 30 bytes get cut down
                        if (it.size > 30) {
                            val splitText = StringUtil.getSplitText(str, 30)
                            stereoNameEdit?.apply {
                                // setText calls this watcher again with the shortened text. The
                                // cursor is then moved to the end so typing continues there.
                                setText(splitText)
                                setSelection(getText()!!.length)
                            }
                        }

                        // Confirm is enabled only when the text differs from the current group
                        // name. The next check enables it anyway while the name is still the
                        // default "Stereo".
                        if (stereoName.equals(stereoNameEdit?.text.toString())) {
                            enableButton(false)
                        } else {
                            enableButton(true)
                        }

                        if (stereoName == "Stereo") {
                            enableButton(true)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        productAnotherPartyDialog?.setListener(object :
            HmProductAnotherPartyDialog.DialogListener {
            override fun onConfirm() {
                // On confirm, the pop-up shows and the main speaker's party mode is switched off.
                // handleStereoResumeFailure runs 30 seconds later.
                displayResumeDialog(false)
                disconnectPartyDevice()
                messageHandler.sendEmptyMessageDelayed(
                    MSG_STEREO_RESUME_FAILURE,
                    30000L
                )
            }

            override fun onSubConfirm() {
                // Clears ConnectDeviceType.showLLStereoNotif before closing the screen.
                ConnectDeviceType.showLLStereoNotif = false
                finish()
            }

            override fun onClose() {
                finish()
            }
        })

        // Callers pass RESUME_STEREO so that productAnotherPartyDialog shows as soon as the screen
        // opens.
        if (intent.getBooleanExtra("RESUME_STEREO", false)) {
            showProductInPartyDialog()
        }
        initStereoBackButton()
    }

    /**
     * Pushes the back button below the status bar. On API 30 and later, the top margin is the
     * status-bar inset plus 3 dp, recomputed whenever insets change. For example, a 72 px inset at
     * density 3.0 gives 72 + 9 = 81 px. Older versions read DisplayHelper's status-bar height once
     * and add no extra 3 dp.
     */
    private fun initStereoBackButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val mActivity = this
            iv_stereo_back?.setOnApplyWindowInsetsListener { backButton, windowInsets ->
                val systemBarHeight = windowInsets.getInsets(WindowInsets.Type.statusBars()).top + (3 * mActivity.getResources().getDisplayMetrics().density).toInt()
                Logger.d(TAG, "statusBarHeight using windowInset: $systemBarHeight")
                val lpBackButton = backButton.layoutParams as ViewGroup.MarginLayoutParams
                lpBackButton.setMargins(0, systemBarHeight, 0, 0)
                backButton.layoutParams = lpBackButton
                // The insets are passed on unchanged.
                return@setOnApplyWindowInsetsListener windowInsets
            }
        } else {
            val backBtnTop = DisplayHelper.getStatusBarHeight(this)
            Logger.d(TAG, "statusBarHeight using getStatusBarHeight : $backBtnTop")
            iv_stereo_back?.let {
                val lpBackButton = it.layoutParams as ViewGroup.MarginLayoutParams
                lpBackButton.setMargins(0, backBtnTop, 0, 0)
                it.layoutParams = lpBackButton
            }
        }
    }

    /**
     * Only a speaker whose role is not NORMAL is switched. It gets changeAuraCastMode with value 0
     * and no callback, and a NORMAL speaker gets nothing.
     */
    private fun disconnectPartyDevice() {
        mainDevice?.let {
            if (it.role != DeviceRole.NORMAL) {
                Logger.d(TAG, "TURN_OFF_LINK : ${it.deviceName}")
                PortableControl.changeAuraCastMode(mainDevice, null, 0)
            }
        }

    }

    /**
     * Hides and disables the next button when MSG_START_STEREO_SEARCHING_ANIM arrives.
     */
    fun startStereoSearchAnim() {
        btn_stereo_next?.visibility = View.GONE
        updateBtnStereoNext(false)
    }


    /**
     * Gives the channel-switch icon full opacity and makes it clickable again.
     */
    fun enableSwitchChannel() {
        iv_switch_channel?.let {
            it.alpha = 1.0f
            it.isEnabled = true
        }
    }

    /**
     * Starts the BLE connection to the partner. MSG_SECONDARY_DEVICE_BLE_CONNECT calls this 500 ms
     * after createLlStereoGroup, and the flow goes on when onChanged receives
     * PAGE_SECONDARY_BLE_CONNECTED.
     */
    fun secDeviceBLEConnect() {
        secondaryDevice?.let {
            viewModel?.attemptBleConnect(it)
        }
    }

    /**
     * Shows the creating animation and loops it with no end.
     */
    fun startStereoGrpCreateAnim() {
        stereo_create_anim?.run {
            visibility = View.VISIBLE
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
    }


    /**
     * Shows the right-side searching animation and hides the update-required notice if it is up.
     */
    fun startRightSpkrAnim() {
        right_spk_anim?.visibility = View.VISIBLE
        tv_update_to_continue?.apply { if (visibility == View.VISIBLE) visibility = View.GONE }
    }

    fun startLeftSpkAnim() {
        left_spk_anim?.visibility = View.VISIBLE
    }

    /**
     * Shows the party dialog at most once; an instance that is already added or visible is left
     * alone.
     */
    private fun showProductInPartyDialog() {
        productAnotherPartyDialog?.let {
            if (it.isVisible || it.isAdded) return
            it.show(supportFragmentManager, "HmProductAnotherPartyDialog")
        }
    }

    /**
     * Drops the partner's connection only if it is still connected. For partners without
     * protocol-4 support it runs 2 seconds after the BLE connect, after their create command at
     * 1.5 seconds.
     */
    fun disconnectSecDevice() {
        secondaryDevice?.let {
            if (it.isConnected) {
                Logger.d(TAG, "disconnect the secondary device : ${it.deviceMAC}")
                viewModel?.disconnectSecondaryDevice(it)
            }
        }
    }

    /**
     * First step of quitting: asks the view model to destroy the group on the main speaker.
     */
    fun destroyPrimaryStereo() {
        mainDevice?.let {
            Logger.d(TAG, "destroyPrimaryStereo called ")
            viewModel?.destroyStereoGroup(it)
        }
    }

    /**
     * Finishes a quit. It returns the main speaker to NORMAL and logs success or failure. It then
     * gives the caller secBleStatus, secDevName and secChannelName and closes with RESULT_OK.
     */
    fun handleUnlinkStereo() {
        Logger.d(TAG, "handleUnlinkStereo called ")

        mainDevice?.let {
            it.role = DeviceRole.NORMAL
        }

        // secBleStatus stays true when the pid is null. For pids accepted by supportNewStereoFlow
        // it is true unless the partner exists and is disconnected, so a null partner counts as
        // connected. Any other pid gives false, which is also logged as a failed quit.
        var secDeviceConnected = true
        mainDevice?.let {
            it.devicePid?.let { pid ->
                secDeviceConnected = if (supportNewStereoFlow(pid)) {
                    secondaryDevice?.isConnected != false
                } else {
                    false
                }
            }
        }
        if (secDeviceConnected) {
            viewModel?.logStereoEvents("quit_group_succeeded")
        } else {
            viewModel?.logStereoEvents("quit_group_failed")
        }
        val mIntent = Intent()
        mIntent.putExtra("secBleStatus", secDeviceConnected)
        mIntent.putExtra("secDevName", secDevName)
        mIntent.putExtra("secChannelName", secChannelName)
        setResult(Activity.RESULT_OK, mIntent)
        finishAfterTransition()
    }

    fun enableHelp() {
        // Shown when MSG_HELP_SHORT_DELAY fires, 30 seconds into an empty search.
        tv_find_another_speaker?.visibility = View.VISIBLE
    }

    /**
     * Builds the create layout for AIR_TOUCH_STEREO speakers. A candidate must share the platform,
     * carry the opposite-side pid, have no group id or "00", be NORMAL and allow party. Unlike
     * updateNearByUI, its pid need not equal the main speaker's. The main speaker is drawn on its
     * own side and the first candidate on the other side.
     */
    private fun updateNearByUIForDuo() {
        Logger.d(TAG, " updateNearByUIForDuo called ")

        mainDevice?.let {
            var connectedDeviceList: ArrayList<HmDevice>? = null
            mainDevice?.let {
                connectedDeviceList = viewModel?.allDeviceList?.filter { hm->
                    hm.platform == it.platform
                }?.filter { hm ->
                    Logger.d(TAG, " isMainDeviceLeft : $isMainDeviceLeft and pid : ${hm.devicePid}")
                    // A left main speaker looks for right-side pids, and a right one looks for
                    // left-side pids.
                    if (isMainDeviceLeft) {
                        Logger.d(TAG, " Right device found : ${hm.devicePid}")
                        DeviceUtils.isGo4DuoRightPid(hm.devicePid)
                    } else {
                        Logger.d(TAG, " Left device found : ${hm.devicePid}")
                        DeviceUtils.isGo4DuoLeftPid(hm.devicePid)
                    }
                }?.toCollection(ArrayList<HmDevice>())
            }
            connectedDeviceList?.remove(mainDevice)
            connectedDeviceList?.let {
                val nearbyList = ArrayList<HmDevice>()
                Logger.d(TAG, " nearbyList size : ${it.size}")
                it.forEach { deviceHM ->
                    if (deviceHM.stereoGroupId == null || deviceHM.stereoGroupId == "00") {
                        if (deviceHM.role == DeviceRole.NORMAL && deviceHM.isAllowParty) {
                            nearbyList.add(deviceHM)
                        }
                    }
                }
                Logger.d(TAG, " nearbyList size after pid filter: ${nearbyList.size}")
                stereo_on_layout?.visibility = View.VISIBLE
                find_other_spk_layout?.visibility = View.GONE
                tv_stereo_creating?.visibility = View.GONE
                stereo_create_anim?.visibility = View.GONE
                iv_switch_channel?.visibility = View.GONE
                iv_left_channel?.visibility = View.INVISIBLE
                iv_right_channel?.visibility = View.INVISIBLE
                // Rebuilding this layout ends any create that was running.
                isStereoGroupCreating = false

                if(isMainDeviceLeft) {
                    mainDevice?.let { hmDevice ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = hmDevice.deviceName
                        imgLeftSpk?.let { setProductImageResource(hmDevice, it) }
                    }
                    imgRightSpk?.setImageResource(0)
                    nameRightSpk?.visibility = View.INVISIBLE
                    tv_create_Stereo?.text = getString(R.string.create_stereo)
                    updateBtnStereoNext(false)
                    left_spk_anim?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                } else {
                    mainDevice?.let { hmDevice ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = hmDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(hmDevice, it) }
                    }
                    imgLeftSpk?.setImageResource(0)
                    nameLeftSpk?.visibility = View.INVISIBLE
                    tv_create_Stereo?.text = getString(R.string.create_stereo)
                    updateBtnStereoNext(false)
                    right_spk_anim?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                }
                // The next button reads "create" for AIR_TOUCH_STEREO pids, which skip the wizard,
                // and "next" for the others.
                if (DeviceUtils.isSupportedFeature(
                        mainDevice?.devicePid,
                        "AIR_TOUCH_STEREO"
                    )
                ) {
                    btn_stereo_next?.text = getString(R.string.create)
                } else {
                    btn_stereo_next?.text = getString(R.string.next)
                }
                btn_stereo_next?.visibility = View.VISIBLE

                Logger.d(TAG, " nearbyList size : ${it.size}")
                if(nearbyList.isNotEmpty()) {
                    Logger.d(TAG, " create stereo nearbyList size after filter : ${nearbyList.size}")
                    for (device in nearbyList) {
                        device?.let { mDevice ->
                            Logger.d(TAG, " device in nearbyList : mac ${mDevice.deviceMAC}  and ${mDevice.deviceName} and ble address${mDevice.bleAddress}")
                        }
                    }

                    Logger.d(TAG, "nearbyList size is not zero, so display the nearby device")
                    isSearchingNearbyDevice = false
                    // With more than one candidate, the extra count opens the picker. For example,
                    // 3 candidates show a count of 2, and the first candidate is already chosen.
                    if (nearbyList.size > 1) {
                        layout_add_nearby?.visibility = View.VISIBLE
                        tv_nearby_device_count?.text =
                            getString(R.string.more, nearbyList.size - 1)
                    } else {
                        layout_add_nearby?.visibility = View.GONE
                    }
                    // A candidate exists, so the pending help hint is cancelled and the help link
                    // is hidden.
                    messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                    tv_find_another_speaker?.visibility = View.GONE
                    updateBtnStereoNext(false)

                    // The first candidate becomes the partner and is drawn on the side opposite
                    // the main speaker.
                    nearbyList.first().let { mDevice ->
                        secondaryDevice = mDevice
                        if(isMainDeviceLeft) {
                            tv_stereo_ungroup?.visibility = View.GONE
                            right_spk_anim?.visibility = View.GONE
                            nameRightSpk?.visibility = View.VISIBLE
                            nameRightSpk?.text = mDevice.deviceName
                            tv_create_Stereo?.text = getString(R.string.create_stereo)
                            updateBtnStereoNext(true)
                            imgRightSpk?.let { setProductImageResource(mDevice, it) }
                        } else {
                            tv_stereo_ungroup?.visibility = View.GONE
                            left_spk_anim?.visibility = View.GONE
                            nameLeftSpk?.visibility = View.VISIBLE
                            nameLeftSpk?.text = mDevice.deviceName
                            tv_create_Stereo?.text = getString(R.string.create_stereo)
                            updateBtnStereoNext(true)
                            imgLeftSpk?.let { setProductImageResource(mDevice, it) }
                        }

                    }

                } else {
                    Logger.d(TAG, "create stereo nearbyList size is zero")
                    // Runs only on the first empty rebuild. Later LiveData updates while the list
                    // is still empty do not restart the 30-second help timer.
                    if(!isSearchingNearbyDevice) {
                        isSearchingNearbyDevice = true
                        if(isMainDeviceLeft) {
                            if (right_spk_anim == null || right_spk_anim?.visibility != View.VISIBLE) {
                                messageHandler.sendEmptyMessageDelayed(
                                    MSG_START_RIGHT_SPEAKER_ANIM,
                                    100L
                                )
                            }
                        } else {
                            if (left_spk_anim == null || left_spk_anim?.visibility != View.VISIBLE) {
                                messageHandler.sendEmptyMessageDelayed(
                                    MSG_START_LEFT_SPEAKER_ANIM,
                                    100L
                                )
                            }
                        }

                        Logger.d(TAG, "Send message for Help")
                        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                        messageHandler.sendEmptyMessageDelayed(MSG_HELP_SHORT_DELAY, HELP_LONG_TIMEOUT.toLong())
                        updateBtnStereoNext(false)
                    }

                }
            }
        }

        // Runs for whatever partner is set, including one kept from an earlier rebuild. A partner
        // without LLS support shows the update notice and keeps next disabled, and an LLS partner
        // enables it. With no partner, next is disabled.
        secondaryDevice?.let {
            if (it.supportLLS != LLSSupportType.LLS) {
                tv_update_to_continue?.visibility = View.VISIBLE
                updateBtnStereoNext(false)
            } else {
                tv_update_to_continue?.visibility = View.GONE
                updateBtnStereoNext(true)
            }


            Logger.d(
                TAG,
                "Primary device channel :  ${mainDevice?.channel} and Secondary device channel : ${secondaryDevice?.channel}"
            )
        } ?: run {
            tv_update_to_continue?.visibility = View.GONE
            updateBtnStereoNext(false)
        }
    }

    /**
     * Entry point for the create layout; AIR_TOUCH_STEREO pids go to updateNearByUIForDuo. Here a
     * candidate must share the main speaker's platform and pid, have no group id or "00", be
     * NORMAL and allow party. The main speaker is always drawn on the left and the partner on the
     * right.
     */
    private fun updateNearByUI() {
        mainDevice?.let {
            if (DeviceUtils.isSupportedFeature(it.devicePid, "AIR_TOUCH_STEREO")) {
                updateNearByUIForDuo()
            } else {
                Logger.d(TAG, " updateNearByUI called ")
                var connectedDeviceList: ArrayList<HmDevice>? = null
                it.let {
                    connectedDeviceList = viewModel?.allDeviceList?.filter { hm->
                        hm.platform == it.platform}?.toCollection(ArrayList<HmDevice>())
                }
                connectedDeviceList?.remove(mainDevice)
                connectedDeviceList?.let {
                    val nearbyList = ArrayList<HmDevice>()
                    Logger.d(TAG, " nearbyList size : ${it.size}")
                    it.forEach { deviceHM ->
                        if (mainDevice?.devicePid == deviceHM.devicePid) {
                            if (deviceHM.stereoGroupId == null || deviceHM.stereoGroupId == "00") {
                                if (deviceHM.role == DeviceRole.NORMAL && deviceHM.isAllowParty) {
                                    nearbyList.add(deviceHM)
                                }
                            }
                        }
                    }
                    Logger.d(TAG, " nearbyList size after pid filter: ${nearbyList.size}")
                    stereo_on_layout?.visibility = View.VISIBLE
                    find_other_spk_layout?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    stereo_create_anim?.visibility = View.GONE
                    iv_switch_channel?.visibility = View.GONE
                    iv_left_channel?.visibility = View.INVISIBLE
                    iv_right_channel?.visibility = View.INVISIBLE
                    isStereoGroupCreating = false
                    mainDevice?.let { hmDevice ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = hmDevice.deviceName
                        imgLeftSpk?.let { setProductImageResource(hmDevice, it) }
                    }
                    imgRightSpk?.setImageResource(0)
                    nameRightSpk?.visibility = View.INVISIBLE
                    tv_create_Stereo?.text = getString(R.string.create_stereo)
                    updateBtnStereoNext(false)
                    left_spk_anim?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    if (DeviceUtils.isSupportedFeature(
                            mainDevice?.devicePid,
                            "AIR_TOUCH_STEREO"
                        )
                    ) {
                        btn_stereo_next?.text = getString(R.string.create)
                    } else {
                        btn_stereo_next?.text = getString(R.string.next)
                    }
                    btn_stereo_next?.visibility = View.VISIBLE

                    Logger.d(TAG, " nearbyList size : ${it.size}")
                    if(nearbyList.isNotEmpty()) {
                        Logger.d(TAG, " create stereo nearbyList size after filter : ${nearbyList.size}")
                        for (device in nearbyList) {
                            device?.let { mDevice ->
                                Logger.d(TAG, " device in nearbyList : mac ${mDevice.deviceMAC}  and ${mDevice.deviceName} and ble address${mDevice.bleAddress}")
                            }
                        }

                        Logger.d(TAG, "nearbyList size is not zero, so display the nearby device")
                        isSearchingNearbyDevice = false
                        if (nearbyList.size > 1) {
                            layout_add_nearby?.visibility = View.VISIBLE
                            tv_nearby_device_count?.text =
                                getString(R.string.more, nearbyList.size - 1)
                        } else {
                            layout_add_nearby?.visibility = View.GONE
                        }
                        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                        tv_find_another_speaker?.visibility = View.GONE
                        updateBtnStereoNext(false)

                        // The first candidate becomes the partner, and the "more" count links to
                        // the rest.
                        nearbyList.first().let { mDevice ->
                            secondaryDevice = mDevice
                            tv_stereo_ungroup?.visibility = View.GONE
                            right_spk_anim?.visibility = View.GONE
                            nameRightSpk?.visibility = View.VISIBLE
                            nameRightSpk?.text = mDevice.deviceName
                            tv_create_Stereo?.text = getString(R.string.create_stereo)
                            updateBtnStereoNext(true)
                            imgRightSpk?.let { setProductImageResource(mDevice, it) }
                        }
                    } else {
                        Logger.d(TAG, "create stereo nearbyList size is zero")
                        // Searching starts once per empty period, because isSearchingNearbyDevice
                        // is reset only when a candidate appears.
                        if(!isSearchingNearbyDevice) {
                            isSearchingNearbyDevice = true
                            if (right_spk_anim == null || right_spk_anim?.visibility != View.VISIBLE) {
                                messageHandler.sendEmptyMessageDelayed(
                                    MSG_START_RIGHT_SPEAKER_ANIM,
                                    100L
                                )
                            }
                            Logger.d(TAG, "Send message for Help")
                            messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                            messageHandler.sendEmptyMessageDelayed(MSG_HELP_SHORT_DELAY, HELP_LONG_TIMEOUT.toLong())
                            updateBtnStereoNext(false)
                        }
                    }
                }
            }

            // Next is enabled only for a partner with LLS support. A partner without it shows the
            // update notice, and with no partner the button stays disabled.
            secondaryDevice?.let {
                if (it.supportLLS != LLSSupportType.LLS) {
                    tv_update_to_continue?.visibility = View.VISIBLE
                    updateBtnStereoNext(false)
                } else {
                    tv_update_to_continue?.visibility = View.GONE
                    updateBtnStereoNext(true)
                }
            } ?: run {
                tv_update_to_continue?.visibility = View.GONE
                updateBtnStereoNext(false)
            }
        }
    }

    /**
     * Turns the end of the channel-step description into a link that calls playTone again. An
     * exception while building it is logged, and the text is left as it was.
     */
    private fun setLinkForPlayAgain() {
        try {
            val strPlayAgain = getString(R.string.which_product_is_playing) + "  " + getString(R.string.play_again)
            val spannableString = SpannableString(strPlayAgain)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    Logger.d(TAG, "Play again clicked")
                    val widget = view as TextView
                    val text = widget.text
                    val selection = text as Spannable
                    // Resetting the selection to 0 clears the highlight that LinkMovementMethod
                    // leaves on a tapped span, and the redraw shows the change.
                    Selection.setSelection(selection, 0)
                    widget.invalidate()
                    viewModel?.playTone()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = getColor(R.color.red)
                    ds.isUnderlineText = false
                }
            }
            // Uses the same range rule as the quit link: the span covers only the play-again
            // string after the two spaces.
            spannableString.setSpan(
                clickableSpan, getString(R.string.which_product_is_playing).length + "  ".length, getString(
                    R.string.which_product_is_playing
                ).length + "  ".length + getString(R.string.play_again).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_select_stereo_desc?.text = spannableString
            tv_select_stereo_desc?.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            Logger.e(TAG, "Exception caught in setLinkForPlayAgain!!!")
        }
    }

    /**
     * Enables or disables the next button and changes its text colour and background to match.
     * Several rebuild steps call this more than once in a row, and the last call decides.
     */
    private fun updateBtnStereoNext(bEnable: Boolean) {
        if (bEnable) {
            btn_stereo_next?.isEnabled = true
            btn_stereo_next?.setTextColor(resources.getColor(R.color.white, theme))
            btn_stereo_next?.background = ContextCompat.getDrawable(
                this,
                R.drawable.rectangle_with_round_corner
            )
        } else {
            btn_stereo_next?.isEnabled = false
            btn_stereo_next?.setTextColor(resources.getColor(R.color.half_white, theme))
            btn_stereo_next?.background = ContextCompat.getDrawable(
                this,
                R.drawable.rectangle_with_round_corner_disabled
            )
        }
    }

    /**
     * Loads the product icon at 242 by 242, with the default speaker drawable as the fallback.
     */
    private fun setProductImageResource(hmDevice: HmDevice, imageView: ImageView) {
        UiUtils.loadProductIcon(
            this,
            imageView,
            hmDevice,
            R.drawable.default_speaker,
            242,
            242
        )
    }

    /**
     * For pids without AIR_TOUCH_STEREO, next opens a wizard: place the speakers, pick a channel
     * while the tone plays, name the group, then confirm. AIR_TOUCH_STEREO pids create the group
     * straight from next.
     */
    override fun onClick(v: View) {
        Logger.d(TAG, " ${v.id} clicked")
        when (v.id) {
            R.id.editStereoName -> {
                editStereoName?.visibility = View.INVISIBLE
                stereoNameEdit?.visibility = View.VISIBLE
                stereoNameTxt?.visibility = View.INVISIBLE
                stereoNameEdit?.apply {
                    requestFocus()
                    placeCursorToEnd()
                }
                // Asks for the soft keyboard so the name can be typed at once.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }

            R.id.btn_stereo_next_confirm -> {
                placeSpeakerLayout?.visibility = View.INVISIBLE
                stereoSelectLayout?.visibility = View.INVISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
                AppUtils.hideKeyboard(this)
                tv_create_Stereo?.text = getString(R.string.create_stereo)

                Logger.d(TAG, "btn_stereo_next clicked")
                // Confirm is checked with isEnabled here, and enableButton also removes its
                // listener when it is disabled.
                if (v.isEnabled) {
                    createLlStereoGroup()
                }
            }
            // This button also creates the group straight away, using stereoName as it stands.
            R.id.btn_next_to_name_stereo -> {
                placeSpeakerLayout?.visibility = View.INVISIBLE
                stereoSelectLayout?.visibility = View.INVISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
                AppUtils.hideKeyboard(this)
                tv_create_Stereo?.text = getString(R.string.create_stereo)

                Logger.d(TAG, "btn_stereo_next clicked")
                if (v.isEnabled) {
                    createLlStereoGroup()
                }
            }
            R.id.btn_next_to_stereo_select -> {
                val activity = this
                // The tone plays one second after the channel step opens. The runnable goes
                // through messageHandler, so onDestroy cancels it.
                messageHandler.postDelayed({
                    activity.run {
                        viewModel?.playTone()
                    }
                },1000)

                placeSpeakerLayout?.visibility = View.INVISIBLE
                stereoSelectLayout?.visibility = View.VISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
                setLinkForPlayAgain()
            }
            R.id.left_l -> {
                selectedChannel = AudioChannel.STEREO_LEFT
                left_l?.setBackgroundResource(R.drawable.rect_round_solid_orange)
                right_r?.setBackgroundResource(R.drawable.rect_round_outline_grey)
                // Picking either channel enables the step's next button.
                buttonNextToNameStereo?.apply { isEnabled = true }
            }

            R.id.right_r -> {
                selectedChannel = AudioChannel.STEREO_RIGHT
                left_l?.setBackgroundResource(R.drawable.rect_round_outline_grey)
                right_r?.setBackgroundResource(R.drawable.rect_round_solid_orange)
                buttonNextToNameStereo?.apply { isEnabled = true }
            }
            R.id.btn_stereo_next -> {
                // Set before branching, so LiveData updates stop touching the screen even while
                // the user is still in the wizard.
                isStereoGroupCreating = true
                if (DeviceUtils.isSupportedFeature(
                        mainDevice?.devicePid,
                        "AIR_TOUCH_STEREO"
                    )
                ) {
                    if (v.isEnabled) {
                        createLlStereoGroup()
                    }
                } else {
                    layout_add_nearby?.visibility = View.GONE
                    btn_stereo_next?.visibility = View.INVISIBLE
                    placeSpeakerLayout?.visibility = View.VISIBLE
                    stereoSelectLayout?.visibility = View.INVISIBLE
                    nameYourStereoLayout?.visibility = View.INVISIBLE
                }
            }

            R.id.tv_find_another_speaker -> {
                Logger.d(TAG, " tv_find_other_spk clicked")
                displayHelpDialog()
                viewModel?.logStereoEvents("how_to_find_another_speaker_during_create_group")
            }
            R.id.layout_add_nearby -> {
                Logger.d(TAG, " layout_add_nearby clicked")
                displayMoreSpeakersDialog()
            }
            R.id.iv_stereo_back -> {
                finishAfterTransition()
            }
        }
    }

    /**
     * Moves the cursor to the end of the current text.
     */
    fun EditText.placeCursorToEnd() = setSelection(text.length)

    /**
     * Opens the help dialog once. For AURACAST_SUPPORT pids it passes UNGROUP_HELP, and adds
     * custom set to DEVICE_AURACAST when the pid lacks PARTYBOOST_BUTTON_SUPPORT. Other pids get
     * no arguments. Dismissing the dialog clears the field so it can open again.
     */
    private fun displayHelpDialog() {
        if (pbStereoHelpFragment == null) {
            pbStereoHelpFragment = PBStereoHelpFragment()
            mainDevice?.let {
                if (DeviceUtils.isSupportedFeature(
                        it.devicePid,
                        "AURACAST_SUPPORT")
                ) {
                    Logger.d(TAG, "displayHelpDialog UNGROUP_HELP set to true")
                    val extraArgs = Bundle()
                    if (!DeviceUtils.isSupportedFeature(
                            it.devicePid,
                            "PARTYBOOST_BUTTON_SUPPORT"
                        )
                    ) {
                        extraArgs.putString("custom", "DEVICE_AURACAST")
                    }
                    extraArgs.putBoolean("UNGROUP_HELP", true)
                    pbStereoHelpFragment?.arguments = extraArgs
                }
            }
            pbStereoHelpFragment?.setListener(object :
                PBStereoHelpFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoHelpDialog dismissDialog")
                    dismissHelpDialog()
                }
            })
            pbStereoHelpFragment?.let { mFragment ->
                mFragment.show(supportFragmentManager, "pbStereoHelpDialog")
            }
        }
    }

    /**
     * Shows the pop-up in its quit form when isStereoQuit is true and in its default form
     * otherwise. While one is showing, later calls do nothing until dismissStereoPopUpDialog
     * clears the field.
     */
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (pbStereoPopUpFragment == null) {
            pbStereoPopUpFragment = PBStereoPopUpFragment()

            if (isStereoQuit) {
                val extraArgs = Bundle()
                extraArgs.putString("stereo_msg_type", "QUIT_STEREO")
                pbStereoPopUpFragment?.arguments = extraArgs
            }
            pbStereoPopUpFragment?.let { mFragment ->
                mFragment.show(supportFragmentManager, "pbStereoPopUpDialog")
            }
        }
    }

    /**
     * Shows one failure dialog carrying failMsg, and a second failure while it is up is not shown.
     * Closing it cancels both queued auto-dismiss messages before the field is cleared.
     */
    private fun displayFailDialog(failMsg: String) {
        if (stereoCancellableDialogFragment == null) {
            stereoCancellableDialogFragment = StereoCancellableDialogFragment()
            val extraArgs = Bundle()
            extraArgs.putString("stereo_fail_msg", failMsg)
            stereoCancellableDialogFragment?.arguments = extraArgs
            stereoCancellableDialogFragment?.setListener(object :
                StereoCancellableDialogFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "StereoFailDialog dismissDialog")
                    messageHandler.removeMessages(MSG_STEREO_DISMISS_FAILURE)
                    messageHandler.removeMessages(MSG_STEREO_UNGROUP_DISMISS_FAILURE)
                    dismissStereoFailDialog()
                }
            })
            stereoCancellableDialogFragment?.let { mFragment ->
                mFragment.show(supportFragmentManager, "StereoFailDialog")
            }
        }
    }

    /**
     * Starts creating the group. The partner's MAC goes to the view model, the creating layout and
     * animation appear, and both speakers are drawn on their sides. The BLE connect follows 500 ms
     * later, and a failure message is queued for 25 seconds; sendLLSCreatePrimary later queues
     * another one for 30 seconds after its own send.
     */
    private fun createLlStereoGroup() {
        Logger.d(TAG, "createLlStereoGroup called")
        // The MAC is handed over only when the partner is known.
        if (secondaryDevice?.deviceMAC != null) {
            Logger.d(TAG, "Selected Secondary device : $secondaryDevice")
            val secRole = secondaryDevice?.role
            val secStereoG = secondaryDevice?.stereoGroupId
            val secChannel = secondaryDevice?.channel
            Logger.d(TAG, "Selected Secondary device details: $secRole , $secStereoG , $secChannel")
            viewModel?.setSecMacAddr(secondaryDevice?.deviceMAC!!)
        }
        layout_add_nearby?.visibility = View.GONE
        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
        btn_stereo_next?.visibility = View.GONE
        iv_left_channel?.visibility = View.GONE
        iv_right_channel?.visibility = View.GONE
        stereo_on_layout?.visibility = View.VISIBLE
        iv_left_channel?.visibility = View.GONE
        iv_right_channel?.visibility = View.GONE
        find_other_spk_layout?.visibility = View.GONE
        isStereoGroupCreating = true
        tv_update_to_continue?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.VISIBLE
        // The loop animation is started through the handler unless it is already visible.
        if (stereo_create_anim == null || stereo_create_anim?.visibility != View.VISIBLE) {
            messageHandler.sendEmptyMessageDelayed(MSG_START_STEREO_CREATE_ANIM, 0)
        }

        viewModel?.logStereoEvents("create_stereo")
        tv_create_Stereo?.text = getString(R.string.create_stereo)

        iv_switch_channel?.visibility = View.INVISIBLE

        if (isMainDeviceLeft) {
            mainDevice?.let { mDevice ->
                nameLeftSpk?.text = mDevice.deviceName
                imgLeftSpk?.let { setProductImageResource(mDevice, it) }
            }

            secondaryDevice?.let { mDevice ->
                nameRightSpk?.text = mDevice.deviceName
                imgRightSpk?.let { setProductImageResource(mDevice, it) }
                Logger.d(TAG, "Selected Secondary device role is : ${mDevice.role}")
            }
            // Only a left-side main speaker is marked MASTER at this point; handleStreoSuccess
            // marks the main speaker MASTER on either side.
            mainDevice?.role = DeviceRole.MASTER
        } else {
            mainDevice?.let { mDevice ->
                nameRightSpk?.text = mDevice.deviceName
                imgRightSpk?.let { setProductImageResource(mDevice, it) }
            }

            secondaryDevice?.let { mDevice ->
                nameLeftSpk?.text = mDevice.deviceName
                imgLeftSpk?.let { setProductImageResource(mDevice, it) }
                Logger.d(TAG, "Selected Secondary device role is : ${mDevice.role}")
            }
        }

        Logger.d(TAG, "MSG_SECONDARY_DEVICE_BLE_CONNECT")
        messageHandler.sendEmptyMessageDelayed(
            MSG_SECONDARY_DEVICE_BLE_CONNECT,
            500L
        )

        messageHandler.removeCallbacksAndMessages(MSG_STEREO_FAILURE)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_FAILURE, 25000L
        )
    }


    /**
     * Receives page events from the view model. Besides closing or returning to the product list,
     * it turns quit and create results into delayed steps. A quit success waits 3 seconds before
     * handleUnlinkStereo, and a connected group waits 3 seconds before handleStereoSuccess.
     */
    override fun onChanged(pLiveData: Any) {
        when (pLiveData) {
            StereoPartyboostViewModel.PAGE_FINISH_SELF -> {
                finish()
            }
            StereoPartyboostViewModel.PAGE_GOTO_PRODUCT_LIST -> {
                MainTabActivity.backToMainTabActivity(applicationContext)
                finish()
            }
            "PAGE_AC_STEREO_CREATE_SUCCESS" -> {
                // Counts as a quit only while quitting and not creating. If the Auracast group
                // info still shows a left or right channel, the speaker is still grouped and the
                // event is ignored.
                if (isStereoGroupQuitting && !isStereoGroupCreating) {
                    val groupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
                    Logger.d(TAG, "mainDevice stereoGroupID: ${HexUtil.encodeHexStr(groupID)}")
                    if (mainDevice?.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_RIGHT || mainDevice?.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_LEFT) return

                    Logger.d(TAG, " LL Stereo Group Quit success")
                    messageHandler.removeCallbacksAndMessages(MSG_STEREO_UNGROUP_FAILURE)
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 3000)
                    viewModel?.logStereoEvents("quit_group_succeeded")
                }
            }
            StereoPartyboostViewModel.PAGE_SECONDARY_BLE_CONNECTED -> {
                Logger.d(TAG, "PAGE_SECONDARY_BLE_CONNECTED")
                onSecondaryBLEConnected()
            }
            StereoPartyboostViewModel.PAGE_LLS_CONNECT_ON -> {
                // The group is connected, so the failure message is removed and
                // handleStereoSuccess runs 3 seconds later. Any success already queued is removed
                // first, so it runs once.
                if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED) {
                    Logger.d(TAG, "PAGE_LLS_CONNECT_ON")
                    messageHandler.removeMessages(MSG_STEREO_FAILURE)
                    viewModel?.logStereoEvents("create_group_succeeded")
                    messageHandler.removeMessages(MSG_LL_STEREO_GROUP_SUCCESS)
                    messageHandler.sendEmptyMessageDelayed(
                        MSG_LL_STEREO_GROUP_SUCCESS,
                        3000L
                    )
                }
                else if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid) && (isStereoGroupQuitting)
                            && mainDevice?.let { it.isLLStereoGroupConnected } == LLStereoConnectedType.NO_LL_STEREO_CONNECTED) {
                        messageHandler.sendEmptyMessageDelayed(
                            MSG_STEREO_UNLINK_UI_UPDATE,
                            3000L
                        )
                        viewModel?.logStereoEvents("quit_group_succeeded")
                }
            }
        }
    }

    /**
     * Finishes creation once the partner's MAC can be found. It retries every second until
     * getSecMacAddress finds a device in the group. It then marks the main speaker as a grouped
     * MASTER, stores the group name under the group id and opens the dashboard.
     */
    private fun handleStereoSuccess() {
        Logger.d(TAG, "handleStereoSuccess called")

        mainDevice?.setSecMacAddress(getSecMacAddress(getGroupId()))
        // A missing or empty MAC means the partner is not listed yet, so the code tries again in 1
        // second; there is no retry limit, and only onDestroy stops it.
        if (mainDevice?.secMacAddress == null || (mainDevice?.secMacAddress?.isEmpty() != false)) {
            messageHandler.sendEmptyMessageDelayed(
                MSG_LL_STEREO_GROUP_SUCCESS,
                1000L
            )
            return
        }

        mainDevice?.role = DeviceRole.MASTER
        mainDevice?.isStereoGroup = true
        mainDevice?.isGroupIdExists = true

        Logger.d(TAG, "handleStereoSuccess secMac is :" + mainDevice?.secMacAddress)
        val dashIntent = Intent(this, StereoGroupDashboardActivity::class.java)
        dashIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
        // Saved through StereoUtils.setGroupNameIntoSP under stereo_name_hashmap, keyed by the
        // view model's group id bytes. Nothing is saved when the view model has no id.
        viewModel?.getGroupIdByte()?.let { stereoGrpId ->
            StereoUtils.setGroupNameIntoSP(this, "stereo_name_hashmap", stereoGrpId, stereoName)
        }
        startActivity(dashIntent)
        finish()
    }

    /**
     * Returns the main speaker's stereoGroupId. If that is null, empty or "00" and Auracast group
     * info exists, it returns the first byte of that group ID as a signed decimal string instead.
     * For example, a first byte of 0x1F gives "31".
     */
    private fun getGroupId(): String {
        val groupId = mainDevice.stereoGroupId
        if (groupId == null || groupId.isEmpty() || groupId.equals("00")) {
            val auracastInfo = mainDevice.stereoAuraCastGroupInfo
            if (auracastInfo != null) {
                val grpId = auracastInfo.stereoGroupID
                grpId?.let {
                    Logger.d(TAG, "getGroupId using AurcastGroup nfo is :" + grpId[0].toInt())
                    return grpId[0].toString()
                }
            }
        }
        Logger.d(TAG, "getGroupId using MainDevice is :" + mainDevice.stereoGroupId)
        return mainDevice.stereoGroupId.toString()
    }

    /**
     * Looks up the partner's MAC in the scan manager's device list. A match needs the same group
     * id ignoring case, a MAC different from the main speaker's, and a fitting side. A left main
     * speaker needs a right-side pid; otherwise a left-side pid is accepted, or, for pids without
     * AIR_TOUCH_STEREO, the main speaker's own pid. An empty list, an empty id or no match returns
     * an empty string.
     */
    private fun getSecMacAddress(stereoGrpId: String?): String {
        Logger.d(TAG, "getSecMacAddress stereoGrpId : $stereoGrpId")
        val manager = DeviceMgr.getScanManager()
        var connectedDeviceList = manager?.deviceList
        if (connectedDeviceList.isNullOrEmpty() || stereoGrpId.isNullOrEmpty()) {
            Logger.d(TAG, "stereoGrpId : $stereoGrpId , 1. could not fetch the sec Mac address")
            return ""
        }
        connectedDeviceList.forEach { deviceHMGroup ->
            if (TextUtils.isEmpty(deviceHMGroup.stereoGroupId)) {
                // Devices with no group id cannot be the partner.
                return@forEach
            }
            if (stereoGrpId.equals(deviceHMGroup.stereoGroupId, true)
                && (deviceHMGroup.deviceMAC != mainDevice?.deviceMAC)) {
                if (isMainDeviceLeft) {
                    if (DeviceUtils.isGo4DuoRightPid(deviceHMGroup.devicePid)) {
                        Logger.d(TAG, "getSecMacAddress secMac : ${deviceHMGroup.deviceMAC}")
                        return deviceHMGroup.deviceMAC as String
                    }
                } else {
                    if (DeviceUtils.isGo4DuoLeftPid(deviceHMGroup.devicePid)
                        || (!DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "AIR_TOUCH_STEREO")
                            && deviceHMGroup.devicePid == mainDevice?.devicePid)) {
                        Logger.d(TAG, "getSecMacAddress secMac : ${deviceHMGroup.deviceMAC}")
                        return deviceHMGroup.deviceMAC as String
                    }
                }
            }
        }
        Logger.d(TAG, "stereoGrpId : $stereoGrpId , 2. could not fetch the sec Mac address")
        return ""
    }

    /**
     * Runs when a create failure message fires. If a create was running, it shows the
     * create-failure dialog for 5 seconds and returns to the nearby list. In every case it clears
     * the creating flag, unselects both channel buttons and puts stereoName back in the name
     * field, which runs the name watcher again.
     */
    private fun handleStereoFailure() {
        Logger.d(TAG, "handleStereoFailure called")
        messageHandler.removeCallbacksAndMessages(MSG_STEREO_FAILURE)
        if (isStereoGroupCreating) {
            Logger.d(TAG, " Stereo Group create Fail for AC!")
            val creatFailDesc = getString(R.string.create_fail_desc)
            displayFailDialog(creatFailDesc)
            messageHandler.sendEmptyMessageDelayed(
                MSG_STEREO_DISMISS_FAILURE,
                5000L
            )

            tv_stereo_creating?.visibility = View.GONE
            find_other_spk_layout?.visibility = View.GONE
            stereo_on_layout?.visibility = View.GONE
            btn_stereo_next?.visibility = View.VISIBLE
            //displaying nearby
            updateNearByUI()
        }

        isStereoGroupCreating = false
        left_l?.setBackgroundResource(R.drawable.rect_round_outline_grey)
        right_r?.setBackgroundResource(R.drawable.rect_round_outline_grey)
        stereoNameEdit?.setText(stereoName)
    }

    /**
     * Disables the confirm button by removing its click listener instead of changing its enabled
     * state, and changes the background to match.
     */
    private fun enableButton(isEnable: Boolean) {
        if (isEnable) {
            buttonNextToCreateStereo?.setOnClickListener(this)
            buttonNextToCreateStereo?.background = ContextCompat.getDrawable(this, R.drawable.rectangle_with_round_corner)
        } else {
            buttonNextToCreateStereo?.setOnClickListener(null)
            buttonNextToCreateStereo?.background = ContextCompat.getDrawable(this, R.drawable.rectangle_with_round_corner_disable)
        }
    }

    /**
     * Runs when MSG_STEREO_RESUME_FAILURE fires, 30 seconds after the resume is confirmed. It
     * closes the pop-up and shows the resume-failure dialog for 10 seconds.
     */
    private fun handleStereoResumeFailure() {
        dismissStereoPopUpDialog()
        val resumeFailDesc = getString(R.string.fail_stereo_resume_desc)
        displayFailDialog(resumeFailDesc)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_DISMISS_FAILURE,
            10000L
        )
    }

    /**
     * Runs when the 21-second quit timer fires. A protocol-4 speaker that already reports group id
     * "00" and no channel has in fact left the group, so handleUnlinkStereo follows 3 seconds
     * later. Otherwise, if a quit is still marked, the pop-up closes and a failure dialog naming
     * the speaker shows for 5 seconds. The quitting flag is cleared either way.
     */
    private fun handleQuitFailure() {
        Logger.d(TAG, "handleQuitFailure called")
        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)
            && (mainDevice.stereoGroupId == "00")
            && (mainDevice.channel == AudioChannel.NONE_CHANNEL)) {
            messageHandler.sendEmptyMessageDelayed(
                MSG_STEREO_UNLINK_UI_UPDATE,
                3000L
            )
            viewModel?.logStereoEvents("quit_group_succeeded")
        } else if(isStereoGroupQuitting) {
            Logger.d(TAG, " LL Stereo Group Quit Fail!")
            dismissStereoPopUpDialog()
            // The speaker name fills the placeholder in the fail_quit_desc string.
            val ungroupFailDesc =
                resources.getString(R.string.fail_quit_desc).format(mainDevice.deviceName)
            displayFailDialog(ungroupFailDesc)
            messageHandler.sendEmptyMessageDelayed(
                MSG_STEREO_UNGROUP_DISMISS_FAILURE,
                5000L
            )
        }
        isStereoGroupQuitting = false
    }

    /**
     * Sends the create command to the main speaker with the group name and chosen channel, 1
     * second after the partner's BLE connect. It also queues a failure message for 30 seconds
     * later.
     */
    private fun sendLLSCreatePrimary() {
        Logger.d(TAG, "Create Auracast Stereo Group for Primary")
        viewModel?.createStereoGroupCommandToPrimary(stereoName, selectedChannel)
        messageHandler.removeCallbacksAndMessages(MSG_STEREO_FAILURE)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_FAILURE, 30000L
        )
    }

    /**
     * Gives the partner the channel opposite the main speaker's: if the main speaker is set to
     * right, the partner gets left. Partners with protocol-4 support get no command from this
     * method.
     */
    private fun sendLLSCreateSecondary() {
        Logger.d(TAG, "Create Auracast Stereo Group for Secondary")
        secondaryDevice?.let {
            var secCh = AudioChannel.STEREO_RIGHT
            if (selectedChannel == AudioChannel.STEREO_RIGHT) {
                secCh = AudioChannel.STEREO_LEFT
            }
            if (!DeviceUtils.isSupportFeatureProtocol4(it.devicePid)) {
                viewModel?.createStereoGroupCommandToSec(
                    stereoName,
                    secCh,
                    it
                )
            }
        }
    }

    /**
     * Acts only while a create is running. It requests the partner's device info and stores the
     * partner's name and opposite channel in the view model. It then queues the primary command at
     * 1 second, the partner command at 1.5 seconds and, for partners without protocol-4 support, a
     * disconnect at 2 seconds. The delays set the run order: primary, then partner, then
     * disconnect.
     */
    private fun onSecondaryBLEConnected() {
        secondaryDevice?.let { mSecDev ->
            if (isStereoGroupCreating) {
                Logger.d(TAG, "Create Auracast Stereo Group onSecondaryBLEConnected")
                PortableControl.getDeviceInfo(mSecDev, null)

                var secCh = AudioChannel.STEREO_RIGHT
                if (selectedChannel == AudioChannel.STEREO_RIGHT) {
                    secCh = AudioChannel.STEREO_LEFT
                }
                viewModel?.setSecondaryDeviceInformation(stereoName, mSecDev, secCh)
                messageHandler.sendEmptyMessageDelayed(
                    MSG_LLS_CREATE_SEC_COMMAND,
                    1500L
                )
                messageHandler.sendEmptyMessageDelayed(
                    MSG_LLS_CREATE_PRIM_COMMAND,
                    1000L
                )
                if (!DeviceUtils.isSupportFeatureProtocol4(mSecDev.devicePid)) {
                    messageHandler.sendEmptyMessageDelayed(
                        MSG_DISCONNECT_SECONDARY,
                        2000L
                    )
                }
            }
        }
    }

    /**
     * Opens the picker of extra candidates, passing it the main speaker and the current partner.
     * Choosing a device makes it the partner. The group is then created at once for
     * AIR_TOUCH_STEREO pids, or the wizard's placement step opens for the others.
     */
    private fun displayMoreSpeakersDialog() {
        if (pbStereoMoreSpeakersFragment == null) {
            pbStereoMoreSpeakersFragment = PBStereoMoreSpeakersFragment()
            pbStereoMoreSpeakersFragment?.setMainDevice(mainDevice)
            secondaryDevice?.let {
                pbStereoMoreSpeakersFragment?.setSecondaryDevice(it)
            }
            pbStereoMoreSpeakersFragment?.setListener(object : PBStereoMoreSpeakersFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoMoreSpeakersFragment dismissDialog")
                    dismissMoreSpeakerDialog()
                }

                override fun createStereoGroup(selDevice: HmDevice) {
                    setSecondaryDevice(selDevice)
                    Logger.d(TAG, "createStereoGroup secondaryDevice is ${secondaryDevice?.deviceMAC} and ${secondaryDevice?.deviceName}")
                    dismissMoreSpeakerDialog()
                    logStereoPartnerEvent()
                    secondaryDevice = selDevice
                    secondaryDevice?.let { mDevice ->
                        nameRightSpk?.visibility  = View.VISIBLE
                        nameRightSpk?.text = mDevice.deviceName
                        tv_create_Stereo?.text = getString(R.string.create_stereo)
                        updateBtnStereoNext(true)
                        imgRightSpk?.let { setProductImageResource(mDevice, it) }
                    }

                    isStereoGroupCreating = true
                    if (DeviceUtils.isSupportedFeature(
                            mainDevice?.devicePid,
                            "AIR_TOUCH_STEREO"
                        )
                    ) {
                        createLlStereoGroup()
                    } else {
                        layout_add_nearby?.visibility = View.GONE
                        btn_stereo_next?.visibility = View.INVISIBLE
                        placeSpeakerLayout?.visibility = View.VISIBLE
                        stereoSelectLayout?.visibility = View.INVISIBLE
                        nameYourStereoLayout?.visibility = View.INVISIBLE
                    }
                }
            })

            pbStereoMoreSpeakersFragment?.let { mFragment ->
                mFragment.show(supportFragmentManager, "pbStereoMoreSpeakersDialog")
            }
        }
    }

    private fun logStereoPartnerEvent() {
        viewModel?.logStereoEvents("choose_stereo_partner")
    }

    private fun setSecondaryDevice(selDevice: HmDevice) {
        secondaryDevice = selDevice
    }

    /**
     * Each dismiss helper uses dismissAllowingStateLoss, so it also works after the state has been
     * saved. It then nulls the field so the matching display method can open a new dialog.
     */
    private fun dismissHelpDialog() {
        pbStereoHelpFragment?.let { mFragment ->
            Logger.d(TAG, "pbStereoHelpFragment.dismiss() called")
            mFragment.dismissAllowingStateLoss()
            pbStereoHelpFragment = null
        }
    }

    private fun dismissMoreSpeakerDialog() {
        pbStereoMoreSpeakersFragment?.let { mFragment ->
            Logger.d(TAG, "pbStereoMoreSpeakersFragment.dismiss() called")
            mFragment.dismissAllowingStateLoss()
            pbStereoMoreSpeakersFragment = null
        }
    }

    private fun dismissStereoPopUpDialog() {
        pbStereoPopUpFragment?.let { mFragment ->
            Logger.d(TAG, "pbStereoPopUpFragment.dismiss() called")
            mFragment.dismissAllowingStateLoss()
            pbStereoPopUpFragment = null
        }
    }

    private fun dismissStereoFailDialog() {
        stereoCancellableDialogFragment?.let { mFragment ->
            Logger.d(TAG, "stereoCancellableDialogFragment.dismiss() called")
            mFragment.dismissAllowingStateLoss()
            stereoCancellableDialogFragment = null
        }
    }

    /**
     * Pids accepted by these three checks report the partner's live connection as secBleStatus
     * when a quit ends; other pids report false.
     */
    private fun supportNewStereoFlow(pid: String): Boolean {
        return DeviceUtils.isXtreme4Pid(pid) || DeviceUtils.isFlip7Pid(pid) || DeviceUtils.isCharge6Pid(pid)
    }

    /**
     * On large screens the more-speakers dialog, if one is present, recalculates its width. The
     * screen-width check only writes a log line.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            Logger.v("OverridenMethods", "screensizeChanged")
        }
        if (newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            val fragment = supportFragmentManager.findFragmentByTag("pbStereoMoreSpeakersDialog")
            if (fragment is PBStereoMoreSpeakersFragment) {
                fragment.updateDialogWidth()
            }
        }
    }

    /**
     * Main-looper handler that turns message codes into activity calls. It holds the activity
     * through a WeakReference, so calls do nothing once the activity is collected, and onDestroy
     * also empties its queue.
     */
    private class MessageHandler constructor(context: AirTouchStereoActivity) :
        Handler(Looper.getMainLooper()) {
        private val weakReference = WeakReference<AirTouchStereoActivity?>(context)

        override fun handleMessage(msg: Message) {
            // it is the WeakReference itself; get() returns null once the activity is gone.
            weakReference.let {
                Logger.d(TAG, "Received message : ${msg.what}")

                when (msg.what) {
                    // This message is only logged and changes nothing on screen.
                    MSG_UPDATE_PB_STATUS -> {
                        Logger.d(TAG, "Received message for MSG_UPDATE_PB_STATUS")
                    }
                    MSG_START_STEREO_SEARCHING_ANIM -> {
                        Logger.d(TAG, "Received message for searching animation")
                        it.get()?.startStereoSearchAnim()
                    }
                    MSG_STEREO_UNLINK_UI_UPDATE -> {
                        it.get()?.handleUnlinkStereo()
                    }
                    MSG_SECONDARY_DEVICE_BLE_CONNECT -> {
                        it.get()?.secDeviceBLEConnect()
                    }
                    MSG_START_STEREO_CREATE_ANIM -> it.get()?.startStereoGrpCreateAnim()
                    MSG_START_RIGHT_SPEAKER_ANIM -> it.get()?.startRightSpkrAnim()
                    MSG_START_LEFT_SPEAKER_ANIM -> it.get()?.startLeftSpkAnim()
                    MSG_HELP_SHORT_DELAY -> it.get()?.enableHelp()
                    MSG_STEREO_DISMISS_FAILURE -> it.get()?.dismissStereoFailDialog()
                    MSG_STEREO_DESTROY_PRIMARY -> it.get()?.destroyPrimaryStereo()
                    // Queued by createLlStereoGroup and by sendLLSCreatePrimary; each delivery
                    // runs handleStereoFailure.
                    MSG_STEREO_FAILURE -> {
                        Logger.d(TAG, "Received message for handleStereoFailure")
                        it.get()?.handleStereoFailure()
                    }
                    MSG_LL_STEREO_GROUP_SUCCESS -> {
                        Logger.d(TAG, "Received message for handleStereoSuccess")
                        it.get()?.handleStereoSuccess()
                    }
                    MSG_DISCONNECT_SECONDARY -> {
                        Logger.d(TAG, "Received message for disconnectSecDevice")
                        it.get()?.disconnectSecDevice()
                    }
                    MSG_STEREO_UNGROUP_DISMISS_FAILURE -> {
                        Logger.d(TAG, "Received message for dismissStereoUngroupFailDialog")
                        it.get()?.dismissStereoFailDialog()
                    }
                    // Queued 21 seconds after the quit link is tapped.
                    MSG_STEREO_UNGROUP_FAILURE -> {
                        Logger.d(TAG, "Received message for handleQuitFailure")
                        it.get()?.handleQuitFailure()
                    }
                    // Queued 30 seconds after the party dialog's confirm.
                    MSG_STEREO_RESUME_FAILURE -> {
                        Logger.d(TAG, "Received message for handleStereoResumeFailure")
                        it.get()?.handleStereoResumeFailure()
                    }
                    // Arrives 1 second after the BLE connect, before the 1.5-second partner
                    // command.
                    MSG_LLS_CREATE_PRIM_COMMAND -> {
                        Logger.d(TAG, "Received message for LLS Create Primary")
                        it.get()?.sendLLSCreatePrimary()
                    }
                    MSG_LLS_CREATE_SEC_COMMAND -> {
                        Logger.d(TAG, "Received message for LLS Create Secondary")
                        it.get()?.sendLLSCreateSecondary()
                    }
                }
            }
        }
    }
}
