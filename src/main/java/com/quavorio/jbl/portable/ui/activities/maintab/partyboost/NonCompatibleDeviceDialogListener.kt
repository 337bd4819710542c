/*
 * Handles the three buttons of the incompatible-speaker dialog for a PartyBoostFragment. Every
 * callback dismisses the dialog and clears the owner's popDialogFragment. Confirm also opens the
 * dashboard for the held device first.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.sdk.device.HmDevice

/**
 * 音箱不兼容提示弹框
 */
class NonCompatibleDeviceDialogListener(private val dialog: HmAddToPlaylistDialogFragment,
                                        private val owner: PartyBoostFragment,
                                        private val device: HmDevice
) : HmAddToPlaylistDialogFragment.DialogListener {
    override fun onConfirm() {
        dialog.dismiss()
        owner.toDeviceDashboard(device, false)
        // This is cleared after dismissing, so the owner stops referring to a dialog that is
        // already closed.
        owner.popDialogFragment = null
    }

    override fun onSubConfirm() {
        dialog.dismiss()
        owner.popDialogFragment = null
    }

    override fun onCancel() {
        dialog.dismiss()
        owner.popDialogFragment = null
    }
}
