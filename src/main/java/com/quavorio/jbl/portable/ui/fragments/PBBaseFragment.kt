/*
 * Base class for party boost fragments that supplies default hooks for subclasses to override:
 * onChanged and initSpeakerPartyBoostStatus do nothing, and onShow and setChannelDone only log.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.Context

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.log.Logger

abstract class PBBaseFragment<T : BaseViewModel?> : BaseFragment<T>() {

    open fun onShow() {
        Logger.d(TAG, "$this onShow show = ")
    }

    override fun onChanged(o: Any) {

    }

    open fun initSpeakerPartyBoostStatus(status: SpeakerPartyBoostStatus?) {

    }

    open fun setChannelDone() {
        Logger.d(TAG, "  click switch set channel done = ")
    }


    /**
     * The default ignores the context and always returns 242.
     */
    open fun getSpeakerHeight(context: Context): Int {
        Logger.d(TAG, "  click switch set channel done = ")
        return 242
    }

    companion object {
        const val TAG = "PBBaseFragment"
    }
}
