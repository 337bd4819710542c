package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quavorio.jbl.portable.R

/**
 * Shown while a stereo pair resumes, or quits when the argument stereo_msg_type is "QUIT_STEREO".
 * It has no buttons and cannot be cancelled; the screen that shows it dismisses it.
 */
class PBStereoPopUpFragment : TwoButtonDialogFragment(R.string.stereo, R.string.resume_msg, 0, 0) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        if (arguments?.getString("stereo_msg_type") == "QUIT_STEREO") {
            view.findViewById<TextView>(R.id.tv_message).setText(R.string.quit_stereo_group)
        }
    }

    override fun onPositiveClick() {}

    override fun onNegativeClick() {}
}
