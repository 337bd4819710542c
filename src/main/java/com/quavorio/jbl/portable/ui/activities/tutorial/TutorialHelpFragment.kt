/*
 * The host sets the guide URL and the listener, then shows the dialog. onCreateView pins the
 * window to the bottom with a slide animation and wires the close button and the guide link.
 * onStart stretches the window to the full screen width. The close button only calls the listener,
 * so the listener decides whether the dialog goes away.
 */
package com.quavorio.jbl.portable.ui.activities.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.jbl.portable.utils.ScreenUtil

/**
 * Bottom help dialog of the pairing tutorial: its link opens the product's quick start guide;
 * closing it tells the listener.
 */
class TutorialHelpFragment : DialogFragment() {

    interface DialogListener {
        fun dismissDialog()
    }

    /**
     * Both values live only in fields, so a fragment recreated by the system starts with both
     * null.
     */
    private var mListener: DialogListener? = null
    private var qsgUrl: String? = null

    /**
     * Must be called before the view is created, since link visibility is decided once in
     * onCreateView.
     */
    fun setQSGUrl(url: String?) {
        qsgUrl = url
    }

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; height still wraps the
        // content.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_help, container, false)
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            attributes?.windowAnimations = R.style.BottomDialogAnimation
        }
        // With no listener set, tapping close does nothing.
        view.findViewById<View>(R.id.closeButton).setOnClickListener { mListener?.dismissDialog() }
        view.findViewById<View>(R.id.tv_qsg).apply {
            // Without a guide for the product there is nothing to open.
            visibility = if (qsgUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                // The guide opens in WebviewActivity, with its URL passed under Constants.KEY_URL.
                startActivity(Intent(requireContext(), WebviewActivity::class.java).putExtra(Constants.KEY_URL, qsgUrl))
            }
        }
        return view
    }
}
