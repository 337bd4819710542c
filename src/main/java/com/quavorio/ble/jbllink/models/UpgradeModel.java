/*
 * Upgrade notes with a title, language and content points; content starts empty, not null.
 */
package com.quavorio.ble.jbllink.models;

import java.util.ArrayList;
import java.util.List;

public class UpgradeModel {
	public String title;
	public String language;
	public List<UpgradeContentModel> content = new ArrayList<UpgradeContentModel>();
}
