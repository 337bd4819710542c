/*
 * Sizes the window to the full screen width in onStart. In onCreateView it places the window at
 * the bottom with the BottomDialogAnimation style. The button only calls the listener; the
 * fragment never dismisses itself, so without setListener a tap does nothing.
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
 * Bottom dialog that explains how to create a party; its button tells the listener, which
 * dismisses it.
 */
class HmCreatePartyDialogFragment : DialogFragment() {

    interface DialogListener {
        fun onClick()
    }

    private var mListener: DialogListener? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // This is done in onStart, where the dialog exists; the height follows the content.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hm_dialog_create_party, container, false)
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            attributes?.windowAnimations = R.style.BottomDialogAnimation
        }
        // The listener is read at tap time, so it can be set after the view is created. It is only
        // held in a field, so a recreated fragment has none.
        view.findViewById<View>(R.id.tv_got_it).setOnClickListener { mListener?.onClick() }
        return view
    }
}
