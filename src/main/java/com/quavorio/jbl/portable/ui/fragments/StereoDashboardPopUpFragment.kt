/*
 * Shows a dismissible bottom-sheet dialog that explains a failure involving a secondary speaker.
 * The text is built from the channel and speaker names in the arguments. It is placed into one of
 * two string templates, chosen by the "auracast_support_device" flag. The window setup, dismiss
 * forwarding and commit that may lose state all work as in the other cancellable pop-up.
 * setDetails runs from initView and again on every resume.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil

class StereoDashboardPopUpFragment : DialogFragment() {

    private var mListener: DialogListener? = null
    private var title: TextViewWithImages? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // The width comes from ScreenUtil, and the height follows the content.
        dialog?.window?.setLayout(
            ScreenUtil.getScreenWidth(activity),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun setDetails() {
        val speakerName = arguments?.getString("secondary_speaker_name")
        // The default of true applies only when there are no arguments at all; Bundle.getBoolean
        // returns false for a key that is missing from an existing bundle.
        val auracast = arguments?.getBoolean("auracast_support_device") ?: true
        val channelName = arguments?.getString("secondary_speaker_channel_name")
        if (auracast)
            title?.apply {
                // The channel name is the first format argument and the speaker name the second,
                // so a template receives them in that order; a missing name is formatted as the
                // text "null".
                text = String.format(resources.getString(R.string.quit_sec_fail_desc),channelName, speakerName)
            }
        else
            title?.apply {
                // When the flag is false, the _pb template is used with the same argument order.
                text = String.format(resources.getString(R.string.quit_sec_fail_desc_pb),channelName, speakerName)
            }
    }

    override fun onResume() {
        super.onResume()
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
        val rootView = inflater.inflate(R.layout.fragment_stereo_db_pop_up, container, false)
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
            // Adding the fragment this way can still succeed after the host has saved its state; a
            // plain commit would throw in that case.
            val ft: FragmentTransaction? = manager.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
            // Showing the dialog is skipped when the transaction cannot be committed.
        }
    }

    /**
     * Called from the dialog's dismiss hook every time the dialog closes.
     */
    interface DialogListener {
        fun dismissDialog()
    }
}
