package com.quavorio.jbl.portable.ui.fragments

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.quavorio.jbl.portable.BaseViewModel

class TurnOnBluetoothFragmentViewModel : BaseViewModel() {

    /**
     * Asks the system to turn Bluetooth on; the page pops itself on resume once it is on.
     */
    fun onClickTurnOnBluetooth() {
        fragmentWeakReference?.get()?.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
