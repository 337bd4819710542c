/*
 * Shows the play-together help page inside LegalInfoActivity. onViewCreated calls initView, which
 * sets the host's shared title view to the play-together string. The view model is an
 * InfoViewModel from the shared factory scoped to this fragment's own store, and onChanged has no
 * work.
 */
package com.quavorio.jbl.portable.ui.activities.partyboost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.InfoViewModel

class PlayTogetherFragment : BaseFragment<InfoViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.party_boost_play_together, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }


    private fun initView(view: View) {
        // The cast throws ClassCastException under any other host activity, and title must be
        // bound before this runs.
        val titleView = (requireActivity() as LegalInfoActivity).title
        titleView.text = resources.getString(R.string.what_play_together)
    }

    override fun createViewModel(): InfoViewModel {
        val factory = BaseViewModelFactory.getInstance()
        return ViewModelProvider(
            viewModelStore,
            factory
        )[InfoViewModel::class.java]

    }

    override fun onChanged(data: Any?) {

    }

}
