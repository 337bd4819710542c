/*
 * Inflates one of two how-to layouts, picked by a boolean argument, and pops the back stack when
 * the layout's back button is tapped. newInstance stores the flag under "auracast_selected", and
 * onCreate reads it back before onCreateView uses it.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.quavorio.jbl.portable.R

class OptionOneFragment : Fragment() {

    /**
     * Null when there are no arguments. Only an exact true picks the Auracast layout; null or
     * false picks the party boost one.
     */
    var isAuracastSelected : Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAuracastSelected = arguments?.getBoolean("auracast_selected",false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view : View?
        if(isAuracastSelected == true ) {view = inflater.inflate(
                R.layout.layout_how_to_create_party,
                container,
                false
                )
        } else {
            view = inflater.inflate(
                R.layout.layout_how_to_create_party_party_boost,
                container,
                false
            )
        }
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both layouts need a backButton ImageView, because the result is used without a null
        // check.
        val backButton = view.findViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener {
            // Pops the top entry of the manager that holds this fragment.
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        fun newInstance(isAuracastSelected : Boolean) : OptionOneFragment {
            val fragmentManager = OptionOneFragment()
            val bundle = Bundle()
            bundle.putBoolean("auracast_selected", isAuracastSelected)
            fragmentManager.arguments = bundle
            return fragmentManager
        }
    }
}
