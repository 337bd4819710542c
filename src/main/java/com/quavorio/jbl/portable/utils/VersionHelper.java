package com.quavorio.jbl.portable.utils;

/**
 * Compares dotted version strings part by part as numbers; missing parts count as 0.
 */
public class VersionHelper {

    /**
     * Positive when first is newer than second, 0 when equal, negative when older.
     */
    public static int isNewVersion(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }
}
