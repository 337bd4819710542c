/*
 * Shows a bottom-anchored, non-cancelable dialog that tells the user how to quit a party mode,
 * with the layout and message picked by a PARTY_ICON value. newInstance stores that value in the
 * fragment arguments, and partyIconType reads it back each time it is needed. onCreateView
 * inflates the matching layout and styles the window. initView then fills the description and
 * wires the got-it button. onStart stretches the window to the full screen width every time the
 * dialog starts.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil

class HmQuitPartyDialogFragment : DialogFragment() {
    private var desc: TextViewWithImages? = null
    private var tvGotIt: CustomFontTextView? = null
    /**
     * Set through setListener after construction and kept only in this field, not in the arguments
     * or saved state.
     */
    private var mListener: DialogListener? = null
    /**
     * Set only by newInstance, in the arguments, so a recreated dialog keeps it; it picks both
     * the layout and the description text, and NONE selects the generic party variant.
     */
    private val partyIconType: PARTY_ICON
        get() = PARTY_ICON.valueOf(arguments?.getString("party_icon") ?: PARTY_ICON.NONE.name)

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the width is applied again after recreation; the width is the
        // full screen width and the height wraps the content.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The same partyIconType later picks the text in initView. If a layout lacks the desc or
        // tv_got_it ids, findViewById returns null and the safe calls on them do nothing.
        val rootView = if (partyIconType == PARTY_ICON.AURACAST) inflater.inflate(R.layout.fragment_hm_dialog_quit_auracast, container, false)
        else if (partyIconType == PARTY_ICON.PARTY_BOOST) inflater.inflate(R.layout.fragment_hm_dialog_quit_partyboost, container, false)
        else if (partyIconType == PARTY_ICON.HORIZON) inflater.inflate(R.layout.fragment_hm_dialog_quit_horizon, container, false)
        else if (partyIconType == PARTY_ICON.SOUND_STICK) inflater.inflate(R.layout.fragment_hm_dialog_quit_soundstick, container, false)
        else inflater.inflate(R.layout.fragment_hm_dialog_quit_party, container, false)
        // The transparent background lets the layout's own shape show, and the window slides in
        // from the bottom using BottomDialogAnimation.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Back and outside taps cannot close it. Only the got-it button reacts: it calls the
        // listener, or dismisses the dialog when a recreated one has no listener.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View?) {
        desc = rootView?.findViewById(R.id.desc)
        tvGotIt = rootView?.findViewById(R.id.tv_got_it)
        tvGotIt?.setOnClickListener {
            // onClose returns Unit, which is never null, so dismiss runs only when mListener is
            // null. A set listener therefore has to close the dialog itself.
            mListener?.onClose() ?: dismiss()
        }
        // NONE, or any value without its own branch, falls to the generic quite_near_device text.
        when (partyIconType) {
            PARTY_ICON.AURACAST -> {
                desc?.text = context?.getString(R.string.quite_near_device_auracast)
            }
            PARTY_ICON.PARTY_BOOST -> {
                desc?.text = context?.getString(R.string.quite_near_device_partyboost)
            }
            PARTY_ICON.HORIZON -> {
                desc?.text = context?.getString(R.string.turn_off_the_PartyTogether)
            }
            PARTY_ICON.SOUND_STICK -> {
                desc?.text = context?.getString(R.string.press_the_shown_button_on_the_product_to_quit)
            }
            else -> {
                desc?.text = context?.getString(R.string.quite_near_device)
            }
        }
    }

    interface DialogListener {
        fun onClose()
    }

    companion object {

        /**
         * The enum name is stored as text, and partyIconType's valueOf reverses it, e.g. HORIZON →
         * "HORIZON" → HORIZON.
         */
        fun newInstance(partyIcon: PARTY_ICON): HmQuitPartyDialogFragment {

            return HmQuitPartyDialogFragment().apply {
                arguments = Bundle().apply { putString("party_icon", partyIcon.name) }
            }
        }

        enum class PARTY_ICON { AURACAST, PARTY_BOOST, HORIZON, SOUND_STICK, NONE }

    }
}
