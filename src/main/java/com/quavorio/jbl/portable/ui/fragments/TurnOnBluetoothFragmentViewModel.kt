package com.quavorio.jbl.portable.ui.fragments

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.quavorio.jbl.portable.BaseViewModel

class TurnOnBluetoothFragmentViewModel : BaseViewModel() {

    /**
     * Asks the system to turn Bluetooth on; the fragment checks the result when it resumes.
     */
    fun onClickTurnOnBluetooth() {
        fragmentWeakReference.get()?.activity?.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
