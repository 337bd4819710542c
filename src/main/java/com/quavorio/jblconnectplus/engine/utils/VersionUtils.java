package com.quavorio.jblconnectplus.engine.utils;

/** Firmware versions as the speaker and the cloud write them ("V1.2.5", "1.2.5"). */
public class VersionUtils {
    /** The dotted numbers alone, or null for none. */
    public static String parseVersion(String version) {
        if (version == null) {
            return null;
        }
        String digits = version.trim().replaceAll("^[vV]", "");
        return digits.matches("\\d+(\\.\\d+)*") ? digits : null;
    }
}
