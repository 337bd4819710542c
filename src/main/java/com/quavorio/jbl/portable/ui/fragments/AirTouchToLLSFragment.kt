/*
 * Shows a bottom-anchored dialog as wide as the screen, with stay and exit buttons, and reports
 * the user's choice to a DialogListener. The user cannot dismiss it by tapping outside or pressing
 * back. The host supplies the listener through setListener, and taps are forwarded only while one
 * is set. onDetach clears the listener, so the dialog keeps no reference to the host after
 * detaching.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil

class AirTouchToLLSFragment : DialogFragment(), View.OnClickListener {
    lateinit var stayButton: CustomFontTextView
    lateinit var exitButton: CustomFontTextView
    var mListener: DialogListener? = null

    /**
     * Width is set in onStart, once the dialog window exists, so the dialog spans the screen while
     * its height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        val params = dialog?.window
        params?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.HarmanBottomDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_airtouch_to_lls, container, false)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Neither an outside touch nor the back key dismisses the dialog, and this class does not
        // dismiss it on a click either.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        stayButton = view.findViewById(R.id.btn_stay)
        exitButton = view.findViewById(R.id.btn_exit)

        stayButton.setOnClickListener(this)
        exitButton.setOnClickListener(this)
    }

    /**
     * Clicks from any other view, or with no listener set, are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_stay -> {
                mListener?.onStayClicked()
            }
            R.id.btn_exit -> {
                mListener?.onExitClicked()
            }
        }
    }

    interface DialogListener {
        fun onStayClicked()
        fun onExitClicked()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun setListener(listener: DialogListener) {
        mListener = listener
    }
}
