/*
 * Dialog listener in which every button does the same thing: it dismisses the fragment and clears
 * the activity's popDialogFragment, with no logging and no other action, so any choice simply
 * closes the pop-up.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment

internal class MicDisabledPopupListener(
    private val fragment: HmAddToPlaylistDialogFragment,
    private val activity: NewDashboardActivity
) : HmAddToPlaylistDialogFragment.DialogListener {
    override fun onConfirm() {
        fragment.dismiss()
        activity.popDialogFragment = null
    }

    override fun onSubConfirm() {
        fragment.dismiss()
        activity.popDialogFragment = null
    }

    override fun onCancel() {
        fragment.dismiss()
        activity.popDialogFragment = null
    }
}
