/*
 * Inflates a fixed layout and asks ConnectionManager to start discovery on every resume and again
 * each time Bluetooth is reported as switched on.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;

/** The hub's search screen: looks for speakers while it shows (the hub opens the one it finds). */
public class DiscoveryFragment extends Fragment implements BluetoothAwareFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connectplus_discovery, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionManager.getInstance().startDiscovery();
    }

    @Override
    public void onBluetoothStateChanged(boolean enabled) {
        // A switch to off is ignored here; discovery starts again on the next resume or the next
        // report that Bluetooth is on.
        if (enabled) {
            ConnectionManager.getInstance().startDiscovery();
        }
    }
}
