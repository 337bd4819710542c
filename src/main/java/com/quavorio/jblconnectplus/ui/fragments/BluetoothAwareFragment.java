package com.quavorio.jblconnectplus.ui.fragments;

/** A fragment of the hub that follows the Bluetooth adapter being switched on or off. */
public interface BluetoothAwareFragment {
    void onBluetoothStateChanged(boolean enabled);
}
