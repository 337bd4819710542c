/*
 * Shows a full-width, bottom-anchored dialog with stay and exit buttons that forwards each tap to
 * a DialogListener. The dialog cannot be closed by tapping outside or pressing back, so the choice
 * and any dismissal are left to the listener. The host must call setListener, and because onDetach
 * clears the listener, it has to be set again after each detach.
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

class ExitSetUpDialogFragment : DialogFragment(), View.OnClickListener {

    lateinit var stayButton: CustomFontTextView
    lateinit var exitButton: CustomFontTextView

    interface DialogListener {
        fun onStayClicked()
        fun onExitClicked()
    }

    var mListener: DialogListener? = null
    /**
     * The width is set in onStart, once the dialog window exists, to the screen width with height
     * wrapping the content, so the bottom sheet spans edge to edge.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)

    }


    /**
     * setStyle takes effect only if it is called before the dialog is created, which is why it
     * happens in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // untitled dialog style and defined theme with bottom dialog.
        setStyle(STYLE_NO_TITLE, R.style.HarmanBottomDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_exit_set_up, container, false)

        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            // BottomDialogAnimation for showing with the animation.
            attributes?.windowAnimations = R.style.BottomDialogAnimation
        }

        // avoid random cancel by out of touching
        dialog?.setCanceledOnTouchOutside(false)

        // disable back pressing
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
     * The dialog does not dismiss itself here. If no listener is set, the tap does nothing and the
     * dialog stays open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_stay -> {
                mListener?.onStayClicked()
            }
            R.id.btn_exit -> {
                mListener?.onExitClicked()
            }
        }
    }

    /**
     * Dropping the listener keeps the dialog from holding the host after detaching, and any later
     * taps are ignored.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun setListener(listener: DialogListener) {
        mListener = listener
    }
}
