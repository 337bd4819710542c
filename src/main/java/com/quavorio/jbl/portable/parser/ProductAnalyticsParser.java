/*
 * Collects product entries from an XML file in document order. The caller runs a SAX parse with
 * this handler and then reads getList.
 */
package com.quavorio.jbl.portable.parser;

import com.quavorio.jbl.portable.model.ProductAnalyticsInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the analytics config: one ProductAnalyticsInfo per Product element
 * (attributes name, pid, analytics, silentOTA).
 */
public class ProductAnalyticsParser extends DefaultHandler {

    /**
     * A handler used for a second parse keeps adding to this same list.
     */
    private final List<ProductAnalyticsInfo> list = new ArrayList<>();

    public List<ProductAnalyticsInfo> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Both names are checked, so a Product element matches whether the parser fills qName or
        // localName.
        if ("Product".equals(qName) || "Product".equals(localName)) {
            ProductAnalyticsInfo info = new ProductAnalyticsInfo();
            // A missing name or pid attribute leaves that field null.
            info.setName(attributes.getValue("name"));
            info.setPid(attributes.getValue("pid"));
            // parseBoolean gives false for a missing attribute and for any value other than
            // "true", ignoring case.
            info.setAnalytics(Boolean.parseBoolean(attributes.getValue("analytics")));
            info.setEnableSilentOTA(Boolean.parseBoolean(attributes.getValue("silentOTA")));
            list.add(info);
        }
    }
}
