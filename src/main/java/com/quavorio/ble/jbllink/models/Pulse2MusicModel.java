/*
 * Plain holder for one music entry: its ID, MD5 checksum and URL.
 */
package com.quavorio.ble.jbllink.models;

public class Pulse2MusicModel {
	public String ID;
	public String md5;
	public String musicUrl;
}
