/*
 * Uses the same bottom placement and full-width sizing as the create-party dialog. Its only button
 * dismisses the dialog itself, with no listener involved.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil

/**
 * Bottom dialog asking to turn off Party Together on the speaker before it can be connected.
 */
class TurnOffPartyTogetherDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // The dialog is sized to the full width with content height. The null-safe chain skips
        // sizing when the fragment has no dialog, as when it is added as a plain fragment.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hm_dialog_turn_off_party_together, container, false)
        // The gravity and animation are set on the window here; when there is no dialog, the
        // null-safe chain skips this step.
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            attributes?.windowAnimations = R.style.BottomDialogAnimation
        }
        view.findViewById<View>(R.id.tv_got_it).setOnClickListener { dismiss() }
        return view
    }
}
