package com.quavorio.jblconnectplus.ui.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;

/** Shown by the hub while Bluetooth is off; asks the system to switch it on. */
public class BluetoothDisabledFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connectplus_bluetooth_disabled, container, false);
        // request 1 is the hub's REQUEST_CODE_CONTAINER: a refusal makes it check the state again
        view.findViewById(R.id.btn_connectplus_turn_on_bluetooth).setOnClickListener(v ->
                requireActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1));
        return view;
    }
}
