/*
 * Shows a dialog pinned to the bottom of the screen that offers two choices, DAB and FM. A press
 * on either button tells the optional listener which one was chosen and then closes the dialog.
 * onCreate and onCreateDialog set up how the dialog reacts to back and to outside touches.
 * onCreateView inflates the layout, makes the window background transparent and wires the buttons.
 * onStart then stretches the window to full width and anchors it to the bottom.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.log.Logger

class RadioSourceSelectionDialogFragment : DialogFragment() {
    /**
     * The listener is optional and is set through setOnButtonClickListener; while it is unset, a
     * button press only closes the dialog.
     */
    private var buttonClickListener: OnButtonClickListener? = null
    private var dabButton: TextViewWithImages? = null
    private var fmButton: TextViewWithImages? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.buttonClickListener = listener
    }

    override fun onStart() {
        super.onStart()
        if (getDialog() != null) {
            val dialog = getDialog()
            val window: Window? = dialog?.getWindow()
            if (window != null) {
                // Full width, height fits the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        // Anchoring the window to the bottom edge, together with the full-width layout above,
        // makes the dialog sit as a sheet along the bottom of the screen.
        if (getDialog() != null) {
            val dialog = getDialog()
            val window = dialog?.getWindow()
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false)
        // Consuming the back key's release stops the dialog acting on back; the press is passed on.
        dialog.setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the fragment as not cancelable, so the two buttons are the intended way to close
        // it.
        setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.dialog_fragment_radio_source_selection, container, false)
        val dialog = getDialog()
        // A transparent window background drops the default dialog frame, so only the inflated
        // layout is drawn.
        if (dialog?.getWindow() != null) {
            dialog.getWindow()
                ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (getDialog() != null) {
            dialog?.setCanceledOnTouchOutside(false)
        }
        getDialog()?.setCancelable(true)
        initView(view)
        return view
    }

    private fun initView(rootView: View) {
        // Both ids must resolve to TextViewWithImages; if either is missing, the safe calls below
        // skip wiring that button.
        dabButton = rootView.findViewById(R.id.btn_dab)
        fmButton = rootView.findViewById(R.id.btn_fm)
        dabButton?.setOnClickListener {
            Logger.v("AlexMorgan","DAB")
            // The listener is told about the choice before the dialog is dismissed.
            buttonClickListener?.onDabButtonClicked()
            dialog?.dismiss()
        }
        fmButton?.setOnClickListener {
            Logger.v("AlexMorgan","FM")
            buttonClickListener?.onFmButtonClicked()
            dialog?.dismiss()
        }
    }

    /**
     * Each button click calls exactly one of these two methods, and then the dialog closes.
     */
    interface OnButtonClickListener {
        fun onDabButtonClicked()
        fun onFmButtonClicked()
    }
}
