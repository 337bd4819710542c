/*
 * Asks the system BluetoothManager about connections for a given profile, either for one device or
 * as the list of connected devices. Each call looks up the service from the Context it is given.
 */
package com.quavorio.ble.jbllink.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;

public class BluetoothManagerHelper {

	public static boolean isDeviceConnected(Context c, BluetoothDevice device, int profile) {
		
		boolean retValue = false;
		
		BluetoothManager bm = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
		// Any state other than STATE_CONNECTED gives false, including connecting and
		// disconnecting.
		int state = bm.getConnectionState(device, profile);

		if (state == BluetoothProfile.STATE_CONNECTED)
			retValue = true;
		else
			retValue = false;
		
		return retValue;
	}
	
	public static List<BluetoothDevice> getConnectedDeviceList(Context c, int profile) {
		
		BluetoothManager bm = (BluetoothManager) c
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// The list holds only devices in the connected state for that profile.
		return bm.getConnectedDevices(profile);
	}
}
