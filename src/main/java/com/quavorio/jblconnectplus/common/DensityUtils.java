package com.quavorio.jblconnectplus.common;

import android.content.Context;

public class DensityUtils {
    /** The status bar height from the framework's dimension, or 0. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
