/*
 * Passes Bluetooth adapter on/off changes to a single listener kept in static state. Callers set
 * the listener and register the shared receiver with an Activity, then unregister it with that
 * same Activity. A later setter call replaces the listener.
 */
package com.quavorio.ble.jbllink.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothStateHelper {

	public static interface OnBluetoothStateChangedListener {
		void OnBluetoothStateChanged(boolean isBluetoothOn);
	}

	/**
	 * Shared by all callers; null silences notifications while the receiver stays registered.
	 */
	static OnBluetoothStateChangedListener mOnBluetoothStateChangedListener;
	static BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, -1);
				// intermediate states are reported as on
				boolean isOn = true;
				// A missing EXTRA_STATE reads as -1 and is likewise reported as on.
				if (state == BluetoothAdapter.STATE_ON) {
					isOn = true;
				} else if (state == BluetoothAdapter.STATE_OFF) {
					isOn = false;
				}

				if (mOnBluetoothStateChangedListener != null) {
					mOnBluetoothStateChangedListener
							.OnBluetoothStateChanged(isOn);
				}
			}
		}
	};

	public static void setOnBluetoothStateChangedListener(
			OnBluetoothStateChangedListener onBluetoothStateChangedListener) {
		mOnBluetoothStateChangedListener = onBluetoothStateChangedListener;
	}

	public static void registerBluetoothReceiver(Activity a) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The single static receiver is registered, so registering it with two Activities ties
		// both to the same listener.
		a.registerReceiver(mBluetoothReceiver, filter);
	}

	public static void unRegisterBluetoothReceiver(Activity a) {
		// unregisterReceiver throws IllegalArgumentException if the receiver was not registered
		// with this Activity.
		a.unregisterReceiver(mBluetoothReceiver);
	}

}
