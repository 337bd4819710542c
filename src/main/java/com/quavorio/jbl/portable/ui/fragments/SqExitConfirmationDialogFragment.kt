/*
 * Both buttons first dismiss the dialog, allowing state loss, and then tell the optional listener,
 * so the listener runs after dismissal has begun. A tap on the outside area counts as cancel.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.R

/**
 * Asks before leaving the sound-quality broadcast page, which turns the broadcast off.
 */
class SqExitConfirmationDialogFragment :
    TwoButtonDialogFragment(R.string.sq_exit_title, R.string.sq_exit_desc, R.string.exit, R.string.cancel) {

    interface OnButtonClickListener {
        fun onExitButtonClicked()
        fun onCancelButtonClicked()
    }

    private var listener: OnButtonClickListener? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    override fun onPositiveClick() {
        dismissAllowingStateLoss()
        listener?.onExitButtonClicked()
    }

    override fun onNegativeClick() {
        dismissAllowingStateLoss()
        listener?.onCancelButtonClicked()
    }
}
