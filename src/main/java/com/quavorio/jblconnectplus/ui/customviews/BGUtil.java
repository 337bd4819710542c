/*
 * Scales fixed coordinates from a layout 375 units wide to the device's pixel width, giving the
 * oval bounds and gradient end point that the background view draws with. Each getter computes
 * widthPixels × constant / 375. getLeft and getHeight do this in float, while the rest use int
 * arithmetic that truncates before the result becomes a float.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BGUtil {

    /**
     * The reference width that every coordinate constant here is measured against.
     */
    public static final int SCREEN_WIDTH = 375;
    private int widthPixels;
    /**
     * LEFT and TOP are negative, so the oval starts above and to the left of the screen.
     */
    public static final int LEFT = -318;
    public static final int TOP = -707;
    public static final int WIDTH = 1010;
    public static final int HEIGHT = 972;

    /**
     * Reads the width once. Later changes to the display are not reflected.
     */
    public BGUtil(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        this.widthPixels = dm.widthPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public float getLeft() {
        // Float arithmetic keeps the fraction. On a 1080-pixel screen, 1080 * -318 /
        // 375 gives -915.84.
        return widthPixels * (float) LEFT / SCREEN_WIDTH;
    }

    /**
     * This uses int arithmetic. On a 1080-pixel screen, 1080 × -707 = -763560, and dividing by 375
     * truncates toward zero to -2036.
     */
    public float getTop() {
        return widthPixels * TOP / SCREEN_WIDTH;
    }

    public float getRight() {
        // On a 1080-pixel screen, 747360 / 375 truncates to 1992.
        return widthPixels * 692 / SCREEN_WIDTH;
    }

    public float getBottom() {
        // On a 1080-pixel screen, 286200 / 375 truncates to 763.
        return widthPixels * (265) / SCREEN_WIDTH;
    }

    public float getHeight() {
        // The float literal keeps the fraction here, unlike most other getters.
        return widthPixels * 143f / SCREEN_WIDTH;
    }

    /**
     * get y to endY for gradient
     *
     * @return y to end
     */
    public float getEndYForGradient() {
        // On a 1080-pixel screen, 403920 / 375 truncates to 1077.
        return widthPixels * 374 / SCREEN_WIDTH;
    }
}
