/*
 * Holds one remote update in public fields: release id, URL, MD5, file size as a string, an
 * analytics flag, a modified date and a type.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.util.Date;

public class RemoteUpdateModel {
	public String releaseId;
	public String URL;
	public String md5;
	public String fileSize;

	public boolean analytics;

	public Date lastFirmwareModifieddate;

	public String type;
}
