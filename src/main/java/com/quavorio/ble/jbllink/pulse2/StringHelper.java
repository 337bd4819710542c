/*
 * True for null or zero-length; whitespace-only text returns false.
 */
package com.quavorio.ble.jbllink.pulse2;

public class StringHelper {
    public static boolean IsNullOrEmpty(String text)
    {
        if (text == null || text.isEmpty())
            return true;
        return false;
    }
}
