/*
 * Closes the incompatible-party-device dialog. All three callbacks do the same thing: they dismiss
 * the dialog and clear the owner's popDialogFragment, so which button is pressed makes no
 * difference.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment

/**
 * 音箱加入不兼容提示弹框
 */
class NonCompatiblePartyDeviceDialogListener(private val dialog: HmAddToPlaylistDialogFragment,
                                        private val owner: PartyBoostFragment) : HmAddToPlaylistDialogFragment.DialogListener {
    override fun onConfirm() {
        dialog.dismiss()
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
