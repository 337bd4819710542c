/*
 * Shows two stereo-paired speakers side by side at the bottom of the screen, and lets the user
 * swap their displayed positions or play a test tone on either one. When the view is built, the
 * primary speaker comes from the hosting StereoGroupDashboardActivity's mainDevice or, failing
 * that, from a MAC address in the arguments. Its partner is found by matching secMacAddress
 * against the scan manager's device list, and the primary's channel decides which icon goes on the
 * left. Shuffle and test-tone taps are forwarded to the DialogListener given to setListener.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.animation.Animator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils

class HmChannelAssignmentDialog : DialogFragment() {

    private var shuffleChannels: ImageView? = null
    private var testPrimaryAudio: ImageView? = null
    private var testSecondaryAudio: ImageView? = null
    private var speakerOne: ImageView? = null
    private var speakerTwo: ImageView? = null

    /**
     * Horizontal distance speakerOne moves on the next swap; layoutXValue recomputes it from the
     * views' current positions before each animation.
     */
    private var imgX: Float = 0f
    private var mListener: DialogListener? = null
    private var closeButton: ImageView? = null
    /**
     * True while speakerOne's swap animation runs, so switchChannel ignores further swaps until
     * that animation ends or is cancelled.
     */
    private var isTranslating = false

    private var primaryDevice: HmDevice? = null
    private var secondaryDevice: HmDevice? = null

    /**
     * With no listener set, taps still debounce the buttons and animate the swap but notify
     * nothing.
     */
    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Window width is set to the screen width reported by ScreenUtil, and height follows
            // the content.
            dialog.window
                ?.setLayout(ScreenUtil.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // Reapplies the app's stored language to the context each time the dialog starts.
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is set up here: transparent background, pinned to the bottom, bottom slide
        // animation, dismissable by back or by an outside tap.
        val layoutView = inflater.inflate(R.layout.layout_dialog_channel_assignment, container, false)
        if (dialog != null) {
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog != null) {
            dialog!!.window?.setGravity(Gravity.BOTTOM)
        }
        if (dialog != null) {
            dialog!!.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        }
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(true)
        }
        if (dialog != null) {
            dialog!!.setCancelable(true)
        }
        initView(layoutView)
        return layoutView
    }

    private fun initView(view: View) {
        shuffleChannels = view.findViewById(R.id.img_shuffle)
        testPrimaryAudio = view.findViewById(R.id.test_audio_primary)
        testSecondaryAudio = view.findViewById(R.id.test_audio_secondary)
        speakerOne = view.findViewById(R.id.img_spkr_1)
        speakerTwo = view.findViewById(R.id.img_spkr_2)
        closeButton = view.findViewById(R.id.closeButton)

        closeButton?.setOnClickListener { dismiss() }

        shuffleChannels?.setOnClickListener {
            // The re-enable is posted before the button is disabled, giving a one-second debounce;
            // the local swap animation runs before the listener hears about the shuffle.
            shuffleChannels?.postDelayed({ shuffleChannels?.isEnabled = true }, 1000)
            shuffleChannels?.isEnabled = false
            switchChannel()
            mListener?.shuffle()
        }

        testPrimaryAudio?.setOnClickListener {
            // Same one-second debounce; the tone request goes to the listener, and this dialog
            // plays no sound itself.
            testPrimaryAudio?.postDelayed({ testPrimaryAudio?.isEnabled = true }, 1000)
            mListener?.playTestTonePrimary()
            testPrimaryAudio?.isEnabled = false
        }

        testSecondaryAudio?.setOnClickListener {
            testSecondaryAudio?.postDelayed({ testSecondaryAudio?.isEnabled = true }, 1000)
            mListener?.playTestToneSecondary()
            testSecondaryAudio?.isEnabled = false
        }

        setDevices()
    }

    /**
     * Returns the first scanned device whose deviceMAC or bleAddress equals the address, ignoring
     * case; an empty address, a missing scan manager or an empty list gives null.
     */
    private fun getDeviceByMac(macAddress: String?): HmDevice? {
        if (TextUtils.isEmpty(macAddress)) {
            return null
        }
        val scanManager = DeviceMgr.getScanManager()
        val deviceList = scanManager?.deviceList
        if (deviceList != null && !deviceList.isEmpty()) {
            for (device in deviceList) {
                val deviceMac = device.deviceMAC
                if (!TextUtils.isEmpty(deviceMac) && macAddress.equals(deviceMac, ignoreCase = true)) {
                    return device
                }
                val bleAddress = device.bleAddress
                if (!TextUtils.isEmpty(bleAddress) && macAddress.equals(bleAddress, ignoreCase = true)) {
                    return device
                }
            }
        }
        return null
    }

    private fun setDevices() {
        var primary: HmDevice? = null
        var secondary: HmDevice? = null

        val args = arguments
        val primaryMac = args?.getString("primary_mac_address")

        // The cast requires the host to be StereoGroupDashboardActivity, or it throws; a non-null
        // mainDevice wins over the primary_mac_address argument.
        val groupInfo = (requireActivity() as StereoGroupDashboardActivity).mainDevice

        if (groupInfo != null) {
            primary = groupInfo
            // The secondary stays null when secMacAddress is null or not in the current scan list,
            // and its icon then keeps the layout's default image.
            val secMac = primary.secMacAddress
            secondary = if (secMac != null) {
                getDeviceByMac(secMac)
            } else {
                null
            }
        } else if (primaryMac != null) {
            primary = getDeviceByMac(primaryMac)
            val secMac = primary?.secMacAddress
            secondary = if (primary != null && secMac != null) {
                getDeviceByMac(secMac)
            } else {
                null
            }
        }

        val leftDevice: HmDevice?
        val rightDevice: HmDevice?
        val left: AudioChannel?

        if (DeviceUtils.isSupportFeatureProtocol4(primary?.devicePid)) {
            left = primary?.channel
            leftDevice = primary
            rightDevice = secondary
        } else {
            left = primary?.stereoAuraCastGroupInfo?.channel ?: primary?.channel
            leftDevice = primary
            rightDevice = secondary
        }

        Logger.d(
            "CHANNEL_ASSIGNMENT",
            "left: ${primary?.deviceName} = ${primary?.channel} = ${primary?.stereoAuraCastGroupInfo?.channel} = right: ${secondary?.deviceName} = ${secondary?.channel} = ${secondary?.stereoAuraCastGroupInfo?.channel}"
        )

        // The default order puts the primary on the left; any channel other than STEREO_RIGHT,
        // including null, keeps that order.
        var finalLeft = leftDevice
        var finalRight = rightDevice

        // The primary plays the right channel, so it is shown on the right side
        if (left == AudioChannel.STEREO_RIGHT) {
            finalLeft = rightDevice
            finalRight = leftDevice
        }

        // Icons load at 242×242 with default_speaker as fallback, and the load is skipped for a
        // null device.
        speakerOne?.let { finalLeft?.let { d -> UiUtils.loadProductIcon(requireContext(), it, d, R.drawable.default_speaker, 242, 242) } }
        speakerTwo?.let { finalRight?.let { d -> UiUtils.loadProductIcon(requireContext(), it, d, R.drawable.default_speaker, 242, 242) } }
    }

    private fun switchChannel() {
        // An early return here still lets the click handler call mListener.shuffle(), so the
        // listener can be told of a shuffle that was not animated.
        if (isTranslating) return
        layoutXValue()

        // Example: speakerOne at x=100 and speakerTwo at x=500 give imgX=400, so speakerOne moves
        // +400 and speakerTwo −400 and they trade places. Only speakerOne's animation carries the
        // listener, so isTranslating follows that view alone.
        speakerOne?.animate()?.translationXBy(imgX)
            ?.setListener(object : Animator.AnimatorListener {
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

        speakerTwo?.animate()?.translationXBy(-imgX)

        imgX = -imgX
    }

    private fun layoutXValue() {
        // View.x includes translation, so after one swap the difference flips sign (−400 in the
        // example) and the next swap moves both views back.
        imgX = (speakerTwo?.x ?: 0f) - (speakerOne?.x ?: 0f)
    }

    /**
     * The primary test tone is wired to the test_audio_primary button whatever side the primary is
     * drawn on.
     */
    interface DialogListener {
        fun shuffle()
        fun playTestTonePrimary()
        fun playTestToneSecondary()
    }
}
