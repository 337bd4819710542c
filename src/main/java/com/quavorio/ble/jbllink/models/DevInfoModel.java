package com.quavorio.ble.jbllink.models;

/**
 * Fields are filled elsewhere. PID selects the device family in version parsing and dialog text.
 */
public class DevInfoModel {
	public String fullDevInfo;
	public int deviceIndex;
	public int LinkedDeviceCount;
	public int ActiveChannel;
	public int BatteryPower;
	public String DeviceName;
	public String Mac;
	public int PID; // Product ID
	public int MID;
	public int AudioSource;
	/** Multi-function button: 0 play/pause, 1 voice assistant; -1 not known. */
	public int voiceFunction;
	public int playState;
}
