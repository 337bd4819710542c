/*
 * SAX handler that turns each Release element into a DeviceReleaseModel, taking md5, ID and type
 * from its attributes and URL from its text. The list is created at startDocument, so
 * getDeviceReleaseModelList returns null before parsing, and a reused handler starts over on each
 * parse.
 */
package com.quavorio.ble.jbllink.business;

import com.quavorio.ble.jbllink.models.DeviceReleaseModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceReleaseModel_XMLContentHandler extends DefaultHandler {
	private String tagName = null;
	private DeviceReleaseModel currentModel;
	private ArrayList<DeviceReleaseModel> modelList = null;

	public DeviceReleaseModel_XMLContentHandler() {
		super();
	}

	public ArrayList<DeviceReleaseModel> getDeviceReleaseModelList() {
		return modelList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		modelList = new ArrayList<DeviceReleaseModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Uses localName, falling back to qName when a non-namespace-aware parser leaves localName
		// empty.
		if ("Release".equals(localName.isEmpty() ? qName : localName)) {
			currentModel = new DeviceReleaseModel();
			currentModel.md5 = attributes.getValue("md5");
			currentModel.ID = attributes.getValue("ID");
			currentModel.type  = attributes.getValue("type");
		}
		this.tagName = localName.isEmpty() ? qName : localName;
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if (tagName != null) {
			String value = new String(ch, start, length);
			if (tagName.equals("Release") && !value.equals("\n")) {
				// Text can arrive in several chunks, so the chunks are appended, and a chunk that
				// is exactly a newline is dropped. Because tagName is cleared at every end tag,
				// text after a nested child ends is not collected.
				currentModel.URL = currentModel.URL == null ? value : currentModel.URL + value;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Release".equals(localName.isEmpty() ? qName : localName)) {
			modelList.add(currentModel);
			currentModel = null;
		}

		tagName = null;

		super.endElement(uri, localName, qName);
	}

}
