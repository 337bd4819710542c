/*
 * Shows a screen that asks the user to switch Bluetooth on, and passes button presses to its view
 * model. On each resume it reads isBtEnabled and pops the back stack when the value is true. Back
 * closes the whole activity.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R

class TurnOnBluetoothFragment : BaseFragment<TurnOnBluetoothFragmentViewModel>() {

    companion object {
        const val TAG = "TurnOnBluetoothFragment"
    }

    override fun onChanged(s: Any) {

    }

    override fun createViewModel(): TurnOnBluetoothFragmentViewModel {
        // The view model is scoped to this fragment's own viewModelStore, so it lives as long as
        // the fragment does.
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[TurnOnBluetoothFragmentViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.turn_on_bluetooth_fragment, container, false)

        rootView.findViewById<View>(R.id.button_turn_on_bt)?.setOnClickListener {
            viewModel?.onClickTurnOnBluetooth()
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
          // This check runs on every resume, so the screen leaves once Bluetooth is reported on; a
          // value of false or null keeps it showing.
          viewModel?.isBtEnabled?.let {
          if (it) {
              activity?.supportFragmentManager?.popBackStack()
          }
        }
    }

    override fun onBackPress(count: Int) {
        super.onBackPress(count)
        // After the base handling, back ends the activity instead of returning to an earlier
        // fragment.
        activity?.finish()
    }

}
