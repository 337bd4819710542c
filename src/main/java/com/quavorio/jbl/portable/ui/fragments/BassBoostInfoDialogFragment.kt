package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.R

/**
 * Tells what bass boost does; one button closes it.
 */
class BassBoostInfoDialogFragment :
    TwoButtonDialogFragment(R.string.bass_boost, R.string.bass_boost_info, R.string.got_it, 0) {

    override fun onPositiveClick() = dismissAllowingStateLoss()

    override fun onNegativeClick() = dismissAllowingStateLoss()
}
