/*
 * Runs the screen that pairs the connected main speaker with one nearby speaker of the same
 * product id into a stereo group, and lets the user create, resume, swap channels of, or quit that
 * group. Input arrives two ways: a status LiveData from the view model, and page-event values
 * passed to onChanged. Both paths end in updatePBUIStatus, which draws either the grouped
 * left/right layout or the nearby-speaker search. Device commands are queued on MessageHandler
 * with fixed delays so that the destroy, unlink, BLE-connect and final UI steps run in order. Four
 * flags (creating, quitting, resuming, searching) decide which UI refreshes may run while a
 * multi-step operation is in progress.
 */
package com.quavorio.jbl.portable.ui.activities

import android.animation.Animator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.fragments.NonLLStereoMoreSpeakersFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoHelpFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoMoreSpeakersFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment
import com.quavorio.jbl.portable.utils.DisplayHelper
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also acts as the click listener for the back arrow, the next/resume button, the channel-swap
 * icon, the "more nearby" badge and the help link; initView wires each of them to onClick.
 */
class NonLLStereoActivity : BaseActivity<NonLLStereoViewModel>(), View.OnClickListener {

    companion object {
        const val TAG = "NonLLStereoActivity"
        /**
         * The two channel labels that can be stored in secChannelName and returned to the caller
         * in the result intent when the group is quit.
         */
        const val left_channel = "left channel"
        const val right_channel = "right channel"
        /**
         * These are the `what` codes that MessageHandler.handleMessage switches on. removeMessages
         * cancels pending messages by the same code, so every value must stay distinct from the
         * others.
         */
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
        private const val MSG_TURN_ON_AC = 2034
        private const val MSG_STEREO_UNLINK_SECONDARY = 2035
        private const val MSG_STEREO_DESTROY_PRIMARY = 2036
        private const val MSG_STEREO_DESTROY_SECONDARY = 2037
        private const val MSG_STEREO_DISMISS_FAILURE = 2038
        private const val MSG_STEREO_FAILURE = 2039
        private const val MSG_PRIMARY_SET_LEFT_CHANNEL = 2033
        /**
         * Time in milliseconds (30 s) that a search with no usable partner runs before
         * MSG_HELP_SHORT_DELAY reveals the help link.
         */
        private const val HELP_LONG_TIMEOUT = 30_000
    }

    /**
     * Tracks whether the main speaker's link mode (PB or AC) is on. initPBUIStatus seeds it from
     * the device role. sendMsgForPBStatus sets it at once, and updatePBStatus sets it again one
     * second later. It gates both the grouped layout and the dashboard exit.
     */
    private var isPBOn: Boolean = true
    /**
     * Set while the left channel layout's swap animation runs. switchChannel ignores taps while it
     * is true, so the two layouts cannot be translated twice at once.
     */
    private var isTranslating: Boolean = false

    private var iv_stereo_back: ImageView? = null
    private var iv_stereo_ellipse: ImageView? = null
    private var btn_stereo_next: AppButton? = null
    private var tv_create_Stereo: CustomFontTextView? = null
    private var stereo_on_layout: ConstraintLayout? = null
    private var find_other_spk_layout: ConstraintLayout? = null
    private var left_channel_layout: ConstraintLayout? = null
    private var right_channel_layout: ConstraintLayout? = null

    private var iv_left_channel: ImageView? = null
    private var iv_right_channel: ImageView? = null
    private var iv_switch_channel: ImageView? = null
    /**
     * Signed horizontal offset from the left channel layout to the right one, negated after every
     * swap. It starts at 0, and updateStereoStatus reads a negative value as "layouts currently
     * swapped", which mirrors which views get the main speaker.
     */
    private var imgX = 0f

    private var nameLeftX = 0f
    private var nameRightX = 0f

    private var tv_power_on_desc: CustomFontTextView? = null
    private var tv_find_another_speaker: CustomFontTextView? = null
    private var tv_nearby_device_count: CustomFontTextView? = null
    private var layout_add_nearby: ConstraintLayout? = null

    private var pbStereoMoreNonLLSpeakersFragment: NonLLStereoMoreSpeakersFragment? = null
    private var pbStereoHelpFragment: PBStereoHelpFragment? = null
    private var pbStereoPopUpFragment: PBStereoPopUpFragment? = null
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null

    /**
     * Last status received from the view model. It is seeded by getPartyBoostStatus in
     * initPBUIStatus, then replaced by each LiveData emission.
     */
    private var currentStatus: SpeakerPartyBoostStatus? = null
    /**
     * The chosen partner speaker. It can come from the nearby scan (first candidate or group-id
     * match), from the more-speakers dialog, or from the view model once a group is reported.
     */
    private var secondaryDevice: HmDevice? = null
    /**
     * Captured when the user taps quit, and sent back as intent extras by handleUnlinkStereo.
     * secChannelName switches to the left label only when the main speaker is on the right
     * channel; otherwise it keeps its initial right label.
     */
    private var secDevName: String? = null
    private var secChannelName: String? = "right channel"

    /**
     * Operation flags. While creating, quitting or resuming is set, updatePBUIStatus skips or
     * limits redraws and sendMsgForPBStatus will not leave the screen. handleStereoFailure,
     * updateStereoOnUI and the success events clear them.
     */
    private var isStereoGroupCreating = false
    private var isStereoGroupQuitting = false
    private var isStereoGroupResuming = false
    /**
     * Set while a search with no partner is waiting, so the help timer and the right-speaker
     * animation are scheduled once instead of on every refresh.
     */
    private var isSearchingNearbyDevice = false

    /**
     * Lottie views: the group-creation animation plays in a loop, and the per-side speaker
     * animations mark an empty slot that is still waiting for a partner.
     */
    private var stereo_create_anim: LottieAnimationView? = null
    private var right_spk_anim: LottieAnimationView? = null
    private var left_spk_anim: LottieAnimationView? = null
    private var imgLeftSpk: ImageView? = null
    private var nameLeftSpk: CustomFontTextView? = null
    private var imgRightSpk: ImageView? = null
    private var nameRightSpk: CustomFontTextView? = null
    private var tv_stereo_creating: CustomFontTextView? = null
    private var tv_stereo_ungroup: CustomFontTextView? = null

    /**
     * Bound to the main looper and built at construction. Delayed device commands posted here
     * therefore run on the UI thread, and onDestroy can drop all of them in one call.
     */
    internal val messageHandler = MessageHandler(this)

    /**
     * Obtains the view model through the shared factory, so it is scoped to this activity's
     * viewModelStore.
     */
    override fun createViewModel(): NonLLStereoViewModel =
        ViewModelProvider(
            viewModelStore, BaseViewModelFactory.getInstance()
        ).get(NonLLStereoViewModel::class.java)

    /**
     * Setup order matters. The language is applied first, then the screen closes at once if there
     * is no main device. initView must run before initPBUIStatus because the status update writes
     * into the views, and the observer is attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        if (mainDevice == null) {
            finish()
            return
        }

        // Lets the layout draw behind a transparent status bar. The back arrow's top margin is
        // then pushed down by initStereoBackButton.
        val decorView: View = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        val window = this.window
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)

        setContentView(R.layout.activity_non_lls_stereo)

        // Gives the root layout a bottom margin equal to the system-bar inset so content sits
        // above the navigation bar. The insets are returned unchanged so the views below still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.stereo_root_layout)) { view, insets ->
            val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = barInsets.bottom
            insets
        }

        initView()
        initPBUIStatus()
        // Every status emission, including the current value LiveData delivers when the observer
        // starts, is stored and then run through updatePBUIStatus.
        viewModel?.speakerPBStatus?.observe(this, Observer { status ->
            this@NonLLStereoActivity.currentStatus = status
            updatePBUIStatus()
        })

        // The quit text is two strings joined by two spaces, and only the second string is
        // clickable. For example, if the first string is 10 characters long, the span covers 12 up
        // to 12 plus the second string's length.
        val text =
            getString(R.string.quit_stereo_group) + "  " + getString(R.string.quit_group)
        val spannableValue: SpannableString = SpannableString(text)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // Starts the quit sequence. It marks quitting so status redraws are frozen, shows the
            // quit pop-up, records which name and channel to report back, then schedules the
            // device steps by flow type. The last step, MSG_STEREO_UNLINK_UI_UPDATE, runs
            // handleUnlinkStereo, which finishes the screen.
            override fun onClick(widget: View) {
                Logger.d(TAG, "tv_stereo_ungroup clicked")
                // Collapses the selection to index 0 and redraws, so the tapped link does not stay
                // highlighted.
                val selection = (widget as TextView).text
                Selection.setSelection(selection as Spannable, 0)
                widget.invalidate()

                viewModel?.logStereoEvents("quit_group")

                this@NonLLStereoActivity.isStereoGroupQuitting = true
                displayResumeDialog(true)
                val based: HmDevice? = mainDevice
                if (based != null) {
                    // The main speaker is on the right channel, so the partner that remains is
                    // reported as the left one.
                    if (based.channel == AudioChannel.STEREO_RIGHT) {
                        secChannelName = left_channel
                    }
                    secDevName = secondaryDevice?.deviceName.toString()
                    Logger.d(
                        TAG,
                        "current main channel : " + based.channel.name + " and secChannelName: " + secChannelName + " and secDevName: " + secDevName
                    )

                    // New-flow timeline: the primary is destroyed at 0 ms and unlinked at 1200 ms.
                    // If the partner is BLE connected, a reconnect is requested at 1000 ms and the
                    // final UI step waits until 6000 ms. Otherwise the UI step runs at 2000 ms.
                    if (DeviceUtils.supportNewStereoFlow(based.devicePid)) {
                        Logger.d(TAG, "destroyStereoGroup")
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_PRIMARY, 0)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_PRIMARY, 1200)

                        if (secondaryDevice != null) {
                            if (secondaryDevice?.isConnected == true) {
                                Logger.d(
                                    TAG,
                                    "Secondary device is ble connected so send destroy stereo group."
                                )
                                messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 6000)
                                // When PAGE_SECONDARY_BLE_CONNECTED follows this request,
                                // onSecondaryBLEConnected sees quitting set and takes its
                                // destroy-and-unlink-secondary branch. The 6000 ms UI delay leaves
                                // room for that.
                                messageHandler.sendEmptyMessageDelayed(
                                    MSG_SECONDARY_DEVICE_BLE_CONNECT, 1000
                                )
                            } else {
                                messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 2000)
                            }
                        } else {
                            messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 2000)
                        }
                    } else {
                        // Older flow: the main speaker's channel is cleared to NONE_CHANNEL, link
                        // mode is turned off at 500 ms, and the screen closes through
                        // handleUnlinkStereo at 1000 ms.
                        DeviceMgr.getDeviceController(based)
                            ?.setAudioChannel(based, AudioChannel.NONE_CHANNEL, null)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_PRIMARY, 500)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_UI_UPDATE, 1000)
                    }
                }
            }

            // Replaces the default link look with bold white text and no underline.
            override fun updateDrawState(ds: TextPaint) {
                val font: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                ds.typeface = font
                ds.color = this@NonLLStereoActivity.getColor(com.quavorio.jbl.portable.R.color.white)
                ds.isUnderlineText = false
            }
        }
        spannableValue.setSpan(
            clickableSpan,
            (getString(R.string.quit_stereo_group) + "  ").length,
            (getString(R.string.quit_stereo_group) + "  ").length + (getString(R.string.quit_group)).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_stereo_ungroup?.text = spannableValue
        // ClickableSpan only receives taps when the TextView uses a link movement method.
        tv_stereo_ungroup?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending message, so delayed destroy or unlink commands do not
        // run after the activity is gone.
        messageHandler.removeCallbacksAndMessages(null)
    }

    private fun initView() {
        iv_stereo_back = findViewById(R.id.iv_stereo_back)
        iv_stereo_ellipse = findViewById(R.id.iv_stereo_ellipse)
        tv_create_Stereo = findViewById(R.id.tv_create_Stereo)
        btn_stereo_next = findViewById(R.id.btn_stereo_next)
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
        tv_power_on_desc = findViewById(R.id.tv_power_on_desc)

        iv_stereo_back?.setOnClickListener(this)
        btn_stereo_next?.setOnClickListener(this)
        iv_switch_channel?.setOnClickListener(this)
        layout_add_nearby?.setOnClickListener(this)
        tv_find_another_speaker?.setOnClickListener(this)

        // The label inserted into the power-on hint depends on the main product's AURACAST_SUPPORT
        // feature flag.
        var partyBoostString = getString(R.string.partyboost)
        if (mainDevice != null && DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid, "AURACAST_SUPPORT"
            )
        ) {
            partyBoostString = getString(R.string.auracast)
        }
        tv_power_on_desc?.text = getString(R.string.power_on_other_spk_desc, partyBoostString)

        initStereoBackButton()
    }

    /**
     * Pushes the back arrow below the status bar. On API 30 and above it uses the status-bar inset
     * plus 3 dp; for example, a 66 px inset at density 2.75 gives 66 + 8 = 74 px. Older versions
     * use DisplayHelper's height with no extra padding.
     */
    private fun initStereoBackButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            iv_stereo_back?.setOnApplyWindowInsetsListener { view, insets ->
                val statusBarHeight = (insets.getInsets(WindowInsets.Type.statusBars()).top + (3 * resources.displayMetrics.density).toInt())
                Logger.d(TAG, "statusBarHeight using windowInset: $statusBarHeight")
                iv_stereo_back?.let { backView ->
                    val params = backView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, statusBarHeight, 0, 0)
                    backView.layoutParams = params
                }
                insets
            }
        } else {
            val statusBarHeight = DisplayHelper.getStatusBarHeight(this)
            Logger.d(TAG, "statusBarHeight using getStatusBarHeight : $statusBarHeight")
            iv_stereo_back?.let { backView ->
                val params = backView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, statusBarHeight, 0, 0)
                backView.layoutParams = params
            }
        }
    }

    /**
     * Records the new link state at once, then queues MSG_UPDATE_PB_STATUS for one second later,
     * and that message runs updatePBStatus.
     */
    private fun sendMsgForPBStatus(status: Boolean) {
        isPBOn = status
        // When PB/Auracast is turned Off while the device is grouped, go back to the dashboard.
        if (!isStereoGroupQuitting && !isStereoGroupResuming && !isStereoGroupCreating && mainDevice != null) {
            // This exit applies only when no operation is running, link mode just went off, the
            // view model reports a resumable group, and the grouped view with the quit link is on
            // screen.
            if (!isPBOn && viewModel?.checkStereoResume() == true && tv_stereo_ungroup?.visibility == View.VISIBLE) {
                Logger.d(
                    TAG,
                    "Auracast/PB is Off when device is in stereo group, so go to dashboard!"
                )
                finishAfterTransition()
            }
        }
        // The Boolean is boxed into obj, and handleMessage casts it back. This message code
        // therefore must always carry a Boolean.
        val message: Message = Message()
        message.obj = status
        message.what = MSG_UPDATE_PB_STATUS
        messageHandler.sendMessageDelayed(message, 1000)
    }

    /**
     * A zero delay still defers turnOnAC until the current onChanged dispatch has returned.
     */
    private fun sendMsgForACOn() {
        val message: Message = Message()
        message.what = MSG_TURN_ON_AC
        messageHandler.sendMessageDelayed(message, 0)
    }

    /**
     * Turns link mode on for each speaker whose role is NORMAL or UNKNOWN. For the main speaker
     * the role is read from stereoAuraCastGroupInfo, so a null info gives a null role and nothing
     * is sent to that speaker.
     */
    private fun turnOnAC() {
        mainDevice?.let {
            Logger.d(TAG, "Main device Role is : " + it.stereoAuraCastGroupInfo?.role.toString())
            if (it.stereoAuraCastGroupInfo?.role == DeviceRole.NORMAL || it.stereoAuraCastGroupInfo?.role == DeviceRole.UNKNOWN) {
                Logger.d(TAG, "Turn on Auracast for Primary device")
                viewModel?.setLinkMode(true, it)
            }
        }
        secondaryDevice?.let {
            Logger.d(TAG, "Secondary device Role is : " + it.role)
            if (it.role == DeviceRole.NORMAL || it.role == DeviceRole.UNKNOWN) {
                Logger.d(TAG, "Turn on Auracast for Secondary device")
                viewModel?.setLinkMode(true, it)
            }
        }
    }

    /**
     * Runs one second after a link change. During creation with link mode on, it places the main
     * speaker on the left channel. This is how the older flow, which first had to turn link mode
     * on in createStereoGroup, gets its channel set.
     */
    fun updatePBStatus(pbStatus: Boolean) {
        isPBOn = pbStatus
        Logger.d(TAG, "updatePBStatus called and isPBOn : $isPBOn")
        if (this.isStereoGroupCreating && isPBOn) {
            Logger.d(TAG, "Stereo Group creation in progress. So set primary channel to Left.")
            mainDevice?.let { based ->
                DeviceMgr.getDeviceController(based)?.setAudioChannel(
                    based, AudioChannel.STEREO_LEFT, null
                )
            }
        }
        updatePBUIStatus()
    }

    /**
     * Shows the next button but disables it, with half-white text and the disabled drawable.
     */
    fun startStereoSearchAnim() {
        btn_stereo_next?.visibility = View.VISIBLE
        btn_stereo_next?.isEnabled = false
        btn_stereo_next?.setTextColor(this.resources.getColor(R.color.half_white, this.theme))
        btn_stereo_next?.background = ContextCompat.getDrawable(
            this, R.drawable.rectangle_with_round_corner_disabled
        )
    }

    /**
     * Undoes the dimming that onClick applies to the swap icon, 500 ms after the tap.
     */
    fun enableSwitchChannel() {
        iv_switch_channel?.alpha = 1.0F
        iv_switch_channel?.isEnabled = true
    }

    /**
     * Requests a BLE link to the partner. onChanged routes PAGE_SECONDARY_BLE_CONNECTED to
     * onSecondaryBLEConnected, which continues the create, resume or quit flow.
     */
    fun secDeviceBLEConnect() {
        secondaryDevice?.let { hmDevice ->
            viewModel?.attemptBleConnect(hmDevice)
        }
    }

    fun startStereoGrpCreateAnim() {
        stereo_create_anim?.visibility = View.VISIBLE
        // Loops until updateStereoOnUI or updateNearByUI hides the view.
        stereo_create_anim?.repeatCount = LottieDrawable.INFINITE
        stereo_create_anim?.playAnimation()
    }

    /**
     * Only makes the view visible; playback is not started here.
     */
    fun startRightSpkrAnim() {
        right_spk_anim?.visibility = View.VISIBLE
    }

    fun startLeftSpkAnim() {
        left_spk_anim?.visibility = View.VISIBLE
    }

    /**
     * Turns link mode off on the main speaker. This is step two of a quit, after the destroy
     * command.
     */
    fun unlinkStereoPrimary() {
        mainDevice?.let { based ->
            Logger.d(TAG, "Turn Off AC/PB for Primary device : " + based.deviceMAC)
            viewModel?.setLinkMode(false, based)
        }
    }

    /**
     * Same as unlinkStereoPrimary, but for the partner. onSecondaryBLEConnected queues it 500 ms
     * after the partner's destroy command.
     */
    fun unlinkStereoSecondary() {
        secondaryDevice?.let { based ->
            Logger.d(TAG, "Turn Off AC/PB for Secondary device : " + based.deviceMAC)
            viewModel?.setLinkMode(false, based)
        }
    }

    /**
     * A disconnect is requested only if the partner is currently connected.
     */
    fun disconnectSecDevice() {
        secondaryDevice?.let { based ->
            if (based.isConnected) {
                Logger.d(TAG, "disconnect the secondary device : " + based.deviceMAC)
                viewModel?.disconnectSecondaryDevice(based)
            }
        }
    }

    /**
     * Sends the destroy-group command to the main speaker. It is queued at 0 ms, both when
     * quitting in the new flow and before re-creating a group.
     */
    fun destroyPrimaryStereo() {
        mainDevice?.let { based ->
            Logger.d(TAG, "destroyPrimaryStereo called ")
            viewModel?.destroyStereoGroup(based)
        }
    }

    fun destroySecondaryStereo() {
        secondaryDevice?.let { based ->
            Logger.d(TAG, "destroySecondaryStereo called ")
            viewModel?.destroyStereoGroup(based)
        }
    }

    /**
     * Final quit step. The main role is reset locally, success is decided, the partner is
     * disconnected, the result intent is set, and the screen closes.
     */
    fun handleUnlinkStereo() {
        Logger.d(TAG, "handleUnlinkStereo called ")
        mainDevice?.role = DeviceRole.NORMAL

        // Success stays true only if the main speaker has no product id. With a product id,
        // success is reported only in the new flow when the partner's role reads NORMAL; a null
        // partner gives a null role and counts as failed.
        var isStereoQuitSuccess = true
        val devicePid = mainDevice?.devicePid
        if (devicePid != null) {
            isStereoQuitSuccess = false
            if (DeviceUtils.supportNewStereoFlow(devicePid)) {
                if (secondaryDevice?.role != DeviceRole.NORMAL) {
                    // if the role is not normal, that means quit is unsuccessful
                    Logger.d(TAG, "Secondary Device Role is not Normal, so quit is unsuccessful")
                } else {
                    isStereoQuitSuccess = true
                }
            }
        }
        if (isStereoQuitSuccess) {
            viewModel?.logStereoEvents("quit_group_succeeded")
        } else {
            viewModel?.logStereoEvents("quit_group_failed")
        }

        disconnectSecDevice()
        Logger.d(TAG, "secDevName :  $secDevName ");
        // Sets a shared flag before finishing.
        ConnectDeviceType.showStereoNotif = true
        // The name, channel and success extras are returned only when a partner was known at quit
        // time.
        if (secondaryDevice != null && secDevName != null) {
            val intent = Intent()
            intent.putExtra("secBleStatus", isStereoQuitSuccess)
            intent.putExtra("secDevName", secDevName)
            intent.putExtra("secChannelName", secChannelName)
            setResult(RESULT_OK, intent)
        }
        finishAfterTransition()
    }

    /**
     * Called HELP_LONG_TIMEOUT after a search starts without a partner. updateStereoOnUI,
     * createStereoGroup and a found candidate all cancel that message first.
     */
    fun enableHelp() {
        tv_find_another_speaker?.visibility = View.VISIBLE
    }

    private fun initPBUIStatus() {
        Logger.d(TAG, "initPBUIStatus called ")
        currentStatus = viewModel?.getPartyBoostStatus()
        // Any role other than NORMAL, including UNKNOWN or MASTER, counts as link mode already on.
        mainDevice?.let {
            isPBOn = it.role != DeviceRole.NORMAL
        }
        updatePBUIStatus()
    }

    /**
     * Central redraw. It returns early while an operation must not be disturbed. It keeps the
     * grouped layout when link mode is on and the status is a stereo one. Otherwise it clears the
     * grouped views and rebuilds the nearby search.
     */
    private fun updatePBUIStatus() {
        // During creation only a full pair status (left-right or right-left) may redraw. A
        // one-speaker status is ignored until the group forms.
        if (isStereoGroupCreating && (currentStatus != SpeakerPartyBoostStatus.stereo_left_right && currentStatus != SpeakerPartyBoostStatus.stereo_right_left)) {
            // Do not update UI during stereo creation process
            Logger.d(TAG, "device is in stereo creating mode! ")
            return
        }

        if (isStereoGroupQuitting) {
            // Do not update UI during stereo quit process
            Logger.d(TAG, "device is in stereo quit mode! ")
            return
        }

        // During a resume the pop-up closes only on real success. In the new flow that needs link
        // mode on and a partner from the view model whose role is not NORMAL. In the older flow it
        // needs link mode on and any partner from the view model.
        if (isStereoGroupResuming) {
            // Do not update UI during stereo resume for new stereo flow
            mainDevice?.let { based ->
                if (DeviceUtils.supportNewStereoFlow(based.devicePid)) {
                    // With link mode on but no local partner, this block is skipped and the method
                    // falls through to the normal redraw below.
                    if (secondaryDevice != null || (!isPBOn && secondaryDevice == null)) {
                        Logger.d(TAG, "device is in stereo resume mode for AC! ")
                        val resumedDevice = viewModel?.secondaryDevice
                        if (resumedDevice == null || resumedDevice.role == DeviceRole.NORMAL || !isPBOn) {
                            Logger.d(TAG, "device is still in stereo resume mode for AC! ")
                            return
                        }
                        Logger.d(TAG, "Stereo Group resume Success as Secondary device is found!")
                        handleResumeSuccess()
                    }
                } else { // Partyboost
                    if (!isPBOn) {
                        Logger.d(TAG, "device is in stereo resume mode for PB! ")
                        return
                    }
                    if (viewModel?.secondaryDevice != null) {
                        Logger.d(
                            TAG, "Stereo Group resume Success as PB Secondary device is found!"
                        )
                        handleResumeSuccess()
                    }
                }
            }
        }

        // updateStereoStatus is called here for its drawing, and only when link mode is on,
        // because && stops before it otherwise.
        if (isPBOn && updateStereoStatus(currentStatus)) {
            messageHandler.removeMessages(MSG_STEREO_FAILURE)

            // The pop-up is closed and resuming cleared when not resuming at all, or when resuming
            // with no local partner and no quit in progress.
            if ((!isStereoGroupQuitting && isStereoGroupResuming && secondaryDevice == null) || !isStereoGroupResuming) {
                dismissStereoPopUpDialog()
                isStereoGroupResuming = false
            }

            isSearchingNearbyDevice = false
            return
        }
        // Reached when link mode is off or the status is not one of the stereo states.
        tv_stereo_creating?.visibility = View.GONE
        find_other_spk_layout?.visibility = View.GONE
        stereo_on_layout?.visibility = View.GONE
        tv_stereo_ungroup?.visibility = View.GONE
        updateNearByUI()
    }

    private fun handleResumeSuccess() {
        dismissStereoPopUpDialog()
        isStereoGroupResuming = false
        viewModel?.logStereoEvents("resume_group_succeeded")
    }

    /**
     * Draws the speakers for a stereo status. It returns true for the two one-speaker and two
     * full-pair statuses, and false for anything else, including null. A negative imgX means the
     * two channel layouts are physically swapped, so the main speaker is drawn into the opposite
     * views to keep it on the side its status names.
     */
    private fun updateStereoStatus(status: SpeakerPartyBoostStatus?): Boolean {
        when (status) {
            // One-speaker state: the main speaker fills one slot, the other slot is blanked, the
            // find-another-speaker layout shows, and the empty slot's animation starts after 100
            // ms. This redraw is suppressed while any operation flag is set.
            SpeakerPartyBoostStatus.stereo_only_left -> {
                if (!isStereoGroupCreating && !isStereoGroupQuitting && !isStereoGroupResuming) {
                    updateStereoOnUI()
                    // Swapped layouts, for example imgX = -400: the right-hand views now sit on
                    // the visible left, so the main speaker is drawn there.
                    if (imgX < 0) {
                        mainDevice?.let { based ->
                            nameRightSpk?.visibility = View.VISIBLE
                            nameRightSpk?.text = based.deviceName
                            imgRightSpk?.let { setProductImageResource(based, it) }
                        }
                        imgLeftSpk?.setImageResource(0)
                        nameLeftSpk?.visibility = View.INVISIBLE
                        right_spk_anim?.visibility = View.GONE
                        find_other_spk_layout?.visibility = View.VISIBLE
                        tv_stereo_creating?.visibility = View.GONE
                        // The visibility check keeps repeated status emissions from queuing
                        // duplicate animation messages.
                        if (left_spk_anim?.visibility != View.VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(
                                MSG_START_LEFT_SPEAKER_ANIM, 100
                            )
                        }
                    } else {
                        mainDevice?.let { based ->
                            nameLeftSpk?.visibility = View.VISIBLE
                            nameLeftSpk?.text = based.deviceName
                            imgLeftSpk?.let { setProductImageResource(based, it) }
                        }
                        imgRightSpk?.setImageResource(0)
                        nameRightSpk?.visibility = View.INVISIBLE
                        left_spk_anim?.visibility = View.GONE
                        find_other_spk_layout?.visibility = View.VISIBLE
                        tv_stereo_creating?.visibility = View.GONE
                        if (right_spk_anim?.visibility != View.VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(MSG_START_RIGHT_SPEAKER_ANIM, 100)
                        }
                    }

                    // Runs after updateStereoOnUI, which already calls it, so both paths leave the
                    // swap icon in the same state.
                    setChannelSwitchVisibility()
                }
            }

            // Mirror of the only-left case with the sides reversed. It always yields true, either
            // here or through the final return.
            SpeakerPartyBoostStatus.stereo_only_right -> {
                if (!isStereoGroupCreating && !isStereoGroupQuitting && !isStereoGroupResuming) {
                    updateStereoOnUI()
                    if (imgX < 0) {
                        mainDevice?.let { based ->
                            nameLeftSpk?.visibility = View.VISIBLE
                            nameLeftSpk?.text = based.deviceName
                            imgLeftSpk?.let { setProductImageResource(based, it) }
                        }
                        imgRightSpk?.setImageResource(0)
                        nameRightSpk?.visibility = View.INVISIBLE
                        left_spk_anim?.visibility = View.GONE
                        find_other_spk_layout?.visibility = View.VISIBLE
                        tv_stereo_creating?.visibility = View.GONE
                        if (right_spk_anim?.visibility != View.VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(MSG_START_RIGHT_SPEAKER_ANIM, 100)
                        }
                    } else {
                        mainDevice?.let { based ->
                            nameRightSpk?.visibility = View.VISIBLE
                            nameRightSpk?.text = based.deviceName
                            imgRightSpk?.let { setProductImageResource(based, it) }
                        }
                        imgLeftSpk?.setImageResource(0)
                        nameLeftSpk?.visibility = View.INVISIBLE
                        right_spk_anim?.visibility = View.GONE
                        find_other_spk_layout?.visibility = View.VISIBLE
                        tv_stereo_creating?.visibility = View.GONE
                        if (left_spk_anim?.visibility != View.VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(MSG_START_LEFT_SPEAKER_ANIM, 100)
                        }
                    }

                    setChannelSwitchVisibility()

                    return true
                }
            }

            // Full pair with the main speaker on the right. The partner is refreshed from the view
            // model first so its name and icon are current. Both speaker animations and the
            // creation hint are then hidden.
            SpeakerPartyBoostStatus.stereo_right_left -> {
                updateSecondaryDevice()
                updateStereoOnUI()
                // Swapped layouts: the left views sit on the right, so the main speaker goes into
                // them.
                if (imgX < 0) {
                    mainDevice?.let { based ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = based.deviceName
                        imgLeftSpk?.let { setProductImageResource(based, it) }
                    }
                    secondaryDevice?.let { secDevice ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = secDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(secDevice, it) }
                    }
                    left_spk_anim?.visibility = View.GONE
                    right_spk_anim?.visibility = View.GONE
                    find_other_spk_layout?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    return true
                } else {
                    mainDevice?.let { based ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = based.deviceName
                        imgRightSpk?.let { setProductImageResource(based, it) }
                    }
                    secondaryDevice?.let { secDevice ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = secDevice.deviceName
                        imgLeftSpk?.let { setProductImageResource(secDevice, it) }
                    }
                    right_spk_anim?.visibility = View.GONE
                    left_spk_anim?.visibility = View.GONE
                    find_other_spk_layout?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    return true
                }
            }

            // Full pair with the main speaker on the left. Apart from the sides, it is the same as
            // the right-left case.
            SpeakerPartyBoostStatus.stereo_left_right -> {
                updateSecondaryDevice()
                updateStereoOnUI()
                if (imgX < 0) {
                    mainDevice?.let { based ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = based.deviceName
                        imgRightSpk?.let { setProductImageResource(based, it) }
                    }
                    secondaryDevice?.let { secDevice ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = secDevice.deviceName
                        imgLeftSpk?.let { setProductImageResource(secDevice, it) }
                    }
                    right_spk_anim?.visibility = View.GONE
                    left_spk_anim?.visibility = View.GONE
                    find_other_spk_layout?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    return true
                } else {
                    mainDevice?.let { based ->
                        nameLeftSpk?.visibility = View.VISIBLE
                        nameLeftSpk?.text = based.deviceName
                        imgLeftSpk?.let { setProductImageResource(based, it) }
                    }
                    secondaryDevice?.let { secDevice ->
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = secDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(secDevice, it) }
                    }
                    right_spk_anim?.visibility = View.GONE
                    left_spk_anim?.visibility = View.GONE
                    find_other_spk_layout?.visibility = View.GONE
                    tv_stereo_creating?.visibility = View.GONE
                    return true
                }
            }

            else -> {
                // Null or any other status tells updatePBUIStatus to fall back to the nearby
                // search.
                return false
            }
        }
        return true
    }

    /**
     * The swap icon is hidden for new-flow products and for products with the AIR_TOUCH_STEREO
     * feature, and shown for all others. If there is no main device, nothing changes.
     */
    private fun setChannelSwitchVisibility() {
        mainDevice?.let { based ->
            if (DeviceUtils.supportNewStereoFlow(based.devicePid) || DeviceUtils.isSupportedFeature(
                    based.devicePid, "AIR_TOUCH_STEREO"
                )
            ) {
                iv_switch_channel?.visibility = View.GONE
            } else {
                iv_switch_channel?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switches to the grouped layout: the pending help message is cancelled, the search controls
     * are hidden, both channel markers and the quit link are shown, and the title is set.
     */
    private fun updateStereoOnUI() {
        stereo_on_layout?.visibility = View.VISIBLE
        tv_stereo_ungroup?.visibility = View.VISIBLE

        // Cancel the pending help message
        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
        tv_find_another_speaker?.visibility = View.GONE
        btn_stereo_next?.visibility = View.GONE
        layout_add_nearby?.visibility = View.GONE
        stereo_on_layout?.visibility = View.VISIBLE
        find_other_spk_layout?.visibility = View.GONE
        tv_stereo_creating?.visibility = View.GONE

        stereo_create_anim?.visibility = View.GONE
        setChannelSwitchVisibility()
        tv_stereo_ungroup?.visibility = View.VISIBLE
        iv_left_channel?.visibility = View.VISIBLE
        iv_right_channel?.visibility = View.VISIBLE
        tv_create_Stereo?.text = getString(R.string.stereo_group)

        // Reaching the grouped layout is what ends creation; the creating guard in
        // updatePBUIStatus relies on this.
        isStereoGroupCreating = false
    }

    private fun updateSecondaryDevice() {
        secondaryDevice = viewModel?.secondaryDevice
    }

    /**
     * Rebuilds the search view. The main speaker goes on the left and the right slot is emptied.
     * Then either the resume path looks for the old partner, or the create path looks for any
     * eligible partner. Runs only when a main device exists.
     */
    private fun updateNearByUI() {
        Logger.d(TAG, " updateNearByUI called ")
        if (mainDevice != null) {
            // The list is copied so that removing the main speaker does not change the list the
            // view model holds.
            val nearbyList = ArrayList(viewModel?.getDeviceList(mainDevice!!.platform))
            nearbyList.remove(mainDevice)
            Logger.d(TAG, " nearbyList size : " + nearbyList.size)

            // Resume candidates: same product id, party allowed, not LLS. Role and connectability
            // are not checked here.
            val specialNearbyList: MutableList<HmDevice> = ArrayList()
            for (device in nearbyList) {
                if (mainDevice!!.devicePid == device.devicePid && device.isAllowParty && device.supportLLS != LLSSupportType.LLS) {
                    //only add non-LLS devices with the same pid and party allowed
                    specialNearbyList.add(device)
                }
            }

            Logger.d(TAG, " nearbyList size after pid filter: " + specialNearbyList.size)

            stereo_on_layout?.visibility = View.VISIBLE
            tv_stereo_ungroup?.visibility = View.GONE
            find_other_spk_layout?.visibility = View.GONE
            tv_stereo_creating?.visibility = View.GONE

            stereo_create_anim?.visibility = View.GONE
            iv_switch_channel?.visibility = View.GONE
            iv_left_channel?.visibility = View.INVISIBLE
            iv_right_channel?.visibility = View.INVISIBLE
            isStereoGroupCreating = false

            mainDevice?.let { based ->
                nameLeftSpk?.visibility = View.VISIBLE
                nameLeftSpk?.text = based.deviceName
                imgLeftSpk?.let { setProductImageResource(based, it) }
            }
            imgRightSpk?.setImageResource(0)
            nameRightSpk?.visibility = View.INVISIBLE
            left_spk_anim?.visibility = View.GONE
            tv_stereo_creating?.visibility = View.GONE

            btn_stereo_next?.visibility = View.VISIBLE
            // Resume mode: the button reads "resume" and is enabled even before a partner is
            // matched.
            if (viewModel?.checkStereoResume() == true) {
                // when device alread in resume mode
                btn_stereo_next?.text = getString(R.string.resume)
                btn_stereo_next?.isEnabled = true
                btn_stereo_next?.setTextColor(this.resources.getColor(R.color.white, this.theme))
                btn_stereo_next?.background = ContextCompat.getDrawable(
                    this, R.drawable.rectangle_with_round_corner
                )

                // Exact group-id match. If several devices match, the last one in the list wins,
                // because each match overwrites the previous one.
                var matchedDevice: HmDevice? = null
                for (device in specialNearbyList) {
                    if (device.stereoGroupId == mainDevice!!.stereoGroupId) {
                        matchedDevice = device
                    }
                }

                // otherwise pick a device with stereoGroupId 00 or none
                if (matchedDevice == null) {
                    // Fallback: the first candidate whose group id is the literal "00" or null.
                    matchedDevice = specialNearbyList.find { device ->
                        device.stereoGroupId == "00" || device.stereoGroupId == null
                    }
                }

                if (matchedDevice != null) {
                    // A fallback match has a different group id, so resuming becomes re-creating.
                    // For example, if the main id is "A1" and the fallback id is "00", this sets
                    // true and resets the view model's partner.
                    viewModel?.isRecreatingStereo = matchedDevice.stereoGroupId != mainDevice!!.stereoGroupId
                    if (viewModel?.isRecreatingStereo == true) {
                        viewModel?.resetSecondaryDevice()
                    }

                    isSearchingNearbyDevice = false
                    messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                    tv_find_another_speaker?.visibility = View.GONE
                    layout_add_nearby?.visibility = View.GONE

                    secondaryDevice = matchedDevice

                    // display the matched secondary device
                    secondaryDevice?.let { secDevice ->
                        right_spk_anim?.visibility = View.GONE
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = secDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(secDevice, it) }
                        Logger.d(
                            TAG,
                            "Found secondary device with matching Stereo Group Id : " + secondaryDevice?.deviceName + " and " + secondaryDevice?.deviceMAC + " and " + secondaryDevice?.stereoGroupId
                        )
                    }
                    // A partner is shown, so no search animation or help timer is scheduled.
                    return
                }

                // Only the first refresh without a match starts the animation and the 30 s help
                // timer; later refreshes leave the running countdown alone.
                if (!isSearchingNearbyDevice) {
                    // show help after a long timeout if no nearby device found in resume mode
                    isSearchingNearbyDevice = true
                    // start animation for right channel device
                    if (right_spk_anim?.visibility != View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(MSG_START_RIGHT_SPEAKER_ANIM, 100)
                    }
                    Logger.d(TAG, "Send message for Help")
                    messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                    messageHandler.sendEmptyMessageDelayed(
                        MSG_HELP_SHORT_DELAY, HELP_LONG_TIMEOUT.toLong()
                    )
                }
            } else {
                // when device alread in create mode
                viewModel?.isRecreatingStereo = false

                // Create mode: candidates must also have a NORMAL role and pass
                // checkForConnectable.
                btn_stereo_next?.text = getString(R.string.create)
                Logger.d(TAG, " nearbyList size : " + nearbyList.size)

                val filteredNearbyList: MutableList<HmDevice> = ArrayList()
                for (device in nearbyList) {
                    Logger.d(
                        TAG,
                        " device pid : " + device.devicePid + " , isConnectable : " + device.isConnectable + " , role : " + device.role
                    )
                    if (mainDevice!!.devicePid == device.devicePid && checkForConnectable(
                            device.isConnectable, device.devicePid
                        ) && device.role == DeviceRole.NORMAL && device.isAllowParty && device.supportLLS != LLSSupportType.LLS
                    ) {
                        //only add non-LLS devices with the same pid, normal role and party allowed
                        filteredNearbyList.add(device)
                    }
                }

                if (filteredNearbyList.isNotEmpty()) {
                    Logger.d(TAG, " create stereo nearbyList size after filter : " + filteredNearbyList.size)
                    for (device in filteredNearbyList) {
                        Logger.d(
                            TAG,
                            " device in nearbyList : mac ${device.deviceMAC}  and ${device.deviceName} and ble address${device.bleAddress}"
                        )
                    }

                    // nearby device found in create mode, so stop searching
                    Logger.d(
                        TAG, "nearbyList size is not zero, so display the nearby device"
                    )
                    isSearchingNearbyDevice = false

                    // For example, with 3 candidates the first is shown as the partner and the
                    // badge reads 2 more; with exactly 1 the badge is hidden.
                    if (filteredNearbyList.size > 1) {
                        layout_add_nearby?.visibility = View.VISIBLE
                        tv_nearby_device_count?.text = getString(
                            R.string.more, (filteredNearbyList.size - 1)
                        )
                    } else {
                        layout_add_nearby?.visibility = View.GONE
                    }

                    messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                    tv_find_another_speaker?.visibility = View.GONE
                    btn_stereo_next?.isEnabled = true
                    btn_stereo_next?.setTextColor(
                        this.resources.getColor(
                            R.color.white, this.theme
                        )
                    )
                    btn_stereo_next?.background = ContextCompat.getDrawable(
                        this, R.drawable.rectangle_with_round_corner
                    )
                    // The first candidate is taken as the partner again on every refresh. A pick
                    // made in the more-speakers dialog is used at once by createStereoGroup.
                    secondaryDevice = filteredNearbyList[0]

                    // display the first nearby device as secondary
                    secondaryDevice?.let { secDevice ->
                        right_spk_anim?.visibility = View.GONE
                        nameRightSpk?.visibility = View.VISIBLE
                        nameRightSpk?.text = secDevice.deviceName
                        imgRightSpk?.let { setProductImageResource(secDevice, it) }
                    }
                } else {
                    Logger.d(
                        TAG, "create stereo nearbyList size is zero"
                    )
                    // With no candidates, the button is disabled only when the search starts;
                    // later empty refreshes leave it unchanged.
                    if (!isSearchingNearbyDevice) {
                        // show help after a long timeout if no nearby device found in create mode
                        isSearchingNearbyDevice = true
                        // start animation for right channel device
                        if (right_spk_anim?.visibility != View.VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(
                                MSG_START_RIGHT_SPEAKER_ANIM, 100
                            )
                        }
                        Logger.d(TAG, "Send message for Help")
                        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
                        messageHandler.sendEmptyMessageDelayed(
                            MSG_HELP_SHORT_DELAY,
                            HELP_LONG_TIMEOUT.toLong()
                        )
                        btn_stereo_next?.isEnabled = false
                        btn_stereo_next?.setTextColor(
                            this.resources.getColor(
                                R.color.half_white, this.theme
                            )
                        )
                        btn_stereo_next?.background = ContextCompat.getDrawable(
                            this, R.drawable.rectangle_with_round_corner_disabled
                        )
                    }
                }
            }
        }
    }

    /**
     * For the two product ids matched by the DeviceUtils helpers, the advertised connectable flag
     * decides. Every other product counts as connectable.
     */
    private fun checkForConnectable(isConnectable: Boolean, devicePid: String?): Boolean {
        // isConnectable check is applicable only for Flip 7 and Charge 6
        if (DeviceUtils.isFlip7Pid(devicePid) || DeviceUtils.isCharge6Pid(devicePid)) {
            return isConnectable
        }
        return true
    }

    /**
     * Loads the product icon at 242 by 242, with the default speaker drawable as fallback.
     */
    private fun setProductImageResource(hmDevice: HmDevice, imageView: ImageView) {
        UiUtils.loadProductIcon(
            this, imageView, hmDevice, R.drawable.default_speaker,
            242, 242
        )
    }

    override fun onClick(v: View) {
        Logger.d(TAG, " ${v.id} clicked")
        when (v.id) {
            R.id.btn_stereo_next -> {
                Logger.d(TAG, "btn_stereo_next clicked")
                // Re-checked here because the button is disabled while a search has no partner.
                if (v.isEnabled) {
                    // Create Stereo group on click of next/resume button
                    createStereoGroup()
                }
            }

            // Back leaves the screen without changing any group.
            R.id.iv_stereo_back -> finishAfterTransition()

            R.id.iv_switch_channel -> {
                Logger.d(TAG, " iv_switch_channel clicked")
                // The icon is dimmed and disabled for 500 ms. Together with isTranslating, this
                // stops rapid taps from swapping twice.
                v.alpha = 0.6F
                v.isEnabled = false
                messageHandler.sendEmptyMessageDelayed(MSG_SWITCH_CHANNEL_ENABLE, 500)
                // false means the device's channel is switched as well as the layout.
                switchChannel(false)
            }

            R.id.layout_add_nearby -> {
                Logger.d(TAG, " layout_add_nearby clicked")
                displayMoreSpeakersDialog()
            }

            R.id.tv_find_another_speaker -> {
                Logger.d(TAG, " tv_find_other_spk clicked")
                displayHelpDialog()

                // The analytics event name depends on whether the screen is in resume or create
                // mode.
                if (viewModel?.checkStereoResume() == true) {
                    viewModel?.logStereoEvents("how_to_find_another_speaker_during_resume_group")
                } else {
                    viewModel?.logStereoEvents("how_to_find_another_speaker_during_create_group")
                }
            }
        }
    }

    /**
     * Only one help dialog at a time: the field stays set until its listener calls
     * dismissHelpDialog.
     */
    private fun displayHelpDialog() {
        if (pbStereoHelpFragment == null) {
            pbStereoHelpFragment = PBStereoHelpFragment()
            // The AC-specific help text is requested only for products with AURACAST_SUPPORT that
            // lack PARTYBOOST_BUTTON_SUPPORT.
            if (mainDevice != null && DeviceUtils.isSupportedFeature(
                    mainDevice!!.devicePid, "AURACAST_SUPPORT"
                ) && !DeviceUtils.isSupportedFeature(mainDevice!!.devicePid, "PARTYBOOST_BUTTON_SUPPORT")
            ) {
                val args = Bundle()
                args.putString("custom", "DEVICE_AURACAST")
                pbStereoHelpFragment?.arguments = args
            }
            pbStereoHelpFragment?.setListener(object : PBStereoHelpFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoHelpDialog dismissDialog")
                    dismissHelpDialog()
                }
            })
            pbStereoHelpFragment?.show(this.supportFragmentManager, "pbStereoHelpDialog")
        }
    }

    /**
     * The same pop-up is used for quitting, with the QUIT_STEREO type, and for resuming, with no
     * arguments. It stays up until dismissStereoPopUpDialog.
     */
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (pbStereoPopUpFragment == null) {
            pbStereoPopUpFragment = PBStereoPopUpFragment()
            if (isStereoQuit) {
                val args = Bundle()
                args.putString("stereo_msg_type", "QUIT_STEREO")
                pbStereoPopUpFragment?.arguments = args
            }
            pbStereoPopUpFragment?.show(this.supportFragmentManager, "pbStereoPopUpDialog")
        }
    }

    /**
     * Shows the failure message. It closes either when the user dismisses it, which also cancels
     * the pending auto-dismiss, or when MSG_STEREO_DISMISS_FAILURE fires 6.5 s after
     * handleStereoFailure queued it.
     */
    private fun displayFailDialog(failMsg: String) {
        if (stereoCancellableDialogFragment == null) {
            stereoCancellableDialogFragment = StereoCancellableDialogFragment()
            val args = Bundle()
            args.putString("stereo_fail_msg", failMsg)
            stereoCancellableDialogFragment?.arguments = args
            stereoCancellableDialogFragment?.setListener(object : StereoCancellableDialogFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "StereoFailDialog dismissDialog")
                    messageHandler.removeMessages(MSG_STEREO_DISMISS_FAILURE)
                    dismissStereoFailDialog()
                }
            })

            stereoCancellableDialogFragment?.show(this.supportFragmentManager, "StereoFailDialog")
        }
    }

    /**
     * Animates the two channel layouts past each other. Unless justSwitchUI is set, it also asks
     * the view model to switch the device's channel.
     */
    private fun switchChannel(justSwitchUI: Boolean) {
        if (!isTranslating) {
            // Recomputes imgX from the layouts' current positions, so each swap moves them by
            // exactly the gap between them.
            layoutXValue()

            // Only the left layout's animation tracks isTranslating. Both animations start
            // together with the same default duration.
            left_channel_layout?.animate()?.translationXBy(imgX)?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isTranslating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isTranslating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isTranslating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            right_channel_layout?.animate()?.translationXBy(-imgX)
            // Worked example: with left at x=100 and right at x=500, imgX=400; the layouts move
            // +400 and -400, then imgX becomes -400. The next swap measures 100-500 = -400, moves
            // them back, and imgX returns to 400.
            imgX = -imgX

            var mStatus = viewModel?.currentPartyBoostStatus
            var channel = null as AudioChannel?
            Logger.d(TAG, " imgX = $imgX")
            Logger.d(
                TAG, " nameLeftX = $nameLeftX"
            )
            Logger.d(TAG, " nameRightX = $nameRightX")
            channel = mainDevice?.channel
            Logger.d(
                TAG, " 1 click switch " + "mStatus = $mStatus device channel = $channel"
            )

            if (!justSwitchUI) {
                mStatus = if (mStatus == SpeakerPartyBoostStatus.stereo_left_right) {
                    SpeakerPartyBoostStatus.stereo_right_left
                } else SpeakerPartyBoostStatus.stereo_left_right
                channel = mainDevice?.channel
                Logger.d(
                    TAG, " 2 click switch " + "mStatus = $mStatus device channel = $channel"
                )
                viewModel?.switchChannel()
            }
        }
    }

    /**
     * View.x includes translation, so after one swap the right layout sits left of the left one
     * and the difference comes out negative.
     */
    private fun layoutXValue() {
        val left_X = left_channel_layout?.x ?: 0.0F
        val right_X = right_channel_layout?.x ?: 0.0F
        imgX = right_X - left_X
        Logger.d(TAG, "imgX= $imgX")
    }

    /**
     * Starts either a resume or a create. It passes the partner's MAC to the view model, switches
     * to the grouped skeleton, sets the matching flag, and then on a background coroutine prepares
     * the main speaker before requesting the partner's BLE connection.
     */
    private fun createStereoGroup() {
        Logger.d(TAG, "createStereoGroup called")
        if (secondaryDevice != null) {
            secondaryDevice!!.deviceMAC?.let {
                Logger.d(TAG, "Selected Secondary device : $secondaryDevice")
                Logger.d(
                    TAG, "Selected Secondary device details: " + secondaryDevice!!.role + " , " + secondaryDevice!!.stereoGroupId + " , " + secondaryDevice!!.channel
                )
                viewModel?.setSecMacAddr(it)
            }
        }

        // Marked before any command is sent, so the view model knows a partner connection is under
        // way.
        viewModel?.isSecondaryDeviceConnectionInProgress = true
        layout_add_nearby?.visibility = View.GONE
        messageHandler.removeMessages(MSG_HELP_SHORT_DELAY)
        tv_find_another_speaker?.visibility = View.GONE
        btn_stereo_next?.visibility = View.GONE
        iv_left_channel?.visibility = View.INVISIBLE
        iv_right_channel?.visibility = View.INVISIBLE
        stereo_on_layout?.visibility = View.VISIBLE
        find_other_spk_layout?.visibility = View.GONE

        // A null view model also counts as resume here, because != false is true for null.
        if (viewModel?.checkStereoResume() != false && viewModel?.isRecreatingStereo != true) {
            // Set before the resume command so that status emissions caused by it are filtered by
            // the resuming guard in updatePBUIStatus.
            isStereoGroupResuming = true // set true before call to resume device
            displayResumeDialog(false)
            mainDevice?.let {
                Logger.d(
                    "NonLLStereoViewModel",
                    "Resume Stereo Connection by turning ON AC on Primary device : " + it.deviceMAC
                )
                // Sends the same mode byte 2 that onSecondaryBLEConnected uses on its
                // AURACAST_SUPPORT path.
                PortableControl.changeAuraCastMode(it, null, 2.toByte())
            }
            viewModel?.logStereoEvents("resume_stereo")
        } else {
            // When re-creating, the old group on the main speaker is destroyed first, at 0 ms.
            if (viewModel?.isRecreatingStereo == true) {
                // destroy device first
                messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_PRIMARY, 0)
            }
            isStereoGroupCreating = true
            tv_stereo_creating?.visibility = View.VISIBLE
            if (stereo_create_anim?.visibility != View.VISIBLE) {
                messageHandler.sendEmptyMessageDelayed(MSG_START_STEREO_CREATE_ANIM, 0)
            }
            viewModel?.logStereoEvents("create_stereo")
        }

        tv_create_Stereo?.text = getString(R.string.stereo_group)
        iv_switch_channel?.visibility = View.GONE

        mainDevice?.let { based ->
            nameLeftSpk?.text = based.deviceName
            imgLeftSpk?.let { setProductImageResource(based, it) }
        }
        secondaryDevice?.let { secDevice ->
            nameRightSpk?.text = secDevice.deviceName
            imgRightSpk?.let { setProductImageResource(secDevice, it) }
            Logger.d(
                TAG, "Selected Secondary device role is : " + secDevice.role
            )
        }

        // Runs off the main thread. When re-creating, it waits 500 ms so the queued destroy
        // reaches the main speaker before new commands.
        CoroutineScope(Dispatchers.IO).launch {
            if (viewModel?.isRecreatingStereo == true) {
                delay(500) // Let the first MSG_STEREO_DESTROY_PRIMARY process
            }

            // The main speaker is marked MASTER locally on both the resume and create paths.
            mainDevice?.let { based ->
                based.role = DeviceRole.MASTER

                if (!DeviceUtils.supportNewStereoFlow(based.devicePid)) {
                    // Older flow: if link mode is off it is turned on, and the left channel is set
                    // later by updatePBStatus once PAGE_LINK_ON arrives. If link mode is already
                    // on, the channel is set here directly.
                    if (!isPBOn) {
                        Logger.d(TAG, "Main device's PB to be turned ON!")
                        viewModel?.setLinkMode(true, based)
                    } else {
                        DeviceMgr.getDeviceController(based)?.setAudioChannel(
                            based, AudioChannel.STEREO_LEFT, null
                        )
                    }
                } else { // Only for Auracast Stereo
                    // New flow: link mode is turned on here only when no partner was chosen.
                    if (secondaryDevice == null) {
                        viewModel?.setLinkMode(true, based)
                    }
                }
            }

            Logger.d(TAG, "MSG_SECONDARY_DEVICE_BLE_CONNECT")
            // The BLE connect step is posted only after the main speaker's commands above have
            // been issued.
            withContext(Dispatchers.Main) {
                messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_DEVICE_BLE_CONNECT, 0)
            }
        }
    }

    /**
     * Dispatches view-model events. Each recognised value is handled and the method returns, and
     * unmatched values are ignored.
     */
    override fun onChanged(s: Any) {
        if (NonLLStereoViewModel.PAGE_FINISH_SELF == s) {
            finish()
            return
        }

        // Link turned off: the state is recorded, which may leave the screen, and a refresh is
        // queued.
        if (NonLLStereoViewModel.PAGE_LINK_OFF == s) {
            // This message is to be received after Auracast/Party Boost is turned OFF
            sendMsgForPBStatus(false)
            return
        }

        if (NonLLStereoViewModel.PAGE_LINK_ON == s) {
            // This message is to be received after Auracast/Party Boost is turned ON
            sendMsgForPBStatus(true)
            return
        }

        // Returns to the main tab screen and closes this one.
        if (NonLLStereoViewModel.PAGE_GOTO_PRODUCT_LIST == s) {
            MainTabActivity.backToMainTabActivity(applicationContext)
            finish()
            return
        }

        // Group formed in the older flow. All operation flags are cleared first, so the refresh
        // queued next is no longer blocked by the creating, resuming or quitting guards.
        if ("PAGE_LINKED_DEVICE_SUCCEED" == s) {
            Logger.d(
                TAG, " Stereo Group create Success for Partyboost device!"
            )

            // Reset stereo related flags
            isStereoGroupResuming = false
            isStereoGroupCreating = false
            isStereoGroupQuitting = false

            sendMsgForPBStatus(isPBOn)

            viewModel?.logStereoEvents("create_group_succeeded")
            return
        }

        // Routed to handleStereoFailure, which reacts only while creating or resuming.
        if ("PAGE_CONNECTED_DEVICE_FAILED" == s) {
            handleStereoFailure()
            return
        }

        // New-flow creation confirmed. Ignored unless creation is still flagged. Otherwise it
        // turns on link mode for any speaker that is still in a NORMAL or UNKNOWN role.
        if ("PAGE_AC_STEREO_CREATE_SUCCESS" == s) {
            if (isStereoGroupCreating) {
                // After Auracast stereo group is successfully created, turn on AC
                Logger.d(
                    TAG, " Auracast Stereo Group create success, So check and turn on Auracast! and secondary device is $secondaryDevice"
                )
                sendMsgForACOn()
                viewModel?.logStereoEvents("create_group_succeeded")
            }

            return
        }

        // Continues whichever operation asked for the partner's BLE connection.
        if (NonLLStereoViewModel.PAGE_SECONDARY_BLE_CONNECTED == s) {
            Logger.d(TAG, "PAGE_SECONDARY_BLE_CONNECTED")
            onSecondaryBLEConnected()
        }
    }

    /**
     * Shows the create-fail or resume-fail dialog and queues its auto-dismiss. In the older flow
     * the dialog is skipped when the view model already has a partner. Both flags are then
     * cleared.
     */
    private fun handleStereoFailure() {
        Logger.d(TAG, "handleStereoFailure called")
        if (isStereoGroupCreating) {
            mainDevice?.let { based ->
                if (DeviceUtils.supportNewStereoFlow(based.devicePid)) {
                    Logger.d(TAG, " Stereo Group create Fail for AC!")
                    val msg = getString(R.string.create_fail_desc)
                    displayFailDialog(msg)
                    // The refresh runs one second later, after both flags are cleared at the end
                    // of this method, so the search view can redraw. The immediate dashboard check
                    // in sendMsgForPBStatus is skipped because the flags are still set at this
                    // point.
                    sendMsgForPBStatus(isPBOn)
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DISMISS_FAILURE, 6500)
                } else {
                    if (viewModel?.secondaryDevice != null) {
                        Logger.d(
                            TAG, " Stereo Group create Success as Secondary device is found!"
                        )
                    } else { // Partyboost
                        Logger.d(
                            TAG, " Stereo Group create Fail for PB!"
                        )
                        val msg = getString(R.string.create_fail_desc)
                        displayFailDialog(msg)
                        sendMsgForPBStatus(isPBOn)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DISMISS_FAILURE, 6500)
                    }
                }
                viewModel?.logStereoEvents("create_group_failed")
            }
        } else if (isStereoGroupResuming) {
            mainDevice?.let { based ->
                if (DeviceUtils.supportNewStereoFlow(based.devicePid)) {
                    Logger.d(TAG, " Stereo Group resume Fail for AC!")
                    val msg = getString(R.string.resume_fail_desc)
                    displayFailDialog(msg)
                    sendMsgForPBStatus(isPBOn)
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DISMISS_FAILURE, 6500)
                } else {
                    if (viewModel?.secondaryDevice != null) {
                        Logger.d(
                            TAG,
                            " Stereo Group resume Success as Secondary device is found!"
                        )
                    } else { // Partyboost
                        Logger.d(
                            TAG,
                            " Stereo Group resume Fail for PB!"
                        )
                        val msg = getString(R.string.resume_fail_desc)
                        displayFailDialog(msg)
                        sendMsgForPBStatus(isPBOn)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DISMISS_FAILURE, 6500)
                    }
                }
                viewModel?.logStereoEvents("resume_group_failed")
            }
        }

        // Cleared whichever branch ran, so later status refreshes are not blocked.
        isStereoGroupCreating = false
        isStereoGroupResuming = false
    }

    /**
     * Next step after the partner's BLE link. The older flow turns on the partner's link mode,
     * with byte 2 for AURACAST_SUPPORT products and 1 for others. The new flow resumes both
     * speakers, tears down the partner's group, or sends the create commands.
     */
    private fun onSecondaryBLEConnected() {
        secondaryDevice?.let { secDevice ->
            if (!DeviceUtils.supportNewStereoFlow(secDevice.devicePid)) {
                if (DeviceUtils.isSupportedFeature(secDevice.devicePid, "AURACAST_SUPPORT")) {
                    Logger.d(TAG, "Turn On Auracast for secondary device")
                    PortableControl.changeAuraCastMode(secDevice, null, 2.toByte())
                } else { // For Partyboost Stereo
                    Logger.d(TAG, "Turn On PartyBoost for secondary device")
                    PortableControl.changeAuraCastMode(
                        secDevice, null, 1.toByte()
                    )
                }
                return
            } else { // For Auracast Stereo in the new stereo flow
                // Resume in the new flow applies only when the view model reports a resumable
                // group, it is not being re-created, and no quit is running.
                if (viewModel?.checkStereoResume() == true && viewModel?.isRecreatingStereo != true && !isStereoGroupQuitting) { // Resume stereo
                    Logger.d(
                        TAG,
                        "Resume Stereo Connection by turning ON AC on secondary device : " + secDevice.deviceMAC
                    )
                    // Turn On Primary Auracast
                    mainDevice?.let {
                        PortableControl.changeAuraCastMode(it, null, 2.toByte())
                    }
                    // Turn On Secondary Auracast
                    PortableControl.changeAuraCastMode(secDevice, null, 2.toByte())
                } else {
                    // Neither creating nor re-creating, which is the quit path: the partner's
                    // group is destroyed at 0 ms and its link mode is turned off at 500 ms.
                    if (!isStereoGroupCreating && viewModel?.isRecreatingStereo != true) { // Non Stereo Scenario
                        Logger.d(TAG, "Destroy Auracast Secondary Stereo Group")
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_DESTROY_SECONDARY, 0)
                        messageHandler.sendEmptyMessageDelayed(MSG_STEREO_UNLINK_SECONDARY, 500)
                        return
                    } else { // Create Stereo Scenario
                        // The primary receives its create command before the partner does.
                        Logger.d(TAG, "Create Auracast Stereo Group")

                        // Send the create stereo group command to both primary and secondary devices
                        viewModel?.createStereoGroupCommandToPrimary()
                        viewModel?.createStereoGroupCommandToSec()
                    }
                }
            }
        }
    }

    /**
     * Lists the other candidates. Picking one replaces the partner, closes the dialog and starts
     * createStereoGroup right away. Only one instance is shown until dismissMoreSpeakerDialog
     * clears the field.
     */
    private fun displayMoreSpeakersDialog() {
        if (pbStereoMoreNonLLSpeakersFragment == null) {
            pbStereoMoreNonLLSpeakersFragment = NonLLStereoMoreSpeakersFragment()
            pbStereoMoreNonLLSpeakersFragment?.setMainDevice(mainDevice)
            secondaryDevice?.let { secDevice ->
                pbStereoMoreNonLLSpeakersFragment?.setSecondaryDevice(secDevice)
            }
            pbStereoMoreNonLLSpeakersFragment?.setListener(object : NonLLStereoMoreSpeakersFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d(TAG, "pbStereoMoreSpeakersFragment dismissDialog")
                    dismissMoreSpeakerDialog()
                }

                override fun createStereoGroup(selDevice: HmDevice) {
                    setSecondaryDevice(selDevice)
                    Logger.d(
                        TAG, "createStereoGroup secondaryDevice is " + secondaryDevice?.deviceMAC + " and " + secondaryDevice?.deviceName
                    )
                    dismissMoreSpeakerDialog()
                    logStereoPartnerEvent()
                    this@NonLLStereoActivity.createStereoGroup()
                }
            })
            pbStereoMoreNonLLSpeakersFragment?.show(
                this.supportFragmentManager, "pbStereoMoreSpeakersDialog"
            )
        }
    }

    private fun logStereoPartnerEvent() {
        viewModel?.logStereoEvents("choose_stereo_partner")
    }

    private fun setSecondaryDevice(selDevice: HmDevice) {
        secondaryDevice = selDevice
    }

    /**
     * Each dismiss helper uses dismissAllowingStateLoss so it also works when called from a
     * delayed message after the activity state was saved. It then clears the field so the dialog
     * can be shown again.
     */
    private fun dismissHelpDialog() {
        if (pbStereoHelpFragment != null) {
            Logger.d(TAG, "pbStereoHelpFragment.dismiss() called")
            pbStereoHelpFragment?.dismissAllowingStateLoss()
            pbStereoHelpFragment = null
        }
    }

    private fun dismissMoreSpeakerDialog() {
        if (pbStereoMoreNonLLSpeakersFragment != null) {
            Logger.d(TAG, "pbStereoMoreSpeakersFragment.dismiss() called")
            pbStereoMoreNonLLSpeakersFragment?.dismissAllowingStateLoss()
            pbStereoMoreNonLLSpeakersFragment = null
        }
    }

    private fun dismissStereoPopUpDialog() {
        if (pbStereoPopUpFragment != null) {
            Logger.d(TAG, "pbStereoPopUpFragment.dismiss() called")
            pbStereoPopUpFragment?.dismissAllowingStateLoss()
            pbStereoPopUpFragment = null
        }
    }

    private fun dismissStereoFailDialog() {
        if (stereoCancellableDialogFragment != null) {
            Logger.d(TAG, "stereoCancellableDialogFragment.dismiss() called")
            stereoCancellableDialogFragment?.dismissAllowingStateLoss()
            stereoCancellableDialogFragment = null
        }
    }

    /**
     * On large screens it looks up a fragment under the tag "PBStereoMoreSpeakersFragment" and
     * asks it to resize. The as? cast makes this a no-op when no fragment of that type is found.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            Logger.v("OverridenMethods", "screensizeChanged")
        }

        val screenSize = newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            val dialog = supportFragmentManager.findFragmentByTag("PBStereoMoreSpeakersFragment")
            (dialog as? PBStereoMoreSpeakersFragment)?.updateDialogWidth()
        }
    }

    /**
     * Turns queued message codes into calls on the activity. It holds only a weak reference, so
     * delayed messages do not keep a finished activity alive, and each call is skipped once the
     * activity has been collected.
     */
    internal class MessageHandler(context: NonLLStereoActivity) :
        Handler(Looper.getMainLooper()) {

        private val weakReference: WeakReference<NonLLStereoActivity> =
            WeakReference(context)

        override fun handleMessage(msg: Message) {
            weakReference?.let {
                Logger.d(TAG, "Received message : " + msg.what)
                when (msg.what) {
                    MSG_UPDATE_PB_STATUS -> {
                        Logger.d(
                            TAG,
                            "Received message for MSG_UPDATE_PB_STATUS"
                        )
                        // The cast relies on sendMsgForPBStatus always putting a Boolean into obj
                        // for this code.
                        val pbStatus: Boolean = msg.obj as Boolean
                        it.get()?.updatePBStatus(pbStatus)
                    }

                    MSG_START_STEREO_SEARCHING_ANIM -> {
                        Logger.d(
                            TAG,
                            "Received message for searching animation"
                        )
                        it.get()?.startStereoSearchAnim()
                    }

                    MSG_SWITCH_CHANNEL_ENABLE -> it.get()?.enableSwitchChannel()
                    // This message triggers handleUnlinkStereo, the last step of every quit, which
                    // finishes the activity.
                    MSG_STEREO_UNLINK_UI_UPDATE -> it.get()?.handleUnlinkStereo()
                    MSG_SECONDARY_DEVICE_BLE_CONNECT -> it.get()?.secDeviceBLEConnect()
                    MSG_START_STEREO_CREATE_ANIM -> it.get()?.startStereoGrpCreateAnim()

                    MSG_START_RIGHT_SPEAKER_ANIM -> it.get()?.startRightSpkrAnim()

                    MSG_START_LEFT_SPEAKER_ANIM -> it.get()?.startLeftSpkAnim()

                    MSG_STEREO_UNLINK_PRIMARY -> it.get()?.unlinkStereoPrimary()

                    MSG_HELP_SHORT_DELAY -> it.get()?.enableHelp()
                    MSG_TURN_ON_AC -> it.get()?.turnOnAC()
                    MSG_STEREO_UNLINK_SECONDARY -> it.get()?.unlinkStereoSecondary()
                    MSG_STEREO_DESTROY_PRIMARY -> it.get()?.destroyPrimaryStereo()
                    MSG_STEREO_DESTROY_SECONDARY -> it.get()?.destroySecondaryStereo()
                    MSG_STEREO_DISMISS_FAILURE -> it.get()?.dismissStereoFailDialog()
                    // Routes to handleStereoFailure. updatePBUIStatus removes any pending message
                    // of this code whenever a stereo status is drawn.
                    MSG_STEREO_FAILURE -> {
                        Logger.d(TAG, "Received message for handleStereoFailure")
                        it.get()?.handleStereoFailure()
                    }
                }
            }
        }
    }
}
