/*
 * A bottom dialog that offers to start the stereo effect for a device handed in through setDevice,
 * showing left and right speaker icons. The device must be set before the view is created, since
 * initView reads it only once to load the icons. The start button reports onStart to the listener
 * and then closes; not now closes and then reports onDismiss. Taps on the filler or container,
 * outside touches and back all close without telling the listener.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils

class HmStartStereoEffectDialog : DialogFragment() {
    var closeButton: ImageView? = null
    private var desc: TextViewWithImages? = null
    private var startBtn: CustomFontTextView? = null
    private var notNowBtn: CustomFontTextView? = null
    /**
     * Read only in initView, so setting it after the view exists changes nothing shown.
     */
    private var hmDevice: HmDevice? = null
    private var speakerOne: ImageView? = null
    private var speakerTwo: ImageView? = null
    private var container: ConstraintLayout? = null

    private var filler: View? = null

    private var mListener: DialogListener? = null
    fun setListener(listener: DialogListener) {
        this.mListener = listener
    }

    fun setDevice(device: HmDevice) {
        hmDevice = device
    }

    fun getDevice(): HmDevice? {
        return hmDevice
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to the full screen width, with height fitting the content, on every
        // start.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_hm_dialog_start_stereo_effect, container, false)
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        initView(view)
        return view
    }

    private fun initView(rootView: View) {
        closeButton = rootView.findViewById(R.id.closeButton)
        desc = rootView.findViewById(R.id.desc)
        startBtn = rootView.findViewById(R.id.startBtn)
        filler = rootView.findViewById(R.id.filler)
        container = rootView.findViewById(R.id.container)
        notNowBtn = rootView.findViewById(R.id.notNowBtn)
        speakerOne = rootView.findViewById(R.id.img_spkr_1)
        speakerTwo = rootView.findViewById(R.id.img_spkr_2)
        startBtn?.setOnClickListener {
            // The listener is called before dismiss; with no listener set, the button only closes
            // the dialog.
            mListener?.onStart()
            dismiss()
        }
        filler?.setOnClickListener {
            dismiss()
        }
        notNowBtn?.setOnClickListener {
            // The reverse of the start button's order: the dialog is dismissed before onDismiss is
            // reported.
            dismiss()
            mListener?.onDismiss()
        }
        container?.setOnClickListener {
            dismiss()
        }


        // Without a device both image views keep whatever the layout gives them.
        hmDevice?.let { device ->
            var pidLeft = device.devicePid
            var pidRight = device.devicePid
            // Air touch stereo products show fixed left and right product icons
            if (DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")) {
                pidLeft = "215c"
                pidRight = "2181"
            }

            speakerOne?.let { spkrImg1 ->
                Logger.d(TAG, "loadProductIcon left called")
                // The left icon uses the device's own mid, or "00" when it has none; both icons
                // are requested at 242 by 242.
                UiUtils.loadProductIcon(
                    requireContext(), spkrImg1,
                    pidLeft, device.deviceMid ?: "00", R.drawable.default_speaker, 242, 242
                )
            }
            speakerTwo?.let { spkrImg2 ->
                Logger.d(TAG, "loadProductIcon right called")
                // The right icon prefers secDevMid, then deviceMid, then "00", so it can differ
                // from the left one when a second mid is known.
                UiUtils.loadProductIcon(
                    requireContext(),
                    spkrImg2,
                    pidRight,
                    device.secDevMid ?: device.deviceMid ?: "00",
                    R.drawable.default_speaker,
                    242,
                    242
                )
            }
        }

    }

    /**
     * onStart follows only the start button and onDismiss only the not-now button.
     */
    interface DialogListener {
        fun onStart()
        fun onDismiss()
    }

    val TAG  = "HmStartStereoEffectDialog"
}
