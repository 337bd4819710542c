/*
 * Plain data holder for a device release: type, ID, URL and MD5 checksum.
 */
package com.quavorio.ble.jbllink.models;

public class DeviceReleaseModel {
	public String type;
	public String ID;
	public String URL;
	public String md5;
}
