/*
 * Builds an AppUpgradeInfo from an upgrade XML document fed through a SAX parser. startDocument
 * creates an empty result, and startElement replaces it with one filled from the attributes of a
 * Platform element whose name attribute is android in any case. characters then stores that
 * element's trimmed text as the url. tagName tracks the element being read, so text is taken only
 * while that element is open. Read getAppUpgradeInfo once parsing has finished.
 */
package com.quavorio.jbl.portable.parser;

import android.text.TextUtils;

import com.quavorio.jbl.portable.model.AppUpgradeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppUpgradeInfoParser extends DefaultHandler {

    /**
     * A new object is made for each matching Platform element, so with several android entries the
     * last one wins.
     */
    private AppUpgradeInfo info = null;
    private String tagName = null;

    public AppUpgradeInfo getAppUpgradeInfo() {
        return info;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        info = new AppUpgradeInfo();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes charProvider) throws SAXException {
        super.startElement(namespaceURI, localName, qName, charProvider);

        // Matching uses localName, which a SAX parser fills in only when it is namespace-aware.
        if (localName.equals("Platform") && "android".equalsIgnoreCase(charProvider.getValue("name"))) {
            info = new AppUpgradeInfo();
            info.setName(charProvider.getValue("name"));
            info.setForceUpgrade(parseForceUpgrade(charProvider));
            info.setVersion(charProvider.getValue("version"));
            info.setVersionCode(parseVersionCode(charProvider));
        }
        tagName = localName;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so a missing attribute gives
     * false.
     */
    private boolean parseForceUpgrade(Attributes charProvider) {
        boolean ret = false;
        try {
            ret = Boolean.parseBoolean(charProvider.getValue("forceUpgrade"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A missing or non-numeric versionCode, such as "1.2", leaves -1, while "42" gives 42.
     */
    private int parseVersionCode(Attributes charProvider) {
        int ret = -1;
        try {
            ret = Integer.parseInt(charProvider.getValue("versionCode"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Cleared on every end tag, so text that follows a nested child inside Platform is
        // ignored.
        tagName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (tagName == null) {
            return;
        }
        String temp = new String(ch, start, length);
        if (tagName.equals("Platform")) {
            // Whitespace-only chunks, such as the newline before a child tag, are skipped.
            if (!temp.equals("\n") && !TextUtils.isEmpty(temp.trim()))
                info.setUrl(temp.trim());
        }
    }

}
