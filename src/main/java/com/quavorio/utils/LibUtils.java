package com.quavorio.utils;

import com.quavorio.sdk.utils.HexUtil;

public class LibUtils {
    /** Lowercase hex of the bytes. */
    public static String bytesToHex(byte[] bytes) {
        return HexUtil.encodeHexStr(bytes);
    }

    /**
     * A device name as analytics may carry it: trimmed, anything but letters, digits and '_' as
     * '_', at most 100 characters; "" for none.
     */
    public static String getFilterDeviceName(String deviceName) {
        if (deviceName == null) {
            return "";
        }
        String name = deviceName.trim().replaceAll("[^A-Za-z0-9_]", "_");
        return name.length() > 100 ? name.substring(0, 100) : name;
    }
}
