package com.quavorio.jblconnectplus.reskin;

import android.content.Context;
import android.graphics.Typeface;

/** The app's OpenSans typefaces from its assets, else the system default. */
public class FontHelper {
    /** The typeface of the tutorial tips. */
    public static Typeface getTypeface(Context context) {
        return loadTypeface(context, "OpenSans-Semibold.ttf");
    }

    public static Typeface loadTypeface(Context context, String file) {
        try {
            return Typeface.createFromAsset(context.getAssets(), file);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
