/*
 * Dialog listener in which each of the three buttons logs its own message, dismisses the fragment
 * and clears the activity's popDialogFragment, so every choice only closes the dialog.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.log.Logger

internal class LouderMusicLongerPlaytimeListener(
    private val fragment: HmAddToPlaylistDialogFragment,
    private val activity: NewDashboardActivity
) : HmAddToPlaylistDialogFragment.DialogListener {
    override fun onConfirm() {
        Logger.d("NewDashboardActivity", "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME click on Go to Dashboard")
        fragment.dismiss()
        // The reference is dropped after dismissal so the activity no longer holds the closed
        // fragment.
        activity.popDialogFragment = null
    }

    override fun onSubConfirm() {
        Logger.d("NewDashboardActivity", "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME click on Stay in play together")
        fragment.dismiss()
        activity.popDialogFragment = null
    }

    override fun onCancel() {
        Logger.d("NewDashboardActivity", "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME click on Cancel")
        fragment.dismiss()
        activity.popDialogFragment = null
    }
}
