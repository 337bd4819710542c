package com.quavorio.jblconnectplus.engine.utils;

/** Product ids as the product tables spell them. */
public class ProductIdUtils {
    /** A hex product id padded with zeros to four digits, e.g. "1f56" stays, "42" gives "0042". */
    public static String formatProductId(String hexId) {
        StringBuilder id = new StringBuilder(hexId);
        while (id.length() < 4) {
            id.insert(0, '0');
        }
        return id.toString();
    }
}
