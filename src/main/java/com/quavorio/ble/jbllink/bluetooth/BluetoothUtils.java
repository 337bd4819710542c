package com.quavorio.ble.jbllink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** The remote device of a MAC address on the default adapter; null without an adapter. */
public class BluetoothUtils {
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || mac == null ? null : adapter.getRemoteDevice(mac);
    }
}
