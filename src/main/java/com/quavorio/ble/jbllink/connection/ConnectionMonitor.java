package com.quavorio.ble.jbllink.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the phone connects to or disconnects from a Bluetooth device, while
 * an activity has it registered.
 */
public class ConnectionMonitor {
    public interface ConnectionListener {
        void onConnectionChanged(boolean bConnected);
    }

    static final List<ConnectionListener> listeners = new ArrayList<>();
    static BroadcastReceiver receiver;

    public static void register(Activity activity) {
        unregister(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == BluetoothAdapter.STATE_CONNECTED;
                for (ConnectionListener l : new ArrayList<>(listeners)) {
                    l.onConnectionChanged(connected);
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
    }

    /** Stops the monitor and forgets its listeners. */
    public static void unregister(Activity activity) {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        listeners.clear();
    }

    public static void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }
}
