package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.tuner3.BaseBottomDialogFragment

/**
 * Bottom dialog with a title, a message and up to two buttons (layout dialog_fragment_two_buttons).
 * A tap outside counts as the negative button. Subclasses give the texts and the two actions;
 * a button whose text is 0 is hidden.
 */
abstract class TwoButtonDialogFragment(
    private val titleRes: Int,
    private val messageRes: Int,
    private val positiveRes: Int,
    private val negativeRes: Int
) : BaseBottomDialogFragment() {

    abstract fun onPositiveClick()

    abstract fun onNegativeClick()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_two_buttons, container, false)
        view.findViewById<TextView>(R.id.tv_title).setText(titleRes)
        view.findViewById<TextView>(R.id.tv_message).text = arguments?.getString(KEY_MESSAGE) ?: getString(messageRes)
        for ((id, res) in listOf(R.id.btn_positive to positiveRes, R.id.btn_negative to negativeRes)) {
            val button = view.findViewById<TextView>(id)
            if (res == 0) button.visibility = View.GONE else button.setText(res)
            button.setOnClickListener(this)
        }
        view.findViewById<View>(R.id.view_touch_outside).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_positive) onPositiveClick() else onNegativeClick()
    }

    companion object {
        /** Argument that replaces the message text. */
        const val KEY_MESSAGE = "message"
    }
}
