package com.quavorio.jbl.portable.parser;

import com.quavorio.jbl.portable.model.ProductAnalyticsInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the analytics-config XML: one ProductAnalyticsInfo per
 * {@code <Product name=".." pid=".." analytics="true" silentOTA="false"/>}, in document order.
 */
public class ProductAnalyticsParser extends DefaultHandler {

    private final List<ProductAnalyticsInfo> list = new ArrayList<>();

    public List<ProductAnalyticsInfo> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("Product".equals(localName) || "Product".equals(qName)) {
            ProductAnalyticsInfo info = new ProductAnalyticsInfo();
            info.setName(attributes.getValue("name"));
            info.setPid(attributes.getValue("pid"));
            info.setAnalytics(Boolean.parseBoolean(attributes.getValue("analytics")));
            info.setEnableSilentOTA(Boolean.parseBoolean(attributes.getValue("silentOTA")));
            list.add(info);
        }
    }
}
