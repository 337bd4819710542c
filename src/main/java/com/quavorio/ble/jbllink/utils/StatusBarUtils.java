package com.quavorio.ble.jbllink.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

/** Status bar colour and screen sizes for the connect-plus screens. */
public class StatusBarUtils {
    public static class ScreenSize {
        public final int width;
        public final int height;

        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Colours the status bar; darkIcons asks for dark icons on a light bar. */
    public static void setStatusBarColor(Context context, Window window, int color, boolean darkIcons) {
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).width;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.round(dm.widthPixels / dm.density);
    }

    /** The screen width in pixels, against which sizes given on a 375-unit wide screen scale. */
    public static double getScreenRatio(Context context) {
        return getScreenWidth(context);
    }
}
