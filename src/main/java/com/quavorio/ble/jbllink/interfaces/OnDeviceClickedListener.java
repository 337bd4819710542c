/*
 * Callback that receives the DeviceModel of a device the user clicked.
 */
package com.quavorio.ble.jbllink.interfaces;

import com.quavorio.ble.jbllink.models.DeviceModel;

public interface OnDeviceClickedListener {
	public void OnDeviceClicked(DeviceModel devicemodel);
}
