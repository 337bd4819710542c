package com.quavorio.ble.jbllink.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density, rounded.
 */
public class DimenUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
