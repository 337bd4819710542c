package com.quavorio.jblconnectplus.color;

import androidx.core.graphics.ColorUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lamp colour slider's gradient, the colour at a point of it, and the point each chosen
 * colour was picked at (so a colour read back from the speaker puts the slider there again).
 */
public class ColorManager {
    public static final int START_COLOR = 0xFFFF3B30;
    public static final int END_COLOR = 0xFF3478F6;
    public static final int[] gradientColors = {START_COLOR, END_COLOR};
    public static final float[] gradientPositions = {0f, 1f};
    private static final ColorManager INSTANCE = new ColorManager();
    private final Map<String, Float> picked = new ConcurrentHashMap<>();

    public static ColorManager getInstance() {
        return INSTANCE;
    }

    /** The colour at a fraction (0..1) of the gradient. */
    public int getColorAt(float fraction) {
        return ColorUtils.blendARGB(START_COLOR, END_COLOR, Math.max(0f, Math.min(1f, fraction)));
    }

    public void saveColor(String color, float fraction) {
        picked.put(color.toUpperCase(), fraction);
    }

    /** Where the colour ("#RRGGBB") was picked; 0 (the start) for a colour never picked. */
    public float getFactorForColor(String color) {
        Float fraction = color == null ? null : picked.get(color.toUpperCase());
        return fraction == null ? 0f : fraction;
    }
}
