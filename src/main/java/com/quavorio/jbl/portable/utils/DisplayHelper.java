/*
 * Reads the status bar height from the platform's own dimension resource.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;

/**
 * Size of the system bars.
 */
public class DisplayHelper {

    public static int getStatusBarHeight(Context context) {
        // Looked up by name at run time; returns 0 when the platform has no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
