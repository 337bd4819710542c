/*
 * Mutable per-speaker state: the Bluetooth device, its reported info in devInfo, and UI and link
 * flags; showDropOffDialog and connected start true, the rest false or zero.
 */
package com.quavorio.ble.jbllink.models;

import android.bluetooth.BluetoothDevice;

public class DeviceModel {
	public BluetoothDevice Device;
	public DevInfoModel devInfo = new DevInfoModel();
	public boolean showAnimation;
	public boolean showDownloadIcon;
	public boolean showUnlinkButton;
	public boolean isMainDevice;
	public long timestamp;
	public boolean showDropOffDialog = true;
	public boolean connected = true;
	public boolean linked;
	public boolean pending;
	public boolean unlinkPending;
	public long lastDeleteClickTime;
}
