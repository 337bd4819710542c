/*
 * Opens the serial link to a speaker. connect builds an RFCOMM socket for the Serial Port Profile
 * UUID and blocks until it connects, or closes it and returns null on failure. The other helpers
 * check whether the default adapter is on and request its A2DP profile proxy.
 */
package com.quavorio.ble.jbllink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * The legacy speakers' serial link: RFCOMM on the Serial Port Profile UUID.
 */
public class BluetoothHelper {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The connected socket, or null when the connection fails.
     */
    public static BluetoothSocket connect(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return socket;
        } catch (IOException e) {
            // A socket exists here only when creation succeeded and connect itself failed; it is
            // closed before null is returned.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void getA2DPProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }
}
