/*
 * Downloads and parses the upgrade release index for a device type and returns its releases. The
 * index address is chosen by the device type and the static isDebug flag. The index is parsed with
 * SAX through DeviceReleaseModel_XMLContentHandler, and for one device type the result is filtered
 * against the hardware version held in LinkedDeviceControl.Instance. The download happens inside
 * parse, so the call blocks until reading completes or fails.
 */
package com.quavorio.ble.jbllink.business;

import com.quavorio.ble.jbllink.models.DeviceReleaseModel;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BusinessHelper {
	public static final String flip3_upgrade_url = "http://storage.vendor.example/Flip3/Flip3_upgrade_index.xml";
	public static final String flip3_upgrade_url_test = "http://storage.vendor.example/Testing/Flip3/Flip3_upgrade_Test_index.xml";
	
	public static final String extrame_upgrade_url = "http://storage.vendor.example/Extreme/Extreme_upgrade_index.xml";
	public static final String extrame_upgrade_url_test = "http://storage.vendor.example/Testing/Extreme/Extreme_upgrade_Test_index.xml";
	
	public static final String pulse2_upgrade_url = "http://storage.vendor.example/Pulse2/Pulse2_upgrade_index.xml";
	public static final String pulse2_upgrade_url_test = "http://storage.vendor.example/Testing/Pulse2/Pulse2_upgrade_Test_index.xml";
	
	public static final String charge3_upgrade_url = "http://storage.vendor.example/Charge3/Charge3_upgrade_index.xml";
	public static final String charge3_upgrade_url_test = "http://storage.vendor.example/Testing/Charge3/Charge3_upgrade_Test_index.xml";

	/**
	 * When true, every device type reads its testing index instead of the production one.
	 */
	public static boolean isDebug = false;
	public static enum DeviceType{
		Flip3,
		Xtreme,
		Pulse2,
		Charge3
	};
	
	public static ArrayList<DeviceReleaseModel> getDeviceVersionInfoFromInternet(DeviceType deviceType) {
		String url = "";
		if (deviceType == DeviceType.Flip3) {
			if (isDebug) {
				url = flip3_upgrade_url_test;
			} else {
				url = flip3_upgrade_url;
			}
		} else if (deviceType == DeviceType.Xtreme) {
			if (isDebug) {
				url = extrame_upgrade_url_test;
			} else {
				url = extrame_upgrade_url;
			}
		}  else if (deviceType == DeviceType.Pulse2) {
			if (isDebug) {
				url = pulse2_upgrade_url_test;
			} else {
				url = pulse2_upgrade_url;
			}
		}  else if (deviceType == DeviceType.Charge3) {
			if (isDebug) {
				url = charge3_upgrade_url_test;
			} else {
				url = charge3_upgrade_url;
			}
		} 
		
		DeviceReleaseModel_XMLContentHandler handler = new DeviceReleaseModel_XMLContentHandler();
		ArrayList<DeviceReleaseModel> list = null;
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities of the downloaded index
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, handler);
		} catch (Exception e) {
			// Any failure in parser setup, download or parsing returns null, not an empty list, so
			// callers must check for null.
			return list;
		}

		list = handler.getDeviceReleaseModelList();
		if(deviceType == DeviceType.Pulse2)
		{
			// keep only releases whose ID ends with the connected hardware version
			for (int i = 0; i < list.size(); i++) {
				DeviceReleaseModel model = list.get(i);
				// For example, with hw_version 2, an ID "a.b.2" has last segment "2" and is kept,
				// while "a.b.3" is removed.
				String[] items = model.ID.split("\\.");
				String hw = items[items.length - 1];
				if(!hw.equalsIgnoreCase(LinkedDeviceControl.Instance.deviceVersion.hw_version + ""))
				{
					list.remove(i);
					// Stepping i back after a removal keeps the element that shifted into slot i
					// from being skipped.
					i--;
				}
			}
		}

		return list;
	}

}
