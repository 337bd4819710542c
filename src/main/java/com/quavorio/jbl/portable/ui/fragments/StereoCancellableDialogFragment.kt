/*
 * Shows a dismissible bottom-sheet dialog whose message comes from the "stereo_fail_msg" argument.
 * onCreateView styles the window, installs a dismiss hook that also informs the listener, and
 * binds the title view. onResume applies the message again each time the dialog comes back.
 * onStart sizes the window to the screen width and reapplies the current language. show() adds the
 * fragment with a commit that is allowed to lose state, and skips showing when that commit throws.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class StereoCancellableDialogFragment : DialogFragment() {

    /**
     * Informed on every dismissal; while it is null, dismissals go unreported.
     */
    private var mListener: DialogListener? = null
    private var title: CustomFontTextView? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Passes the current language from UiUtils back into changeLanguage each time the dialog
        // starts.
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
    }

    private fun setDetails() {
        // If the arguments bundle or the key is missing, fullText is null and the title text is
        // set to null.
        var fullText = arguments?.getString("stereo_fail_msg")

        title?.text = fullText
    }

    override fun onResume() {
        super.onResume()
        // initView has already filled the title, but calling setDetails again here keeps the text
        // in step with the arguments on every resume.
        setDetails()
    }

    private fun initView(rootView: View) {

        title = rootView.findViewById(R.id.popup_cancellable_desc_tv)
        setDetails()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_cancellable_pop_up, container, false)
        // dialog!! is evaluated only when dialog is non-null, because the safe-call chain skips
        // its arguments as soon as the receiver is null.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    dialog!!.context,
                    R.color.transparent
                )
            )
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Runs on every dismissal, including outside touches and back. It replaces the
        // fragment's own listener, so it passes the dismissal on to remove the fragment too.
        dialog?.setOnDismissListener {
            onDismiss(it)
            mListener?.dismissDialog()
        }
        initView(rootView)
        return rootView
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state, where a plain commit would throw; a dialog added this way can be lost on
            // restore.
            val ft: FragmentTransaction? = manager.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
            // Showing the dialog is skipped when the transaction cannot be committed.
        }
    }

    interface DialogListener {
        fun dismissDialog()
    }

}
