package com.quavorio.jblconnectplus.reskin;

import android.content.Context;
import android.graphics.Typeface;

/** The typeface of the tutorial tips: the app's OpenSans asset, else the system default. */
public class FontHelper {
    public static Typeface getTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
