/*
 * Loads a native library at class initialization and exposes its indexed string lookup, yielding
 * null whenever the native call throws an Error.
 */
package com.ralteto.awsdataanalysisilib.utils;

public class AmazonUtil {
    static {
        try {
            System.loadLibrary("amazonjniutil");
        } catch (Error e) {

        }
    }

    public static String getDecryptedString(int index) {
        try {
            return (getDecryptString(index));
        } catch (Error e) {
            return(null);
        }
    }

    private static native String getDecryptString(int index);
}
