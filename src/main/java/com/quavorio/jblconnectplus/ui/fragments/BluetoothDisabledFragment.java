package com.quavorio.jblconnectplus.ui.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.PermissionUtils;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;

/** Shown by the hub while Bluetooth is off; asks the system to switch it on. */
public class BluetoothDisabledFragment extends Fragment implements BluetoothAwareFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connectplus_bluetooth_disabled, container, false);
        // request 1 is the hub's REQUEST_CODE_CONTAINER: a refusal makes it check the state again
        view.findViewById(R.id.btn_connectplus_turn_on_bluetooth).setOnClickListener(v ->
                requireActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1));
        return view;
    }

    /** Bluetooth is on again: with the permissions granted the hub has all it needs to search (ALL_ACCESS_GRANTED). */
    @Override
    public void onBluetoothStateChanged(boolean enabled) {
        if (enabled && PermissionUtils.hasLocationPermission(requireContext()) && PermissionUtils.hasBluetoothPermission(requireContext())) {
            ConnectionManager.getInstance().postState(ConnectionState.ALL_ACCESS_GRANTED);
        }
    }
}
