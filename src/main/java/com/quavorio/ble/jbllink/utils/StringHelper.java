/*
 * Returns true when a string is null or has zero length.
 */
package com.quavorio.ble.jbllink.utils;

public class StringHelper {

	public static boolean IsNullOrEmpty(String value)
    {
        if (value == null) return true;
        if (value.isEmpty()) return true;
        return false;
    }
}
