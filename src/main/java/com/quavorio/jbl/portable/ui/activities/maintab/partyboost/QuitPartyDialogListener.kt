/*
 * Listener for a quit-party dialog. Its only callback, onClose, dismisses the dialog it was built
 * with.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment

class QuitPartyDialogListener(private val dialog: HmQuitPartyDialogFragment) :
    HmQuitPartyDialogFragment.DialogListener {

    override fun onClose() {
        dialog.dismiss()
    }

}
