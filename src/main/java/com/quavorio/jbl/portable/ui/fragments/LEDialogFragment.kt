/*
 * Forwards the positive and negative buttons to an optional DialogListener. A system cancel also
 * reaches the listener, through dismissDialog.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.R

/**
 * Turning LE Audio on: the phone's Bluetooth settings must connect the speaker again.
 */
class LEDialogFragment :
    TwoButtonDialogFragment(R.string.le_audio, R.string.le_audio_on_desc, R.string.go_to_settings, R.string.later) {

    interface DialogListener {
        fun onGoToSettings()
        fun onLaterClick()
        fun dismissDialog()
    }

    private var listener: DialogListener? = null

    fun setListener(listener: DialogListener) {
        this.listener = listener
    }

    override fun onPositiveClick() {
        listener?.onGoToSettings()
    }

    override fun onNegativeClick() {
        listener?.onLaterClick()
    }

    /**
     * Runs for back-press or window cancels. Taps on the in-layout outside area instead go to
     * onNegativeClick through the base class.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        listener?.dismissDialog()
    }
}
