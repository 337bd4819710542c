/*
 * Stateless static helpers: one builds a two-colour gradient running from top-left to
 * bottom-right, and two convert dp and sp values to pixels.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

public final class Utils {
    private Utils() {

    }

    public static GradientDrawable createGradientDrawable(int  topLeftColor, int bottomRightColor, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{topLeftColor, bottomRightColor});

        // Radii go in x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so the top corners stay square and only the bottom two are rounded.
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        return gradientDrawable;
    }

    public static float dp2px(Resources resources, float dp){
        final float scale = resources.getDisplayMetrics().density;
        // The added 0.5 rounds to nearest when the caller casts to int: 10 dp at density 2.75
        // gives 28.0, so the cast yields 28 instead of truncating 27.5 to 27.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp){
        // scaledDensity includes the user's font-size setting; unlike dp2px, no rounding offset is
        // added.
        final float scale= resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
