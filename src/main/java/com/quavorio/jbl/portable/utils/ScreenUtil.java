/*
 * Converts dp to pixels, reads screen sizes from the display metrics and configuration, and sets
 * the status bar colour and icon tone.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Screen sizes and the status bar colour.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3.5 dp at density 3 gives 10.5
        // + 0.5, so 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreentHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width in dp as the configuration reports it, not in pixels.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * lightStatusBar asks for dark icons, for a light colour.
     */
    public static void setStatusBarColor(Context context, Window window, int color, boolean lightStatusBar) {
        window.setStatusBarColor(color);
        // The icon tone is set through the insets controller of the window's decor view.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }
}
