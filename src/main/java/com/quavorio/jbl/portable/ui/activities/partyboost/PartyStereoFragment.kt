/*
 * Shows the party stereo mode help page inside LegalInfoActivity and sets that activity's title to
 * the matching string once its view exists. It inflates a fixed layout, takes an InfoViewModel
 * from the shared factory scoped to this fragment's own store, and leaves onChanged empty.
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

class PartyStereoFragment : BaseFragment<InfoViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.party_boost_party_stereo_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after super and needs LegalInfoActivity as host, with title already bound.
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as LegalInfoActivity).title.text =
            resources.getString(R.string.party_stereo_mode)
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
