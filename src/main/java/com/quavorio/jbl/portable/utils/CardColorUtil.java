/*
 * Maps a position along a seven-stop hue bar to a colour by linear blending, and maps a colour
 * back to a position, either the one last saved for it or the nearest of 361 sampled positions.
 * Saved positions live in a map keyed by the upper-cased colour string, which is loaded from and
 * rewritten to the cache.
 */
package com.quavorio.jbl.portable.utils;

import android.graphics.Color;

import com.quavorio.jbl.portable.JBLConnectBaseApplication;

import java.util.HashMap;

/**
 * The colour bar of the light-show card: a colour for each position (0..1) along the bar, and the
 * position last chosen for each colour, kept in CacheUtil.
 */
public class CardColorUtil {

    /**
     * Red appears at both ends, so positions 0 and 1 give the same colour.
     */
    public static final int[] PICKCOLORBAR_COLORS = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    /**
     * Evenly spaced stops that pair index by index with the colours above.
     */
    public static final float[] PICKCOLORBAR_POSITIONS = {0f, 1 / 6f, 2 / 6f, 3 / 6f, 4 / 6f, 5 / 6f, 1f};
    private static final String CACHE_KEY = "cardColorMap";
    private static final CardColorUtil INSTANCE = new CardColorUtil();

    private HashMap<String, Float> colorMap = new HashMap<>();

    public static CardColorUtil getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void initMap() {
        Object cached = CacheUtil.get(JBLConnectBaseApplication.getAppContext()).getAsObject(CACHE_KEY);
        // A missing or foreign cached object leaves the current map in place.
        if (cached instanceof HashMap) {
            colorMap = (HashMap<String, Float>) cached;
        }
    }

    public int getColor(float factor) {
        // Out-of-range positions are clamped to 0..1.
        float f = Math.max(0f, Math.min(1f, factor));
        for (int i = 1; i < PICKCOLORBAR_POSITIONS.length; i++) {
            // The first stop at or above f picks the segment: f 0.25 falls between 1/6 and 2/6 at
            // 0.5, so it blends yellow and green into rgb(128, 255, 0).
            if (f <= PICKCOLORBAR_POSITIONS[i]) {
                float span = (f - PICKCOLORBAR_POSITIONS[i - 1]) / (PICKCOLORBAR_POSITIONS[i] - PICKCOLORBAR_POSITIONS[i - 1]);
                return blend(PICKCOLORBAR_COLORS[i - 1], PICKCOLORBAR_COLORS[i], span);
            }
        }
        return PICKCOLORBAR_COLORS[PICKCOLORBAR_COLORS.length - 1];
    }

    /**
     * The stored position of the colour, else the position whose colour is nearest to it.
     */
    public float getFactorByColor(String color) {
        // Upper-casing makes "#ff0000" and "#FF0000" the same key.
        Float stored = colorMap.get(color.toUpperCase());
        if (stored != null) return stored;
        int target = Color.parseColor(color);
        float best = 0f;
        int bestDiff = Integer.MAX_VALUE;
        // Samples run in steps of 1/360, and the strict comparison keeps the first best match, so
        // pure red gives 0, not 1.
        for (int i = 0; i <= 360; i++) {
            int c = getColor(i / 360f);
            // Sum of the absolute red, green and blue differences.
            int diff = Math.abs(Color.red(c) - Color.red(target)) + Math.abs(Color.green(c) - Color.green(target))
                    + Math.abs(Color.blue(c) - Color.blue(target));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i / 360f;
            }
        }
        return best;
    }

    public void updateColorMap(String color, float factor) {
        colorMap.put(color.toUpperCase(), factor);
        // The whole map is written back on each update.
        CacheUtil.get(JBLConnectBaseApplication.getAppContext()).put(CACHE_KEY, colorMap);
    }

    private static int blend(int from, int to, float t) {
        // Each channel is interpolated separately and rounded.
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
