package com.quavorio.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context

object BtHelper {
    /** The device with this address, from the context's adapter (else the default one). */
    fun getRemoteDevice(context: Context?, mac: String): BluetoothDevice {
        val manager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        return (manager?.adapter ?: BluetoothAdapter.getDefaultAdapter()).getRemoteDevice(mac)
    }
}
