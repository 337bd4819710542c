package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.quavorio.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts bundled at the root of the assets, once each.
 */
public class FontUtil {

    private static final String TAG = "FontUtil";
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Null when the asset cannot be loaded.
     */
    public static synchronized Typeface getOpenSansTypeface(Context context, String assetName) {
        Typeface typeface = typefaces.get(assetName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                typefaces.put(assetName, typeface);
            } catch (Exception e) {
                Logger.e(TAG, "font asset not found: " + assetName);
            }
        }
        return typeface;
    }
}
