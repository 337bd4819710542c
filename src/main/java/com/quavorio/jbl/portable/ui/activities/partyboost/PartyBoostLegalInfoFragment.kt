/*
 * Shows the party-boost help menu, the first fragment that LegalInfoActivity adds to its
 * container. Its view sets the host title to the help string and wires three entries, each of
 * which passes a new fragment for that topic to AppUtils.setFragmentToContainer with the same
 * container id. The InfoViewModel comes from the shared factory, and onChanged does nothing.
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
import com.quavorio.jbl.portable.utils.AppUtils

class PartyBoostLegalInfoFragment : BaseFragment<InfoViewModel>(), View.OnClickListener{


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.party_boost_legal_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }


    /**
     * Needs LegalInfoActivity as host, since the cast fails otherwise; setting the title here also
     * restores it each time this view is created again.
     */
    private fun initView(view: View) {

        (requireActivity() as LegalInfoActivity).title.text = resources.getString(R.string.help)
        view.findViewById<View>(R.id.playTogether).setOnClickListener(this)
        view.findViewById<View>(R.id.findNearBySpeaker).setOnClickListener(this)
        view.findViewById<View>(R.id.partyStereoMode).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            // Each branch builds a new fragment on every click, so no instance is reused between
            // visits.
            R.id.playTogether->{
                AppUtils.setFragmentToContainer(requireActivity(), PlayTogetherFragment(), 2, R.id.container)
            }
            R.id.findNearBySpeaker->{
                AppUtils.setFragmentToContainer(requireActivity(), FindNearBySpeakerFragment(), 2, R.id.container)
            }
            R.id.partyStereoMode->{
                AppUtils.setFragmentToContainer(requireActivity(), PartyStereoFragment(), 2, R.id.container)
            }
        }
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
