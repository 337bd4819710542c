/*
 * Shows a help dialog at the bottom of the screen that asks the user to turn off a grouping mode,
 * worded with R.string.partyboost or, when the "custom" argument is "DEVICE_AURACAST", with
 * R.string.auracast and a matching image. onCreateView styles the window and registers a dismiss
 * hook, then initView binds views and fills them through setDetails, which onResume runs again.
 * The button never closes the dialog itself; it and the dismiss event only call the optional
 * DialogListener.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger

class PBStereoHelpFragment : DialogFragment() {
    /**
     * Set through setListener before showing; while null, button taps and dismissal only log.
     */
    private var mListener: DialogListener? = null
    private var button1: AppButton? = null
    private var tv_power_on_desc_pb: CustomFontTextView? = null
    private var tv_power_on_title_pb: CustomFontTextView? = null
    private var productImage_pb: ImageView? = null
    private val TAG = "PBStereoHelpFragment"
    private var ungroupHelpLayout: ConstraintLayout? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // Skipped when there is no dialog window; otherwise width is the full screen width and
        // height wraps the content.
        if (dialog?.window != null) {
            val width: Int = ScreenUtil.getScreenWidth(activity)
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog!!.window!!.setLayout(width, height)
        }
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pb_stereo_help, container, false)
        if (dialog?.window != null) {
            val paintDrawable = ColorDrawable(ContextCompat.getColor(dialog!!.context, R.color.transparent))
            dialog!!.window!!.setBackgroundDrawable(paintDrawable)
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Together with setCancelable(false), neither outside taps nor Back close the dialog, so
        // only programmatic dismissal ends it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // If the listener dismisses the dialog after a button tap, dismissDialog is called a
        // second time from here.
        dialog?.setOnDismissListener { dialog ->
            Logger.d(TAG, "PBStereoHelpFragment dismissDialog")
            if (mListener != null) {
                mListener!!.dismissDialog()
            }
        }
        initView(view)
        return view
    }

    private fun setDetails() {
        // With no arguments these give false and "", which means the default wording and a hidden
        // ungroup section.
        val isUngroupHelp = arguments?.getBoolean("UNGROUP_HELP", false) ?: false
        val custom = arguments?.getString("custom") ?: ""

        var value = getString(R.string.partyboost)
        // Only this exact value switches the wording; otherwise the image stays as the layout
        // defines it.
        if (custom == "DEVICE_AURACAST") {
            value = getString(R.string.auracast)
            productImage_pb?.setImageResource(R.drawable.icon_auracast)

        }
        // The chosen name fills the format placeholder of both strings.
        tv_power_on_desc_pb?.text = getString(R.string.turn_off_desc, value)
        tv_power_on_title_pb?.text = getString(R.string.turn_off_pb_ac, value)

        Logger.d(TAG, "PBStereoHelpFragment $isUngroupHelp")

        if (isUngroupHelp) {
            ungroupHelpLayout?.visibility = View.VISIBLE
        } else {
            ungroupHelpLayout?.visibility = View.GONE
        }
    }

    private fun initView(rootView: View) {
        button1 = rootView.findViewById(R.id.btn_got_it)
        tv_power_on_desc_pb = rootView.findViewById(R.id.tv_power_on_desc_pb)
        tv_power_on_title_pb = rootView.findViewById(R.id.tv_power_on_title_pb)
        productImage_pb = rootView.findViewById(R.id.productImage_pb)
        ungroupHelpLayout = rootView.findViewById(R.id.ungroup_layout)
        setDetails()
        button1?.setOnClickListener {
            if (mListener != null) {
                mListener!!.dismissDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onStart has applied the language, so this re-reads the strings in
        // the current language.
        setDetails()
    }

    /**
     * commitAllowingStateLoss still adds the dialog after state is saved; an IllegalStateException
     * is swallowed, so the dialog is then silently not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    fun interface DialogListener {
        fun dismissDialog()
    }
}
