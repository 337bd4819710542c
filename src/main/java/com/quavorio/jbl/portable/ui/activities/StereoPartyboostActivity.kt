/*
 * Runs the screen that pairs the connected speaker (mainDevice) with a second speaker of the same
 * product into a stereo group, resumes an existing group, or leaves one. onCreate builds the views
 * and observes the view model's status. checkAndUpdateStereoState then chooses among the resume
 * view, the quit view and the nearby-speaker picker, whose first eligible device becomes
 * secondaryDevice. Creation is a wizard that ends in createLlStereoGroup; from there the flow
 * moves through onChanged events from the view model and timed steps on MessageHandler, and each
 * attempt is bounded by a failure timeout. The flags isStereoGroupCreating,
 * isStereoCreationInProgress and isStereoGroupQuitting are shared state: they keep status
 * refreshes from redrawing mid-operation and decide how each event is read. All delayed work is
 * posted to one main-looper handler, which onDestroy clears.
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
import android.text.Spanned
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
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

/**
 * Implements View.OnClickListener itself, so every view that initView registers sends its taps to
 * the one onClick below, where the view id picks the branch.
 */
class StereoPartyboostActivity : BaseActivity<StereoPartyboostViewModel?>(), View.OnClickListener {
    private var pbStereoHelpFragment: PBStereoHelpFragment? = null
    private var pbStereoMoreSpeakersFragment: PBStereoMoreSpeakersFragment? = null
    private var pbStereoPopUpFragment: PBStereoPopUpFragment? = null
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null
    private var iv_stereo_back: ImageView? = null
    private var iv_stereo_ellipse: ImageView? = null
    private var layout_add_nearby: ConstraintLayout? = null
    private var tv_create_Stereo: CustomFontTextView? = null
    private var tv_select_stereo_desc: CustomFontTextView? = null
    private var btn_stereo_next: AppButton? = null
    private var btn_stereo_create: AppButton? = null
    private var tv_nearby_device_count: CustomFontTextView? = null
    private var stereo_on_layout: ConstraintLayout? = null
    private var find_other_spk_layout: ConstraintLayout? = null
    private var left_channel_layout: ConstraintLayout? = null
    private var imgLeftSpk: ImageView? = null
    private var nameLeftSpk: CustomFontTextView? = null
    private var iv_switch_channel: ImageView? = null
    private var iv_left_channel: ImageView? = null
    private var iv_right_channel: ImageView? = null
    private var right_channel_layout: ConstraintLayout? = null
    private var imgRightSpk: ImageView? = null
    private var nameRightSpk: CustomFontTextView? = null

    private var tv_find_another_speaker: CustomFontTextView? = null
    private var tv_update_to_continue: CustomFontTextView? = null
    private var tv_power_on_desc: CustomFontTextView? = null

    private var tv_stereo_ungroup: CustomFontTextView? = null

    private var tv_stereo_creating: CustomFontTextView? = null

    /**
     * Only read by the log line in updatePBUIStatus; nothing in the shown code changes it.
     */
    private var isPBOn = true
    /**
     * Holds the last value pushed by the speakerPBStatus observer. It is logged, but the redraw it
     * triggers takes its data from the device list, not from this value.
     */
    private var currentStatus: SpeakerPartyBoostStatus? = null
    /**
     * The partner speaker. checkAndUpdateStereoState sets it by matching group id when resuming.
     * updateNearByUI sets it to the first eligible nearby device, or to null when there is none.
     * The more-speakers dialog also sets it. It is read when connecting, creating, disconnecting
     * and quitting.
     */
    private var secondaryDevice: HmDevice? = null
    /**
     * Set when the nearby list first turns empty, so the right-speaker animation and the help
     * timer are scheduled once per empty spell and not on every refresh. It is cleared as soon as
     * a device appears.
     */
    private var isSearchingNearbyDevice = false
    /**
     * True from the Next tap, or a pick in the more-speakers dialog, until updateNearByUI or
     * handleStereoFailure resets it. It lets onSecondaryBLEConnected act and makes
     * handleStereoFailure show its dialog.
     */
    private var isStereoGroupCreating = false

    /**
     * Set by createLlStereoGroup and cleared on success or unlink. While it is true,
     * updatePBUIStatus leaves the screen untouched regardless of the partner's state.
     */
    private var isStereoCreationInProgress = false
    private var stereo_create_anim: LottieAnimationView? = null
    private var right_spk_anim: LottieAnimationView? = null
    private var left_spk_anim: LottieAnimationView? = null
    private var placeSpeakerLayout: ConstraintLayout? = null
    private var stereoSelectLayout: ConstraintLayout? = null
    private var nameYourStereoLayout: ConstraintLayout? = null
    private var left_l: CustomFontTextView? = null
    private var right_r: CustomFontTextView? = null
    private var buttonNextToSelectStereo: TextViewWithImages? = null
    private var buttonNextToNameStereo: TextViewWithImages? = null
    private var buttonNextToCreateStereo: TextViewWithImages? = null
    private var editStereoName: ImageView? = null
    private var stereoNameEdit: CustomFontEditText? = null
    private var stereoNameTxt: CustomFontTextView? = null
    /**
     * Default group name. onCreate replaces it with DeviceUtils.getStereoDeviceNameConfig for the
     * main pid. It is sent in both create commands, saved under the group id on success, and used
     * by the name watcher to decide whether the name changed.
     */
    private var stereoName = "Stereo"
    /**
     * Channel the main speaker plays. The partner always gets the other side: STEREO_RIGHT here
     * sends STEREO_LEFT to the partner, and any other value sends STEREO_RIGHT.
     */
    private var selectedChannel = AudioChannel.STEREO_LEFT
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    private var isTranslating = false
    private var imgX = 0f
    private var nameLeftX = 0f
    private var nameRightX = 0f
    private var isStereoNameChanged = false

    /**
     * Set by the quit link. While true, status refreshes are ignored and onChanged reads group
     * events as quit results. handleQuitFailure clears it, and so does the quit-view branch of
     * checkAndUpdateStereoState.
     */
    private var isStereoGroupQuitting = false
    /**
     * Defaults to right_channel until the quit tap recomputes it. It is returned to the caller in
     * handleUnlinkStereo's result intent, as is secDevName.
     */
    private var secChannelName: String = right_channel
    private var secDevName: String = ""

    /**
     * The one handler for every delayed step on this screen. It is built with the activity, and
     * onDestroy drops its whole queue, so no scheduled step runs after the screen is destroyed.
     */
    private var messageHandler: MessageHandler = MessageHandler(this)


    /**
     * Reacts to each status emission. It returns early while a creation is running, while a quit
     * is pending, or while the quit view is shown; otherwise it hides the wizard and creating
     * views and rebuilds the picker through updateNearByUI.
     */
    private fun updatePBUIStatus() {
        Logger.d(TAG, "updatePBUIStatus and pbOn : $isPBOn and currentStatus : $currentStatus")
        // Example: after the Next tap isStereoGroupCreating is true. If the chosen partner is
        // still listed and ungrouped, isSecondaryFound is true and the wizard stays put; if the
        // partner dropped out, control falls through and the picker is rebuilt.
        if ((isStereoGroupCreating && isSecondaryFound) || isStereoCreationInProgress) {
            Logger.d(TAG, "device is in stereo creating mode! ")
            return
        }
        if (isStereoGroupQuitting) {
            Logger.d(TAG, "device is in stereo quit mode! ")
            return
        }
        // A visible ungroup link means the quit view from checkAndUpdateStereoState is on screen,
        // and rebuilding the nearby list would replace it.
        val ungroup = tv_stereo_ungroup
        if (ungroup != null && ungroup.visibility == View.VISIBLE) {
            Logger.d(
                TAG,
                "UnGroup is visible so do not update the nearby list "
            )
            return
        }
        // Resets every step layout before updateNearByUI makes stereo_on_layout visible again.
        placeSpeakerLayout?.visibility = View.GONE
        stereoSelectLayout?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.GONE
        find_other_spk_layout?.visibility = View.GONE
        stereo_on_layout?.visibility = View.GONE
        tv_stereo_ungroup?.visibility = View.GONE
        updateNearByUI()
    }

    /**
     * Scoped to this activity's viewModelStore through the shared factory, so the same instance
     * serves the activity for as long as that store lives.
     */
    override fun createViewModel(): StereoPartyboostViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[StereoPartyboostViewModel::class.java]
    }

    /**
     * Order matters here. The language is applied first. A missing device ends the screen. Window
     * flags and insets must be set before initView, which needs the inflated views. The observer
     * and the quit link follow, then the left speaker and stereoName, which
     * checkAndUpdateStereoState relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))

        // mainDevice comes from BaseActivity; without it no speaker can be shown, so the activity
        // finishes before it inflates any layout.
        if (mainDevice == null) {
            finish()
            return
        }

        // Lays content out behind the status and navigation bars. The insets listener below
        // restores the bottom gap, and initStereoBackButton pushes the back arrow below the status
        // bar.
        window.decorView.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        setContentView(R.layout.activity_stereo_partyboost)
        // Sets the root's bottom margin to the system-bar bottom inset, so a 48 px navigation bar
        // gives a 48 px margin. Returning CONSUMED stops these insets from being passed further
        // down the hierarchy.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.stereo_root_layout)) { v: View, insets: WindowInsetsCompat ->
            val bottomInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = bottomInsets.bottom
            WindowInsetsCompat.CONSUMED
        }
        initView()

        // Each emission stores the status and redraws through updatePBUIStatus. The observer is
        // bound to this activity's lifecycle.
        viewModel?.speakerPBStatus?.observe(this@StereoPartyboostActivity) { handleChanges ->
            Logger.d(TAG, "getSpeakerPBStatus observer called ")
            currentStatus = handleChanges
            updatePBUIStatus()
        }

        // The text is quit_stereo_group, two spaces, then quit_group. Only the quit_group part is
        // made clickable below.
        val ungroupStr = getString(R.string.quit_stereo_group) + "  " + getString(R.string.quit_group)
        val mySpannable = SpannableString(ungroupStr)
        val myClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.d(TAG, "ungroup clicked")
                viewModel?.logStereoEvents("quit_group")
                // Set before anything else, so status updates that arrive during the quit do not
                // redraw the screen.
                isStereoGroupQuitting = true
                // Passing true adds the QUIT_STEREO argument to the pop-up, so it shows the quit
                // message.
                displayResumeDialog(true)
                if (mainDevice != null) {
                    // The partner plays the other side; handleUnlinkStereo returns its side and name.
                    secChannelName = if (mainDevice.channel == AudioChannel.STEREO_RIGHT) left_channel else right_channel
                    secDevName = secondaryDevice?.deviceName ?: ""
                    Logger.d(TAG, "destroyStereoGroup")
                    // Posted with no delay, so destroyPrimaryStereo runs after this click handler
                    // returns rather than inside it.
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_PRIMARY, 0)

                    // A 21 s quit timeout; handleQuitFailure runs unless a success path in
                    // onChanged removes it first. Removing the message before adding it keeps a
                    // single timer when the link is tapped more than once.
                    messageHandler.removeMessages(MSG_STEREO_UNGROUP_FAILURE)
                    messageHandler.sendEmptyMessageDelayed(
                        MSG_STEREO_UNGROUP_FAILURE,
                        21000L
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                ds.color = getColor(R.color.white)
                ds.isUnderlineText = false
            }
        }
        // The span starts right after the first string and the two spaces. With strings of 10 and
        // 4 characters it covers [12, 16). EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        mySpannable.setSpan(
            myClickableSpan,
            getString(R.string.quit_stereo_group).length + "  ".length,
            getString(R.string.quit_stereo_group).length
                    + "  ".length
                    + getString(R.string.quit_group).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_stereo_ungroup?.text = mySpannable
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tv_stereo_ungroup?.movementMethod = LinkMovementMethod.getInstance()
        // Shows the main speaker on the left and loads the default group name configured for its
        // pid.
        mainDevice?.let { device ->
            nameLeftSpk?.visibility = View.VISIBLE
            nameLeftSpk?.text = device.deviceName
            imgLeftSpk?.let { setProductImageResource(device, it) }
            val output = DeviceUtils.getStereoDeviceNameConfig(device.devicePid)
            stereoName = output
            Logger.d(TAG, "stereoName : $output")
        }
        // Chooses the first layout: resume view, quit view or nearby picker.
        checkAndUpdateStereoState()
    }

    /**
     * Repeats the device check in case mainDevice is null on return, then reapplies the language.
     */
    override fun onResume() {
        super.onResume()

        if (mainDevice == null) {
            finish()
            return
        }

        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
    }

    /**
     * A group id other than null or "00" means the main speaker is in a group. Same-platform
     * devices other than the main are searched for the same id. A match gives the resume view and
     * pop-up; no match gives the quit view with the ungroup link and the search animation. An
     * ungrouped main goes to updateNearByUI.
     */
    private fun checkAndUpdateStereoState() {
        Logger.d(TAG, " mainDevice?.stereoGroupId : ${mainDevice?.stereoGroupId}")
        if (mainDevice?.stereoGroupId != null && mainDevice?.stereoGroupId != "00") {
            mainDevice?.also { curDevice ->
                val nearbyList: ArrayList<HmDevice>? =
                    viewModel?.allDeviceList?.filter { device -> device.platform == curDevice.platform }
                        ?.let { ArrayList(it) }

                // Removes the main speaker by equals, so it cannot match its own group id.
                nearbyList?.remove(curDevice)

                nearbyList?.also { updatedList ->
                    Logger.d(TAG, " nearbyList size : ${updatedList.size}")
                    for (dev in updatedList) {
                        dev.stereoGroupId?.let { devGrpId ->
                            Logger.d(
                                TAG,
                                " nearbyList deviceName : ${dev.deviceName}  and deviceMac : ${dev.deviceMAC} devGrpId : $devGrpId"
                            )
                            mainDevice?.stereoGroupId?.let { mainGrpId ->
                                if (mainGrpId == devGrpId && secondaryDevice == null) {
                                    Logger.d(
                                        TAG,
                                        " Secondary device Found : ${dev.deviceMAC} and ${dev.deviceName}"
                                    )
                                    secondaryDevice = dev
                                }
                            }
                        }
                    }
                }
            }

            if (secondaryDevice != null) {
                Logger.d(TAG, "It is resume flow as secondary found")
                tv_create_Stereo?.text = getString(R.string.stereo_group)
                updateUIDevices()
                // false means the pop-up gets no QUIT_STEREO argument and shows its default,
                // resume, message.
                displayResumeDialog(false)
                return
            }
            Logger.d(TAG, "It is quit flow as secondary not found")
            tv_create_Stereo?.text = getString(R.string.stereo_group)
            stereo_on_layout?.visibility = View.VISIBLE
            find_other_spk_layout?.visibility = View.GONE
            tv_stereo_creating?.visibility = View.GONE
            stereo_create_anim?.visibility = View.GONE
            iv_switch_channel?.visibility = View.GONE
            iv_left_channel?.visibility = View.INVISIBLE
            iv_right_channel?.visibility = View.INVISIBLE
            // In this branch the quit view is the idle state, so both operation flags are reset.
            isStereoGroupCreating = false
            isStereoGroupQuitting = false

            mainDevice?.let { device ->
                nameLeftSpk?.visibility = View.VISIBLE
                nameLeftSpk?.text = device.deviceName
                imgLeftSpk?.let {
                    setProductImageResource(device, it)
                }
            }
            // Resource id 0 clears the right speaker image.
            imgRightSpk?.setImageResource(0)
            nameRightSpk?.visibility = View.INVISIBLE
            left_spk_anim?.visibility = View.GONE
            tv_stereo_creating?.visibility = View.GONE
            tv_stereo_ungroup?.visibility = View.VISIBLE
            tv_find_another_speaker?.visibility = View.VISIBLE
            // Starts the search animation 100 ms later, and only if it is not already showing.
            if (right_spk_anim?.visibility != View.VISIBLE) {
                messageHandler.sendEmptyMessageDelayed(
                    MSG_START_RIGHT_SPEAKER_ANIM,
                    100
                )
            }
            tv_stereo_ungroup?.visibility = View.VISIBLE
            tv_find_another_speaker?.visibility = View.VISIBLE
            return
        }
        Logger.d(TAG, "checkAndUpdateStereoState, updateNearByUI called")
        updateNearByUI()
    }

    /**
     * Draws the main speaker on the left and, when a partner exists, on the right, then hides the
     * ungroup link and the search animation and enables Next. With no partner only the left side
     * changes.
     */
    private fun updateUIDevices() {
        mainDevice?.let { device ->
            nameLeftSpk?.visibility = View.VISIBLE
            nameLeftSpk?.text = device.deviceName
            imgLeftSpk?.let {
                setProductImageResource(device, it)
            }
        }
        secondaryDevice?.let { device ->
            tv_stereo_ungroup?.visibility = View.GONE
            right_spk_anim?.visibility = View.GONE

            nameRightSpk?.visibility = View.VISIBLE
            nameRightSpk?.text = device.deviceName
            tv_create_Stereo?.text = getString(R.string.create_stereo)
            updateBtnStereoNext(true)
            imgRightSpk?.let {
                setProductImageResource(device, it)
            }
        }
    }


    /**
     * Builds the channel-select description with a red "play again" tail that calls
     * viewModel.playTone. Any exception while building it is logged and swallowed, which leaves
     * the previous text in place.
     */
    private fun setLinkForPlayAgain() {
        try {
            val ungroupStr = (getString(R.string.which_product_is_playing) + "  "
                    + getString(R.string.play_again))
            val mySpannable = SpannableString(ungroupStr)
            val myClickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Logger.d(TAG, "Play again clicked")
                    val text = (widget as TextView).text
                    val spannable = text as Spannable
                    // Collapsing the selection to 0 removes the link highlight that
                    // LinkMovementMethod leaves after a tap; invalidate then redraws the view.
                    Selection.setSelection(spannable, 0)
                    widget.invalidate()
                    viewModel?.playTone()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = getColor(R.color.red)
                    ds.isUnderlineText = false
                }
            }
            mySpannable.setSpan(
                myClickableSpan,
                getString(R.string.which_product_is_playing).length
                        + "  ".length,
                getString(R.string.which_product_is_playing).length
                        + "  ".length + getString(R.string.play_again).length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_select_stereo_desc?.text = mySpannable
            tv_select_stereo_desc?.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
            Logger.e(TAG, "Exception caught in setLinkForPlayAgain!!!")
        }
    }

    /**
     * Reads the address that startStereoPartyBoostActivity stores under KEY_DEVICE_HOLDER and
     * matches it, ignoring case, against each connected device's bleAddress or deviceMAC. The loop
     * never breaks, so the last match wins. A missing or empty extra leaves mainDevice as it was,
     * and exceptions are swallowed.
     */
    override fun assignMainDevice() {
        val mainDeviceMAC = intent.getStringExtra("KEY_DEVICE_HOLDER")
        try {
            if (!TextUtils.isEmpty(mainDeviceMAC)) {
                viewModel?.btConnectedDeviceList?.forEach {
                    if (mainDeviceMAC.equals(
                            it.bleAddress,
                            ignoreCase = true
                        ) || mainDeviceMAC.equals(
                            it.deviceMAC,
                            ignoreCase = true
                        )
                    ) {
                        mainDevice = it
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null token removes every pending message and posted runnable, including the delayed
     * playTone runnable from onClick.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Must run after setContentView. It binds the views, registers this activity for clicks,
     * chooses the power-on text, watches the name field, wires and maybe shows the
     * in-another-party dialog, and positions the back arrow.
     */
    private fun initView() {
        iv_stereo_back = findViewById(R.id.iv_stereo_back)
        iv_stereo_ellipse = findViewById(R.id.iv_stereo_ellipse)

        tv_create_Stereo = findViewById<CustomFontTextView>(R.id.tv_create_Stereo)
        tv_select_stereo_desc = findViewById<CustomFontTextView>(R.id.message_desc_select_stereo)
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

        // Created once here; showProductInPartyDialog reuses this instance.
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
        // Uses the partyboost string unless the main pid reports "AURACAST_SUPPORT", in which case
        // the auracast string is used.
        var speaker_name = getString(R.string.partyboost)
        mainDevice?.apply {
            val supportFeatureProtocol3 = DeviceUtils.isSupportedFeature(devicePid, "AURACAST_SUPPORT")
            if (supportFeatureProtocol3) {
                speaker_name = getString(R.string.auracast)
            }
        }
        tv_power_on_desc?.text =
            getString(R.string.power_on_other_spk_desc, speaker_name)
        stereoNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // An empty name disables Create. A name over 30 UTF-8 bytes is cut by
            // StringUtil.getSplitText with the cursor moved to the end. A name equal to
            // stereoName, compared case-sensitively, disables Create; any other name enables it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isStereoNameChanged = true
                val text = s.toString()
                if (TextUtils.isEmpty(text)) {
                    enableButton(false)
                    return
                }
                // The limit counts bytes, not characters: a character that takes 3 bytes in UTF-8
                // reaches 33 bytes after 11 characters and triggers the cut.
                if (text.toByteArray(Charsets.UTF_8).size > 30) {
                    val newText = StringUtil.getSplitText(text, 30)
                    stereoNameEdit?.apply {
                        // setText re-enters this watcher with the shorter text, which runs its own
                        // checks before the outer call carries on to the comparison below.
                        setText(newText)
                        setSelection(this.text!!.length)
                    }
                }
                if (stereoName.equals(stereoNameEdit?.text.toString(), ignoreCase = false)) {
                    enableButton(false)
                } else {
                    enableButton(true)
                }

                // Keep Create enabled while the stock stereo name is used
                if (stereoName == "Stereo") {
                    enableButton(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // On confirm, the pop-up is shown, the link mode is turned off and a 30 s resume timeout
        // is started. The secondary button clears the stereo notification flag and closes the
        // screen; closing the dialog also closes it.
        productAnotherPartyDialog?.setListener(object : HmProductAnotherPartyDialog.DialogListener {
            override fun onConfirm() {
                displayResumeDialog(false)

                disconnectPartyDevice()

                // After 30 * 1000 ms, handleStereoResumeFailure replaces the pop-up with a failure
                // dialog.
                messageHandler.sendEmptyMessageDelayed(
                    MSG_STEREO_RESUME_FAILURE,
                    30 * 1000
                )
            }

            override fun onSubConfirm() {
                ConnectDeviceType.showLLStereoNotif = false
                finish()
            }

            override fun onClose() {
                finish()
            }
        })
        // Callers that pass RESUME_STEREO = true get the in-another-party dialog as soon as the
        // screen opens.
        if (intent.getBooleanExtra("RESUME_STEREO", false)) {
            showProductInPartyDialog()
        }
        initStereoBackButton()
    }

    /**
     * On API 30 and later, the top margin is the status-bar inset plus 3 dp, recomputed on each
     * inset dispatch; at density 2.75 this adds (int) 8.25 = 8 px. Older versions read
     * DisplayHelper's status-bar height once.
     */
    private fun initStereoBackButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            iv_stereo_back?.setOnApplyWindowInsetsListener { view: View, insets: WindowInsets ->
                val statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top +
                        (this.resources.displayMetrics.density * 3.0f).toInt()
                Logger.d(TAG, "statusBarHeight using windowInset: $statusBarHeight")
                iv_stereo_back?.apply {
                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, statusBarHeight, 0, 0)
                    this.layoutParams = layoutParams
                }
                insets
            }
        } else {
            val statusBarHeight = DisplayHelper.getStatusBarHeight(this)
            Logger.d(TAG, "statusBarHeight using getStatusBarHeight : $statusBarHeight")
            iv_stereo_back?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, statusBarHeight, 0, 0)
                this.layoutParams = layoutParams
            }
        }

    }

    /**
     * Acts only when the main speaker's role is not NORMAL. It sends changeAuraCastMode with mode
     * byte 0 and no callback.
     */
    private fun disconnectPartyDevice() {
        mainDevice?.also { curDevice ->
            if (curDevice.role != DeviceRole.NORMAL) {
                Logger.d(
                    TAG,
                    "TURN_OFF_LINK : " + curDevice.deviceName
                )
                PortableControl.changeAuraCastMode(curDevice, null, 0.toByte())
            }
        }
    }

    /**
     * Reached from MSG_START_STEREO_SEARCHING_ANIM; hides Next and leaves it disabled.
     */
    fun startStereoSearchAnim() {
        btn_stereo_next?.visibility = View.GONE
        updateBtnStereoNext(false)
    }

    fun enableSwitchChannel() {
        iv_switch_channel?.alpha = 1f
        iv_switch_channel?.isEnabled = true
    }

    /**
     * Runs 500 ms after createLlStereoGroup. The flow continues in the
     * PAGE_SECONDARY_BLE_CONNECTED branch of onChanged.
     */
    fun secDeviceBLEConnect() {
        secondaryDevice?.also {
            viewModel?.attemptBleConnect(it)
        }
    }

    /**
     * The Lottie animation loops without end until it is hidden again.
     */
    fun startStereoGrpCreateAnim() {
        stereo_create_anim?.visibility = View.VISIBLE
        stereo_create_anim?.repeatCount = LottieDrawable.INFINITE
        stereo_create_anim?.playAnimation()
    }

    /**
     * Shows the search animation and hides the "update to continue" notice, which does not apply
     * while searching.
     */
    fun startRightSpkrAnim() {
        right_spk_anim?.visibility = View.VISIBLE
        if (tv_update_to_continue != null && tv_update_to_continue!!.visibility == View.VISIBLE) {
            tv_update_to_continue?.visibility = View.GONE
        }
    }

    fun startLeftSpkAnim() {
        left_spk_anim?.visibility = View.VISIBLE
    }

    /**
     * Returns when the dialog is already shown or added, since a second show call on the same
     * fragment would fail.
     */
    private fun showProductInPartyDialog() {
        if (productAnotherPartyDialog != null && productAnotherPartyDialog!!.isVisible) return
        if (productAnotherPartyDialog != null && productAnotherPartyDialog!!.isAdded) return
        productAnotherPartyDialog?.show(supportFragmentManager, "HmProductAnotherPartyDialog")
    }

    /**
     * Does nothing when there is no partner or the partner is not connected.
     */
    fun disconnectSecDevice() {
        val secDev = secondaryDevice
        if (secDev != null) {
            if (secDev.isConnected) {
                Logger.d(
                    TAG,
                    "disconnect the secondary device : " + secDev.deviceMAC
                )
                viewModel?.disconnectSecondaryDevice(secDev)
            }
        }
    }

    /**
     * Scheduled by the quit link. The quit result later comes back through onChanged or the 21 s
     * timeout.
     */
    fun destroyPrimaryStereo() {
        mainDevice?.also {
            Logger.d(TAG, "destroyPrimaryStereo called ")
            viewModel?.destroyStereoGroup(it)
        }
    }

    /**
     * Resets the main speaker's role. For protocol-4 pids it also clears the group flag, sets the
     * group id to "00" and clears the LL stereo state. It logs the quit outcome, returns the
     * partner's status, name and channel to the caller, then finishes.
     */
    fun handleUnlinkStereo() {
        Logger.d(TAG, "handleUnlinkStereo called ")
        mainDevice?.role = DeviceRole.NORMAL
        // Requires mainDevice to be non-null at this point.
        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
            mainDevice?.setStereoGroup(false)
            mainDevice?.stereoGroupId = "00"
            mainDevice?.setLLStereoGroupConnected(LLStereoConnectedType.NO_LL_STEREO_CONNECTED)
        }
        isStereoCreationInProgress = false
        var isBTDisconnectFlag = true
        // The status stays true when the pid is null. Otherwise it is true only when
        // supportNewStereoFlow accepts the pid and the partner is absent or still connected; for
        // example, a pid outside those families gives false and logs quit_group_failed.
        mainDevice?.devicePid?.let { pid ->
            isBTDisconnectFlag = supportNewStereoFlow(pid) &&
                    secondaryDevice.let { it == null || it.isConnected }
        }
        if (isBTDisconnectFlag) {
            viewModel?.logStereoEvents("quit_group_succeeded")
        }
        else {
            viewModel?.logStereoEvents("quit_group_failed")
        }
        val prevPageIntentData = Intent()
        prevPageIntentData.putExtra("secBleStatus", isBTDisconnectFlag)
        prevPageIntentData.putExtra("secDevName", secDevName)
        prevPageIntentData.putExtra("secChannelName", secChannelName)
        setResult(Activity.RESULT_OK, prevPageIntentData)
        finishAfterTransition()
    }

    fun enableHelp() {
        tv_find_another_speaker?.visibility = View.VISIBLE
    }


    /**
     * Eligible partners share platform and pid with the main speaker, have a different MAC, are
     * ungrouped (id null or "00"), have role NORMAL and have isAllowParty set. The result keeps
     * allDeviceList's order and is empty when there is no main speaker or no list.
     */
    private val nearbyDevices: List<HmDevice>
        get() {
            val curDevice = mainDevice ?: return emptyList()

            return viewModel?.allDeviceList?.filter { dev: HmDevice ->
                dev.platform == curDevice.platform &&
                        dev.devicePid == curDevice.devicePid &&
                        dev.deviceMAC != curDevice.deviceMAC &&
                        (dev.stereoGroupId == null || dev.stereoGroupId.equals("00")) &&
                        (dev.role == DeviceRole.NORMAL) &&
                        dev.isAllowParty
            } ?: emptyList()
        }

    /**
     * True when a listed device has the partner's MAC and is ungrouped, and the held partner
     * object is partyable with role NORMAL. It is false when there is no partner or no list.
     */
    private val isSecondaryFound: Boolean
        get() = secondaryDevice?.let { secDevice ->
            viewModel?.allDeviceList?.any { dev ->
                dev.deviceMAC == secDevice.deviceMAC &&
                        secDevice.isAllowParty &&
                        (secDevice.role == DeviceRole.NORMAL) &&
                        (dev.stereoGroupId == null || dev.stereoGroupId.equals("00"))
            }
        } ?: false

    /**
     * Refreshes the more-speakers dialog if it is open, resets the screen to the picker and clears
     * the creating flag. It then takes the first eligible device as partner or starts searching.
     * Finally, Next is enabled only when the partner supports LLS.
     */
    private fun updateNearByUI() {
        val nearbyList = this.nearbyDevices
        pbStereoMoreSpeakersFragment?.also { fragment ->
            if (fragment.isVisible) {
                // The dialog needs at least two choices, so one device closes it. With two or
                // more, its selection is reset to the first device when the current partner no
                // longer qualifies.
                if (nearbyList.size < 2) {
                    dismissMoreSpeakerDialog()
                } else if (!isSecondaryFound) {
                    fragment.setSecondaryDevice(nearbyList.first())
                }
                fragment.updateMoreSpeakersList()
            }
        }
        Logger.d(TAG, " updateNearByUI called ")
        Logger.d(TAG, " nearbyList size after pid filter: ${nearbyList.size}")
        stereo_on_layout?.visibility = View.VISIBLE
        find_other_spk_layout?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.GONE
        stereo_create_anim?.visibility = View.GONE
        iv_switch_channel?.visibility = View.GONE
        iv_left_channel?.visibility = View.INVISIBLE
        iv_right_channel?.visibility = View.INVISIBLE
        // Any refresh that reaches this point leaves the creation wizard, because status updates
        // stop being blocked.
        isStereoGroupCreating = false

        mainDevice?.let { device ->
            nameLeftSpk?.visibility = View.VISIBLE
            nameLeftSpk?.text = device.deviceName
            imgLeftSpk?.let {
                setProductImageResource(device, it)
            }
        }
        imgRightSpk?.setImageResource(0)
        nameRightSpk?.visibility = View.INVISIBLE
        tv_create_Stereo?.text = getString(R.string.create_stereo)
        updateBtnStereoNext(false)

        left_spk_anim?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.GONE
        btn_stereo_next?.text = getString(R.string.next)
        btn_stereo_next?.visibility = View.VISIBLE
        Logger.d(TAG, " nearbyList size : ${nearbyList.size}")
        if (nearbyList.isNotEmpty()) {
            Logger.d(
                TAG, " create stereo nearbyList size after filter : ${nearbyList.size}"
            )
            Logger.d(TAG, "nearbyList size is not zero, so display the nearby device")
            isSearchingNearbyDevice = false
            // The extra count excludes the device already shown: three eligible speakers show
            // "more" with 2.
            if (nearbyList.size > 1) {
                layout_add_nearby?.visibility = View.VISIBLE
                tv_nearby_device_count?.text =
                    getString(R.string.more, (nearbyList.size - 1))
            } else {
                layout_add_nearby?.visibility = View.GONE
            }
            messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
            tv_find_another_speaker?.visibility = View.GONE

            // This toggle is provisional; the LLS check at the end of the method sets the final
            // state of Next.
            updateBtnStereoNext(false)

            nearbyList.first().also { dev ->
                secondaryDevice = dev
                tv_stereo_ungroup?.visibility = View.GONE
                right_spk_anim?.visibility = View.GONE

                nameRightSpk?.visibility = View.VISIBLE
                nameRightSpk?.text = dev.deviceName
                tv_create_Stereo?.text = getString(R.string.create_stereo)
                updateBtnStereoNext(true)
                imgRightSpk?.let {
                    setProductImageResource(dev, it)
                }
            }

        } else {
            Logger.d(TAG, "create stereo nearbyList size is zero")
            // On the first empty refresh, the search animation is scheduled for 100 ms later, the
            // partner is dropped, and the help link is set to appear after HELP_LONG_TIMEOUT
            // (30000 ms) through enableHelp. Later empty refreshes change nothing until a device
            // appears again.
            if (!isSearchingNearbyDevice) {
                isSearchingNearbyDevice = true
                if (right_spk_anim?.visibility != View.VISIBLE) {
                    messageHandler.sendEmptyMessageDelayed(MSG_START_RIGHT_SPEAKER_ANIM, 100)
                }
                secondaryDevice = null
                Logger.d(TAG, "Send message for Help")
                messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                messageHandler.sendEmptyMessageDelayed(
                    MSG_HELP_SHORT_DELAY,
                    HELP_LONG_TIMEOUT.toLong()
                )
                updateBtnStereoNext(false)
            }
        }


        // The final gate overrides the earlier toggles. A partner with supportLLS == LLS hides the
        // update notice and enables Next; any other partner shows the notice and disables Next; no
        // partner hides the notice and disables Next.
        secondaryDevice?.also { dev ->
            if (dev.supportLLS == LLSSupportType.LLS) {
                tv_update_to_continue?.visibility = View.GONE
                updateBtnStereoNext(true)
            } else {
                tv_update_to_continue?.visibility = View.VISIBLE
                updateBtnStereoNext(false)
            }
        } ?: kotlin.run {
            tv_update_to_continue?.visibility = View.GONE
            updateBtnStereoNext(false)
        }


    }

    /**
     * Sets the enabled state, text colour and background together, so Next always looks as active
     * as it is.
     */
    private fun updateBtnStereoNext(enable: Boolean) {
        val activity = this
        if (enable) {
            btn_stereo_next?.apply {
                isEnabled = true
                setTextColor(activity.resources.getColor(R.color.white, activity.theme))
                background =
                    ContextCompat.getDrawable(activity, R.drawable.rectangle_with_round_corner)
            }
        } else {
            btn_stereo_next?.apply {
                isEnabled = false
                setTextColor(activity.resources.getColor(R.color.half_white, activity.theme))
                background = ContextCompat.getDrawable(
                    activity,
                    R.drawable.rectangle_with_round_corner_disabled
                )
            }
        }
    }

    /**
     * Loads the product icon at 242 by 242 and falls back to default_speaker.
     */
    private fun setProductImageResource(device: HmDevice, imgView: ImageView) {
        UiUtils.loadProductIcon(this, imgView, device, R.drawable.default_speaker, 242, 242)
    }

    override fun onClick(v: View) {
        Logger.d(TAG, " " + v.id + " clicked")
        when (v.id) {
            R.id.iv_stereo_back -> {
                finishAfterTransition()
            }

            // Wizard step 1 shows the place-speaker layout. The creating flag keeps status
            // refreshes from resetting the screen while the partner stays found.
            R.id.btn_stereo_next -> {
                isStereoGroupCreating = true
                layout_add_nearby?.visibility = View.GONE
                btn_stereo_next?.visibility = View.INVISIBLE
                placeSpeakerLayout?.visibility = View.VISIBLE
                stereoSelectLayout?.visibility = View.INVISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
            }

            R.id.layout_add_nearby -> {
                Logger.d(TAG, " layout_add_nearby clicked")
                displayMoreSpeakersDialog()
            }

            R.id.tv_find_another_speaker -> {
                Logger.d(TAG, " tv_find_other_spk clicked")
                displayHelpDialog()

                viewModel?.logStereoEvents("how_to_find_another_speaker_during_create_group")
            }

            // Step 2 shows channel select and sets up the play-again link. The tone plays 1000 ms
            // later through a runnable on messageHandler, which onDestroy also cancels.
            R.id.btn_next_to_stereo_select -> {
                messageHandler.postDelayed({
                    viewModel?.playTone()
                }, 1000)
                placeSpeakerLayout?.visibility = View.INVISIBLE
                stereoSelectLayout?.visibility = View.VISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
                setLinkForPlayAgain()
            }

            // Marks the right channel as chosen and enables the next step.
            R.id.right_r -> {
                selectedChannel = AudioChannel.STEREO_RIGHT
                left_l?.setBackgroundResource(R.drawable.rect_round_outline_grey)
                right_r?.setBackgroundResource(R.drawable.rect_round_solid_orange)
                buttonNextToNameStereo?.isEnabled = true
            }

            // Marks the left channel as chosen and enables the next step.
            R.id.left_l -> {
                selectedChannel = AudioChannel.STEREO_LEFT
                left_l?.setBackgroundResource(R.drawable.rect_round_solid_orange)
                right_r?.setBackgroundResource(R.drawable.rect_round_outline_grey)
                buttonNextToNameStereo?.isEnabled = true
            }

            // Hides all step layouts, including the name layout, and starts creation straight away
            // when the button is enabled.
            R.id.btn_next_to_name_stereo -> {
                placeSpeakerLayout?.visibility = View.INVISIBLE
                stereoSelectLayout?.visibility = View.INVISIBLE
                nameYourStereoLayout?.visibility = View.INVISIBLE
                AppUtils.hideKeyboard(this)
                tv_create_Stereo?.text = getString(R.string.create_stereo)
                Logger.d(TAG, "btn_stereo_next clicked")
                // Creation starts only while this button is enabled; the left_l and right_r taps
                // enable it.
                if (v.isEnabled) {
                    createLlStereoGroup()
                }
            }

            // The confirm button is clickable only while enableButton has attached this listener,
            // so this branch runs only for a name the watcher accepted.
            R.id.btn_stereo_next_confirm -> {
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

            // Swaps the name label for the edit field, focuses it and asks the window to show the
            // soft keyboard.
            R.id.editStereoName -> {
                editStereoName?.visibility = View.INVISIBLE
                stereoNameEdit?.visibility = View.VISIBLE
                stereoNameTxt?.visibility = View.INVISIBLE
                stereoNameEdit?.requestFocus()
                stereoNameEdit?.placeCursorToEnd()
                // open the keyboard focused on the edittext
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        }
    }

    /**
     * Scoped to this activity; used to place the cursor after the current name.
     */
    fun EditText.placeCursorToEnd() {
        setSelection(text.length)
    }


    /**
     * Creates a help dialog only when none is held; dismissHelpDialog clears the reference, so the
     * next tap builds a new one. Pids with "AURACAST_SUPPORT" get UNGROUP_HELP = true, plus custom
     * = DEVICE_AURACAST when "PARTYBOOST_BUTTON_SUPPORT" is absent.
     */
    private fun displayHelpDialog() {
        if (pbStereoHelpFragment == null) {
            pbStereoHelpFragment = PBStereoHelpFragment()

            mainDevice?.also {
                if (DeviceUtils.isSupportedFeature(it.devicePid, "AURACAST_SUPPORT")) {
                    Logger.d(TAG, "displayHelpDialog UNGROUP_HELP set to true")
                    val args = Bundle()
                    if (!DeviceUtils.isSupportedFeature(
                            it.devicePid,
                            "PARTYBOOST_BUTTON_SUPPORT"
                        )
                    ) {
                        args.putString("custom", "DEVICE_AURACAST")
                    }
                    args.putBoolean("UNGROUP_HELP", true)
                    pbStereoHelpFragment?.arguments = args

                }
            }

            pbStereoHelpFragment?.setListener(object : PBStereoHelpFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoHelpDialog dismissDialog")
                    dismissHelpDialog()
                }
            })
            pbStereoHelpFragment?.show(supportFragmentManager, "pbStereoHelpDialog")
        }
    }

    /**
     * Shows one pop-up at a time. The quit flow adds stereo_msg_type = QUIT_STEREO; the resume
     * flow adds no argument. dismissStereoPopUpDialog releases it.
     */
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (pbStereoPopUpFragment == null) {
            pbStereoPopUpFragment = PBStereoPopUpFragment()
            if (isStereoQuit) {
                val args = Bundle()
                args.putString("stereo_msg_type", "QUIT_STEREO")
                pbStereoPopUpFragment?.arguments = args
            }
            pbStereoPopUpFragment?.show(supportFragmentManager, "pbStereoPopUpDialog")
        }
    }

    /**
     * At most one failure dialog at a time; the message is passed as stereo_fail_msg. A manual
     * dismissal cancels both auto-dismiss timers, so neither closes a later dialog.
     */
    private fun displayFailDialog(failMsg: String?) {
        if (stereoCancellableDialogFragment == null) {
            stereoCancellableDialogFragment = StereoCancellableDialogFragment()
            val args = Bundle()
            args.putString("stereo_fail_msg", failMsg)
            stereoCancellableDialogFragment?.arguments = args
            stereoCancellableDialogFragment?.setListener(object : StereoCancellableDialogFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "StereoFailDialog dismissDialog")
                    messageHandler.removeMessages(MSG_STEREO_DISMISS_FAILURE)
                    messageHandler.removeMessages(MSG_STEREO_UNGROUP_DISMISS_FAILURE)
                    dismissStereoFailDialog()
                }
            })
            stereoCancellableDialogFragment?.show(supportFragmentManager, "StereoFailDialog")
        }
    }

    /**
     * Passes the partner MAC to the view model, switches the screen to its creating state, sets
     * both creation flags and marks the main speaker MASTER. It then schedules the partner BLE
     * connect at 500 ms and a 25 s failure timeout, which sendLLSCreatePrimary later extends to 60
     * s.
     */
    private fun createLlStereoGroup() {
        Logger.d(TAG, "createLlStereoGroup called")
        secondaryDevice?.also {
            // The view model receives the partner address only when it has a MAC.
            it.deviceMAC?.let { secMac ->
                Logger.d(TAG, "Selected Secondary device : $secondaryDevice")
                Logger.d(
                    TAG, "Selected Secondary device details: "
                            + secondaryDevice?.role
                            + " , "
                            + secondaryDevice?.stereoGroupId
                            + " , " + secondaryDevice?.channel
                )
                viewModel?.setSecMacAddr(secMac)
            }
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
        isStereoCreationInProgress = true
        tv_update_to_continue?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.VISIBLE
        // The create animation is posted with no delay, and only when it is not already showing.
        if (stereo_create_anim?.visibility != View.VISIBLE) {
            messageHandler.sendEmptyMessageDelayed(MSG_START_STEREO_CREATE_ANIM, 0)
        }
        viewModel?.logStereoEvents("create_stereo")
        tv_create_Stereo?.text = getString(R.string.create_stereo)
        iv_switch_channel?.visibility = View.INVISIBLE

        mainDevice?.let { device ->
            nameLeftSpk?.text = device.deviceName
            imgLeftSpk?.let {
                setProductImageResource(device, it)
            }
        }

        secondaryDevice?.also { device ->
            nameRightSpk?.text = device.deviceName
            imgRightSpk?.let {
                setProductImageResource(device, it)
            }
            Logger.d(
                TAG,
                "Selected Secondary device role is : ${device.role}"
            )
        }

        // Set before any command is sent; handleStereoSuccess sets it again, and
        // handleUnlinkStereo resets it to NORMAL.
        mainDevice?.role = DeviceRole.MASTER

        Logger.d(TAG, "MSG_SECONDARY_DEVICE_BLE_CONNECT")
        messageHandler.sendEmptyMessageDelayed(
            MSG_SECONDARY_DEVICE_BLE_CONNECT,
            500
        )
        // Removing the message first leaves a single 25000 ms timeout running.
        messageHandler.removeMessages(MSG_STEREO_FAILURE)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_FAILURE,
            25000L
        )
    }

    /**
     * Compares each event from the view model by equality. The events finish the screen, return to
     * the main tab, confirm a quit, continue after the partner BLE connects, or report the LL
     * stereo link state.
     */
    override fun onChanged(handleChanges: Any) {
        if (StereoPartyboostViewModel.PAGE_FINISH_SELF == handleChanges) {
            finish()
        } else if (StereoPartyboostViewModel.PAGE_GOTO_PRODUCT_LIST == handleChanges) {
            MainTabActivity.backToMainTabActivity(applicationContext)
            finish()
        } else if ("PAGE_AC_STEREO_CREATE_SUCCESS" == handleChanges) {
            // During a quit, the success event counts only when the main speaker's group info no
            // longer reports a left or right channel. It then cancels the 21 s timeout and runs
            // handleUnlinkStereo after 3000 ms.
            if (isStereoGroupQuitting && !isStereoGroupCreating) {
                Logger.d(
                    TAG,
                    "mainDevice stereoGroupID: " + HexUtil.encodeHexStr(
                        mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
                    )
                )
                if (mainDevice?.stereoAuraCastGroupInfo?.channel
                    == AudioChannel.STEREO_RIGHT
                    || mainDevice?.stereoAuraCastGroupInfo?.channel
                    == AudioChannel.STEREO_LEFT
                ) {
                    return
                }
                Logger.d(TAG, " LL Stereo Group Quit success")
                messageHandler.removeMessages(MSG_STEREO_UNGROUP_FAILURE)
                messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 3000)
                viewModel?.logStereoEvents("quit_group_succeeded")
            }
        } else if (StereoPartyboostViewModel.PAGE_SECONDARY_BLE_CONNECTED == handleChanges) {
            Logger.d(TAG, "PAGE_SECONDARY_BLE_CONNECTED")
            onSecondaryBLEConnected()
        } else if (StereoPartyboostViewModel.PAGE_LLS_CONNECT_ON == handleChanges) {
            // For protocol-4 mains the partner is disconnected as soon as the link report arrives,
            // whatever its state.
            if (mainDevice != null && DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
                messageHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_SECONDARY, 0)
            }
            // A connected link cancels the creation timeout and schedules handleStereoSuccess
            // after 3000 ms; removing the message first prevents a double run.
            if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_ON")
                messageHandler.removeMessages(MSG_STEREO_FAILURE)
                viewModel?.logStereoEvents("create_group_succeeded")
                messageHandler.removeMessages(MSG_LL_STEREO_GROUP_SUCCESS)
                messageHandler.sendEmptyMessageDelayed(MSG_LL_STEREO_GROUP_SUCCESS, 3000)
            } else {
                // With a protocol-4 main during a quit, a report of NO_LL_STEREO_CONNECTED is
                // taken as success, and the unlink runs after 3000 ms.
                if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)
                    && isStereoGroupQuitting) {
                    if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.NO_LL_STEREO_CONNECTED) {
                        messageHandler.sendEmptyMessageDelayed(
                            MSG_STEREO_UNLINK_UI_UPDATE,
                            3000
                        )
                        viewModel?.logStereoEvents("quit_group_succeeded")
                    }
                }
            }
        }
    }

    /**
     * Retries every 1000 ms while the main is connected with group id "00", or while no partner
     * MAC can be resolved. Once resolved, it marks the main grouped as MASTER, fills an empty
     * protocol-4 channel from selectedChannel, saves the name under the group id and opens the
     * dashboard.
     */
    private fun handleStereoSuccess() {
        Logger.d(TAG, "handleStereoSuccess called")
        val stereoGrpId = groupId
        if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED && stereoGrpId == "00") {
            Logger.d(
                TAG, "stereo group id: $stereoGrpId == empty return"
            )
            messageHandler.sendEmptyMessageDelayed(
                MSG_LL_STEREO_GROUP_SUCCESS,
                1000
            )
        } else {
            // Re-resolved on each attempt; an empty result sends control to the 1000 ms retry
            // below.
            mainDevice?.secMacAddress = getSecMacAddress(stereoGrpId)
            Logger.d(
                TAG, "secondary mac address : "
                        + secondaryDevice?.deviceMAC + " : " + stereoGrpId
            )

            if (mainDevice?.secMacAddress.isNullOrEmpty()) {
                messageHandler.sendEmptyMessageDelayed(
                    MSG_LL_STEREO_GROUP_SUCCESS,
                    1000
                )
            } else {
                isStereoCreationInProgress = false
                mainDevice?.role = DeviceRole.MASTER
                mainDevice?.setStereoGroup(true)
                mainDevice?.setGroupIdExists(true)
                mainDevice?.apply {
                    // A protocol-4 main with NONE_CHANNEL takes the side the user picked.
                    if (channel == AudioChannel.NONE_CHANNEL
                        && DeviceUtils.isSupportFeatureProtocol4(devicePid)) {
                        channel = selectedChannel
                    }
                }
                messageHandler.removeMessages(MSG_LL_STEREO_GROUP_SUCCESS)
                Logger.d(
                    TAG,
                    "handleStereoSuccess secMac is :" + mainDevice?.secMacAddress
                )
                val intent = Intent(this, StereoGroupDashboardActivity::class.java)
                // The dashboard finds the main speaker through the same KEY_DEVICE_HOLDER extra
                // this screen reads.
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice!!.connectAddress)
                // The view model's group id bytes and stereoName go to
                // StereoUtils.setGroupNameIntoSP under "stereo_name_hashmap"; this is skipped when
                // the bytes are null.
                val grpArray = viewModel?.getGroupIdByte()
                grpArray?.let {
                    StereoUtils.setGroupNameIntoSP(
                        this, "stereo_name_hashmap", it, stereoName
                    )
                }
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Uses the main's stereoGroupId unless it is null, empty or "00". In that case it uses the
     * first byte of the group info's stereoGroupID as a signed decimal, so byte 0x1A gives "26".
     * With neither available, toString on null yields "null".
     */
    private val groupId: String
        get() {
            val devGrpId: String? = mainDevice.stereoGroupId
            if (devGrpId == null || devGrpId.isEmpty() || devGrpId == "00") {
                mainDevice.stereoAuraCastGroupInfo?.stereoGroupID?.let { stereoGroupID ->
                    Logger.d(TAG, "getGroupId using AurcastGroup nfo is :" + stereoGroupID[0].toInt())
                    return stereoGroupID[0].toString()
                }
            }
            Logger.d(TAG, "getGroupId using MainDevice is :" + mainDevice.stereoGroupId)
            return mainDevice.stereoGroupId.toString()
        }

    /**
     * Finds a scanned device with the same group id (ignoring case), the same pid and a different
     * MAC, and returns the first match's MAC. It returns "" when the scan list is null or empty,
     * the id is null, empty or "00", or nothing matches.
     */
    private fun getSecMacAddress(stereoGrpId: String?): String {
        Logger.d(TAG, "getSecMacAddress stereoGrpId : $stereoGrpId")
        val devSet = DeviceMgr.getScanManager()?.deviceList
        if (devSet != null && devSet.isNotEmpty() && stereoGrpId != null && stereoGrpId.isNotEmpty() && stereoGrpId != "00") {
            for (dev: HmDevice in devSet) {
                if (!TextUtils.isEmpty(dev.stereoGroupId)) {
                    if (stereoGrpId.equals(
                            dev.stereoGroupId,
                            ignoreCase = true
                        ) && dev.devicePid == mainDevice.devicePid &&
                        dev.deviceMAC != mainDevice?.deviceMAC
                    ) {
                        Logger.d(
                            TAG, "getSecMacAddress secMac : " + dev.deviceMAC
                        )
                        return dev.deviceMAC
                    }
                }
            }
            Logger.d(TAG, "stereoGrpId : $stereoGrpId , 2. could not fetch the sec Mac address")
        } else {
            Logger.d(TAG, "stereoGrpId : $stereoGrpId , 1. could not fetch the sec Mac address")
        }
        return ""
    }

    /**
     * Runs when the creation timeout fires. During creation, a protocol-4 main has its group
     * destroyed, a failure dialog is shown with a 5 s auto-dismiss, and the picker is rebuilt. In
     * every case the creating flag is cleared, both channel buttons are reset and the name field
     * is reset.
     */
    private fun handleStereoFailure() {
        Logger.d(TAG, "handleStereoFailure called")
        messageHandler.removeMessages(MSG_STEREO_FAILURE)
        if (isStereoGroupCreating) {
            Logger.d(TAG, " Stereo Group create Fail for AC!")
            mainDevice?.let {
                if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid)) {
                    viewModel?.destroyStereoGroup(it)
                }
            }
            val failMsg = getString(R.string.create_fail_desc)
            displayFailDialog(failMsg)
            messageHandler.sendEmptyMessageDelayed(
                MSG_STEREO_DISMISS_FAILURE,
                5 * 1000
            )
            tv_stereo_creating?.visibility = View.GONE
            find_other_spk_layout?.visibility = View.GONE
            stereo_on_layout?.visibility = View.GONE
            btn_stereo_next?.visibility = View.VISIBLE
            updateNearByUI()
        }
        isStereoGroupCreating = false
        left_l?.setBackgroundResource(R.drawable.rect_round_outline_grey)
        right_r?.setBackgroundResource(R.drawable.rect_round_outline_grey)
        // setText runs the name watcher again, which recomputes the Create button state for the
        // reset name.
        stereoNameEdit?.setText(stereoName)
    }

    /**
     * True for the three pid families that DeviceUtils checks here; only handleUnlinkStereo
     * consults it.
     */
    private fun supportNewStereoFlow(pid: String): Boolean {
        return DeviceUtils.isXtreme4Pid(pid) || DeviceUtils.isFlip7Pid(pid) || DeviceUtils.isCharge6Pid(
            pid
        )
    }

    /**
     * Enables Create by attaching or removing this activity as its click listener and changing its
     * background, so a disabled button ignores taps while still reporting isEnabled.
     */
    private fun enableButton(isEnable: Boolean) {
        if (isEnable) {
            buttonNextToCreateStereo?.setOnClickListener(this)
            buttonNextToCreateStereo?.background =
                ContextCompat.getDrawable(this, R.drawable.rectangle_with_round_corner)
        } else {
            buttonNextToCreateStereo?.setOnClickListener(null)
            buttonNextToCreateStereo?.background = ContextCompat.getDrawable(
                this,
                R.drawable.rectangle_with_round_corner_disable
            )
        }
    }

    /**
     * Runs 30 s after the party dialog's confirm. It replaces the pop-up with the resume failure
     * message and closes that message after 10 * 1000 ms.
     */
    private fun handleStereoResumeFailure() {
        dismissStereoPopUpDialog()
        val failMsg = getString(R.string.fail_stereo_resume_desc)
        displayFailDialog(failMsg)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_DISMISS_FAILURE,
            10 * 1000
        )
    }

    /**
     * Runs when the 21 s quit timeout fires and requires a non-null mainDevice. Otherwise, while
     * quitting, it formats the device name into fail_quit_desc, shows it and closes it after 5 s.
     * The quitting flag is cleared on every path.
     */
    private fun handleQuitFailure() {
        Logger.d(TAG, "handleQuitFailure called")
        // The main speaker may already have left the group, which counts as a successful quit
        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)
            && mainDevice!!.stereoGroupId == "00"
            && mainDevice!!.channel == AudioChannel.NONE_CHANNEL
        ) {
            messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 3000)
            viewModel?.logStereoEvents("quit_group_succeeded")
        } else if (isStereoGroupQuitting) {
            Logger.d(TAG, " LL Stereo Group Quit Fail!")
            dismissStereoPopUpDialog()
            val failMsg = resources.getString(R.string.fail_quit_desc)
            // String.format uses the default locale and inserts the main device's name into the
            // resource text.
            val failMsgRes = String.format(failMsg, mainDevice!!.deviceName)
            displayFailDialog(failMsgRes)
            messageHandler.sendEmptyMessageDelayed(
                MSG_STEREO_UNGROUP_DISMISS_FAILURE,
                5 * 1000
            )
        }
        isStereoGroupQuitting = false
    }

    /**
     * Fires 1000 ms after the partner connects, before the partner's command at 1500 ms. It
     * replaces the 25 s timeout with a fresh 60000 ms one.
     */
    private fun sendLLSCreatePrimary() {
        Logger.d(TAG, "Create Auracast Stereo Group for Primary")
        viewModel?.createStereoGroupCommandToPrimary(stereoName, selectedChannel)
        messageHandler.removeMessages(MSG_STEREO_FAILURE)
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_FAILURE,
            60000L
        )
    }

    /**
     * Gives the partner the side opposite selectedChannel. Only partners without protocol-4
     * support get this command; protocol-4 partners already received their setup through
     * setSecondaryDeviceInformation.
     */
    private fun sendLLSCreateSecondary() {
        Logger.d(TAG, "Create Auracast Stereo Group for Secondary")
        secondaryDevice?.also {
            var channel = AudioChannel.STEREO_RIGHT
            if (selectedChannel == AudioChannel.STEREO_RIGHT) {
                channel = AudioChannel.STEREO_LEFT
            }
            if (!DeviceUtils.isSupportFeatureProtocol4(it.devicePid)) {
                viewModel?.createStereoGroupCommandToSec(stereoName, channel, it)
            }
        }
    }

    /**
     * Acts only during creation. It requests the partner's device info and gives the view model
     * the name, partner and opposite channel. It then schedules the primary command at 1000 ms,
     * the partner command at 1500 ms and, for partners without protocol-4 support, their
     * disconnect at 2000 ms.
     */
    private fun onSecondaryBLEConnected() {
        val secDevice = secondaryDevice
        if (secDevice != null && isStereoGroupCreating) {
            Logger.d(TAG, "Create Auracast Stereo Group onSecondaryBLEConnected")
            PortableControl.getDeviceInfo(secDevice, null)
            var channel = AudioChannel.STEREO_RIGHT
            if (selectedChannel == AudioChannel.STEREO_RIGHT) {
                channel = AudioChannel.STEREO_LEFT
            }
            viewModel?.setSecondaryDeviceInformation(stereoName, secDevice, channel)
            messageHandler.sendEmptyMessageDelayed(
                MSG_LLS_CREATE_SEC_COMMAND,
                1500
            )
            messageHandler.sendEmptyMessageDelayed(
                MSG_LLS_CREATE_PRIM_COMMAND,
                1000
            )
            if (!DeviceUtils.isSupportFeatureProtocol4(secDevice.devicePid)) {
                messageHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_SECONDARY, 2000)
            }
        }
    }

    /**
     * Holds one instance at a time and passes it the main speaker and the current partner.
     * Choosing a speaker makes it the partner, closes the dialog, logs the choice, draws it on the
     * right and enters wizard step 1 as the Next tap does.
     */
    private fun displayMoreSpeakersDialog() {
        if (pbStereoMoreSpeakersFragment == null) {
            pbStereoMoreSpeakersFragment = PBStereoMoreSpeakersFragment()
            pbStereoMoreSpeakersFragment!!.setMainDevice(mainDevice)
            secondaryDevice?.also {
                pbStereoMoreSpeakersFragment?.setSecondaryDevice(it)
            }

            pbStereoMoreSpeakersFragment?.setListener(object : PBStereoMoreSpeakersFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoMoreSpeakersFragment dismissDialog")
                    dismissMoreSpeakerDialog()
                }

                override fun createStereoGroup(selDevice: HmDevice) {
                    setSecondaryDevice(selDevice)
                    Logger.d(
                        TAG,
                        "createStereoGroup secondaryDevice is " + secondaryDevice?.deviceMAC + " and " + secondaryDevice?.deviceName
                    )
                    dismissMoreSpeakerDialog()
                    logStereoPartnerEvent()
                    secondaryDevice = selDevice
                    secondaryDevice?.also {
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = it.deviceName
                        tv_create_Stereo?.text = getString(R.string.create_stereo)
                        updateBtnStereoNext(true)
                        imgRightSpk?.let { imageView ->
                            setProductImageResource(it, imageView)
                        }
                    }
                    isStereoGroupCreating = true
                    layout_add_nearby?.visibility = View.GONE
                    btn_stereo_next?.visibility = View.INVISIBLE
                    placeSpeakerLayout?.visibility = View.VISIBLE
                    stereoSelectLayout?.visibility = View.INVISIBLE
                    nameYourStereoLayout?.visibility = View.INVISIBLE
                }
            })
            pbStereoMoreSpeakersFragment?.show(supportFragmentManager, "pbStereoMoreSpeakersDialog")
        }
    }

    private fun logStereoPartnerEvent() {
        viewModel?.logStereoEvents("choose_stereo_partner")
    }

    private fun setSecondaryDevice(selDevice: HmDevice) {
        secondaryDevice = selDevice
    }

    /**
     * Each dismiss helper uses dismissAllowingStateLoss, so a handler message can close a dialog
     * even after the activity's state is saved. Clearing the reference lets the matching display
     * method create a new one.
     */
    private fun dismissHelpDialog() {
        pbStereoHelpFragment?.also {
            Logger.d(TAG, "pbStereoHelpFragment.dismiss() called")
            it.dismissAllowingStateLoss()
            pbStereoHelpFragment = null
        }
    }

    private fun dismissMoreSpeakerDialog() {
        pbStereoMoreSpeakersFragment?.also {
            Logger.d(TAG, "pbStereoMoreSpeakersFragment.dismiss() called")
            it.dismissAllowingStateLoss()
            pbStereoMoreSpeakersFragment = null
        }
    }

    private fun dismissStereoPopUpDialog() {
        pbStereoPopUpFragment?.also {
            Logger.d(TAG, "pbStereoPopUpFragment.dismiss() called")
            it.dismissAllowingStateLoss()
            pbStereoPopUpFragment = null
        }
    }

    private fun dismissStereoFailDialog() {
        stereoCancellableDialogFragment?.also {
            Logger.d(TAG, "stereoCancellableDialogFragment.dismiss() called")
            it.dismissAllowingStateLoss()
            stereoCancellableDialogFragment = null
        }
    }

    /**
     * On a large screen layout, the open more-speakers dialog is found by its tag and asked to
     * recompute its width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            Logger.v("OverridenMethods", "screensizeChanged")
        }
        if (newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            val fragment: PBStereoMoreSpeakersFragment? =
                supportFragmentManager.findFragmentByTag("pbStereoMoreSpeakersDialog") as? PBStereoMoreSpeakersFragment
            fragment?.updateDialogWidth()
        }
    }

    /**
     * Runs each queued step on the main looper and holds the activity only weakly, so pending
     * messages do not keep it alive. A cleared reference makes the call a no-op. Codes without a
     * branch fall to the empty else.
     */
    private class MessageHandler(context: StereoPartyboostActivity) :
        Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<StereoPartyboostActivity?>

        init {
            weakReference = WeakReference<StereoPartyboostActivity?>(context)
        }

        override fun handleMessage(msg: Message) {
            if (null != weakReference) {
                Logger.d(TAG, "Received message : " + msg.what)
                when (msg.what) {
                    MSG_UPDATE_PB_STATUS -> Logger.d(
                        TAG, "Received message for MSG_UPDATE_PB_STATUS"
                    )

                    MSG_STEREO_UNLINK_UI_UPDATE -> weakReference.get()?.handleUnlinkStereo()

                    MSG_STEREO_DESTROY_PRIMARY -> weakReference.get()?.destroyPrimaryStereo()

                    MSG_START_STEREO_SEARCHING_ANIM -> {
                        Logger.d(
                            TAG, "Received message for searching animation"
                        )
                        weakReference.get()?.startStereoSearchAnim()
                    }

                    MSG_SECONDARY_DEVICE_BLE_CONNECT -> weakReference.get()?.secDeviceBLEConnect()
                    MSG_START_STEREO_CREATE_ANIM -> weakReference.get()?.startStereoGrpCreateAnim()
                    MSG_START_RIGHT_SPEAKER_ANIM -> {

                        weakReference.get()?.startRightSpkrAnim()
                    }

                    MSG_START_LEFT_SPEAKER_ANIM -> {

                        weakReference.get()?.startLeftSpkAnim()
                    }

                    MSG_HELP_SHORT_DELAY -> weakReference.get()?.enableHelp()

                    MSG_STEREO_FAILURE -> {
                        Logger.d(
                            TAG, "Received message for handleStereoFailure"
                        )
                        weakReference.get()?.handleStereoFailure()
                    }

                    MSG_STEREO_DISMISS_FAILURE -> weakReference.get()?.dismissStereoFailDialog()
                    MSG_LLS_CREATE_SEC_COMMAND -> {
                        Logger.d(
                            TAG, "Received message for LLS Create Secondary"
                        )
                        weakReference.get()?.sendLLSCreateSecondary()
                    }

                    MSG_LLS_CREATE_PRIM_COMMAND -> {
                        Logger.d(
                            TAG,
                            "Received message for LLS Create Primary"
                        )
                        weakReference.get()?.sendLLSCreatePrimary()
                    }

                    MSG_LL_STEREO_GROUP_SUCCESS -> {
                        Logger.d(TAG, "Received message for handleStereoSuccess")
                        weakReference.get()?.handleStereoSuccess()
                    }

                    MSG_DISCONNECT_SECONDARY -> {
                        Logger.d(
                            TAG, "Received message for disconnectSecDevice"
                        )
                        weakReference.get()?.disconnectSecDevice()
                    }

                    MSG_STEREO_UNGROUP_FAILURE -> {
                        Logger.d(TAG, "Received message for handleQuitFailure")
                        weakReference.get()?.handleQuitFailure()
                    }

                    MSG_STEREO_UNGROUP_DISMISS_FAILURE -> {
                        Logger.d(TAG, "Received message for dismissStereoUngroupFailDialog")
                        weakReference.get()?.dismissStereoFailDialog()
                    }

                    MSG_STEREO_RESUME_FAILURE -> {
                        Logger.d(TAG, "Received message for handleStereoResumeFailure")
                        weakReference.get()?.handleStereoResumeFailure()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The message codes only need to differ from each other within MessageHandler; the shown code
     * gives the numbers no other meaning.
     */
    companion object {
        const val TAG = "StereoPartyboostActivity"
        /** Result code for the dashboard when a stereo pair was resumed. */
        const val RESUME_STEREO = Activity.RESULT_FIRST_USER

        private const val MSG_UPDATE_PB_STATUS = 2023

        private const val MSG_STEREO_UNLINK_UI_UPDATE = 2026
        private const val MSG_STEREO_DESTROY_PRIMARY = 2036
        private const val MSG_TURN_ON_AC = 2034

        private const val MSG_START_STEREO_SEARCHING_ANIM = 2024
        private const val MSG_START_STEREO_CREATE_ANIM = 2028
        private const val MSG_START_RIGHT_SPEAKER_ANIM = 2029
        private const val MSG_START_LEFT_SPEAKER_ANIM = 2030
        private const val MSG_SECONDARY_DEVICE_BLE_CONNECT = 2027
        private const val MSG_LLS_CREATE_SEC_COMMAND = 2047
        private const val MSG_LLS_CREATE_PRIM_COMMAND = 2046

        private const val MSG_LL_STEREO_GROUP_SUCCESS = 2041
        private const val MSG_STEREO_FAILURE = 2039
        private const val MSG_DISCONNECT_SECONDARY = 2040
        private const val MSG_STEREO_DESTROY_SECONDARY = 2037
        private const val MSG_PRIMARY_SET_LEFT_CHANNEL = 2033

        private const val MSG_STEREO_UNLINK_PRIMARY = 2031
        private const val MSG_STEREO_UNLINK_SECONDARY = 2035
        private const val MSG_LL_STEREO_GROUP_RESUME_SUCCESS = 2042
        private const val MSG_STEREO_RESUME_FAILURE = 2045
        private const val MSG_STEREO_UNGROUP_FAILURE = 2044
        private const val MSG_STEREO_DISMISS_FAILURE = 2038
        private const val MSG_STEREO_UNGROUP_DISMISS_FAILURE = 2043

        private const val MSG_SWITCH_CHANNEL_ENABLE = 2025
        private const val MSG_HELP_SHORT_DELAY = 2032
        /**
         * These labels are returned to the caller as secChannelName when a quit completes.
         */
        const val right_channel = "right channel"
        const val left_channel = "left channel"

        /**
         * Milliseconds before the help link appears while no partner is found.
         */
        private const val HELP_LONG_TIMEOUT = 30000

        /**
         * Stores the device's connectAddress under KEY_DEVICE_HOLDER, which assignMainDevice
         * reads. NEW_TASK lets a context that is not an activity start the intent the caller
         * supplies.
         */
        @JvmStatic
        fun startStereoPartyBoostActivity(
            context: Context,
            intent: Intent,
            device: HmDevice
        ) {
            intent.putExtra("KEY_DEVICE_HOLDER", device.connectAddress)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
