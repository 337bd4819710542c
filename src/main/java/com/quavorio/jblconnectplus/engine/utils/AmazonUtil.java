/*
 * Loads the native library once, when the class loads, and exposes one native call that returns a
 * string for an int id.
 */
package com.quavorio.jblconnectplus.engine.utils;

public class AmazonUtil {

    static {
        System.loadLibrary("amazonjniutil");
    }

    public static native String getDecryptString(int fileId);
}
