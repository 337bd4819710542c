/*
 * Response carrying a list of light-theme music files, each with a URL, MD5 and name.
 */
package com.quavorio.ble.jbllink.models;

import java.util.List;

public class Pulse2LightThemeMusicModel extends ServerResponseModel {
	public List<LightThemeMusicModel> files;

	public class LightThemeMusicModel {
		public String url;
		public String md5;
		public String name;
	}
}
