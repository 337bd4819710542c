/*
 * Scales and fades each ViewPager page by how far it is from the centre.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/** Pages beside the shown one shrink and fade as they slide away. */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Scale falls from 1 at position 0 to its floor of 0.85 at a distance of 0.15, and stays
        // there beyond that.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha maps a scale of 0.85–1 onto 0.5–1. For example, position 0.1 gives scale 0.9 and
        // alpha about 0.67, and pages a full width or more away are hidden.
        page.setAlpha(Math.abs(position) >= 1 ? 0 : MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
