/*
 * Shows a dialog that asks whether to scan for stations and passes the user's choice to a
 * ButtonClickListener supplied by the caller. The caller goes through show, which stores the
 * listener before showing the fragment under TAG. onCreateView then inflates the layout, and
 * initView routes all three click targets to onClick. onClick either dismisses the dialog or
 * forwards the tap to the listener.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.UiUtils

class ScanAllStationsDialogFragment : BaseBottomDialogFragment(), View.OnClickListener {

    companion object {
        val TAG = ScanAllStationsDialogFragment::class.simpleName
    }

    private lateinit var viewTouchOutside: View
    private lateinit var tvTitle: CustomFontTextView
    private lateinit var btnPositive: TextViewWithImages
    private lateinit var btnNegative: CustomFontTextView

    /**
     * The listener lives only in this field. A fragment recreated by the system therefore has it
     * null, and the safe calls in onClick make button taps do nothing.
     */
    private var mButtonClickListener: ButtonClickListener? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_fragment_scan_all_stations, container, false)
        initView(view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The language is applied before super.onCreate and before onCreateView runs, so the
        // getString calls in initView read their strings after the change.
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        super.onCreate(savedInstanceState)

    }

    /**
     * This must run on the freshly inflated view before any lateinit view field is read; an
     * earlier read throws UninitializedPropertyAccessException.
     */
    private fun initView(view: View) {
        viewTouchOutside = view.findViewById(R.id.view_touch_outside)
        tvTitle = view.findViewById(R.id.tv_title)
        btnPositive = view.findViewById(R.id.btn_positive)
        btnNegative = view.findViewById(R.id.btn_negative)
        tvTitle.text = getString(R.string.label_scan_stations)
        btnPositive.text = getString(R.string.action_scan)
        btnNegative.text = getString(R.string.not_now)

        viewTouchOutside.setOnClickListener(this)
        btnPositive.setOnClickListener(this)
        btnNegative.setOnClickListener(this)
    }

    /**
     * Use this overload instead of the plain show so the listener is set before the dialog
     * appears.
     */
    fun show(fragmentManager: FragmentManager, listener: ButtonClickListener) {
        mButtonClickListener = listener
        show(fragmentManager, TAG)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The state-loss variant avoids IllegalStateException if the host has already saved
            // its state. The two buttons below never dismiss, so closing after a choice is left to
            // the listener.
            R.id.view_touch_outside -> {
                dismissAllowingStateLoss()
            }
            R.id.btn_positive -> {
                mButtonClickListener?.onPositiveButtonClick()
            }
            R.id.btn_negative -> {
                mButtonClickListener?.onNegativeButtonClick()
            }
        }
    }

    interface ButtonClickListener {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }
}
