/*
 * Maps the positive button to onSwitchAndReconnect of an optional listener. The negative button,
 * including taps on the outside area, maps to onCancel. With no listener, both do nothing.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.R

/**
 * Turning LE Audio off: the speaker switches to classic Bluetooth and reconnects.
 */
class LEOffDialogFragment :
    TwoButtonDialogFragment(R.string.le_audio, R.string.le_audio_off_desc, R.string.switch_and_reconnect, R.string.cancel) {

    interface DialogListener {
        fun onSwitchAndReconnect()
        fun onCancel()
    }

    private var listener: DialogListener? = null

    fun setListener(listener: DialogListener) {
        this.listener = listener
    }

    override fun onPositiveClick() {
        listener?.onSwitchAndReconnect()
    }

    override fun onNegativeClick() {
        listener?.onCancel()
    }
}
