/*
 * Shows the find-nearby-speakers help screen inside LegalInfoActivity and changes that activity's
 * title bar to match. It inflates a fixed layout, gets a OneTouchViewModel from the shared
 * factory, and ignores any data passed to onChanged.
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
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.OneTouchViewModel

class FindNearBySpeakerFragment: BaseFragment<OneTouchViewModel>() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.party_boost_near_by_speaker, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast below throws ClassCastException if this fragment is attached to any other
        // activity, and LegalInfoActivity.initView must already have bound title.
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as LegalInfoActivity).title.text = resources.getString(
            R.string.find_nearby_speakers
        )

    }
    override fun createViewModel(): OneTouchViewModel {
        val factory = BaseViewModelFactory.getInstance()
        return ViewModelProvider(
            viewModelStore,
            factory
        )[OneTouchViewModel::class.java]
    }

    override fun onChanged(data: Any?) {

    }


}
