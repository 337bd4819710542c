/*
 * Maps sampled pixel colors to the coordinates where they were seen. insertColor samples a bitmap
 * on a 20-pixel grid once per process and saves the map under the "colorMap" key through
 * CacheUtil. initFromLocal restores that saved map. updateColorMap adds single entries and saves
 * again. getPointByColor tries an exact color match first, then falls back to the nearest stored
 * color by summed RGB channel distance.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quavorio.jbl.portable.model.Point;
import com.quavorio.log.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapColorUtil {

    private static BitmapColorUtil mInstance;
    /**
     * Static, so sampling happens at most once per process, no matter how the map was filled.
     */
    private static AtomicBoolean colorMapLoaded = new AtomicBoolean(false);

    private BitmapColorUtil() {
    }

    String TAG = "BitmapColorUtil";
    private HashMap<Integer, Point> colorMap = new HashMap<>();

    public static BitmapColorUtil getInstance() {
        if (mInstance == null) {
            synchronized (BitmapColorUtil.class) {
                if (mInstance == null) {
                    mInstance = new BitmapColorUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * True only when the map exists and holds at least one entry.
     */
    public boolean isInit() {
        return !(colorMap == null || colorMap.isEmpty());
    }

    public void initFromLocal(Context app) {
        // Replaces the whole in-memory map with the cached one, so anything inserted earlier is
        // discarded.
        colorMap = (HashMap<Integer, Point>) CacheUtil.get(app).getAsObject("colorMap");
        Logger.d(TAG,  " initFromLocal " + colorMap);
        if (colorMap != null)
            Logger.d(TAG,  " initFromLocal size = " + colorMap.size());
    }


    public void insertColor(Context context, Bitmap bitmap) {
        // Checks and sets the flag atomically, so of two concurrent calls only one samples, and
        // the flag stays set even if sampling then throws.
        if (colorMapLoaded.getAndSet(true)) {
            Logger.d(TAG, "render bitmap loaded already!");
            return;
        }
        if (colorMap == null)
            colorMap = new HashMap<>();
        int wid = bitmap.getWidth();
        int heiht = bitmap.getHeight();
        // On a 100x60 bitmap this samples x = 0,20,40,60,80 and y = 0,20,40, giving 15 pixels;
        // when a color repeats, put keeps the point sampled last.
        for (int i = 0; i < wid; i = i + 20) {
            for (int j = 0; j < heiht; j = j + 20) {
                colorMap.put(bitmap.getPixel(i, j), new Point(i, j));
            }
        }
        CacheUtil.get(context).put("colorMap", colorMap);
        Logger.d(TAG, "insertColor done");
    }


    /**
     * Overwrites any point already stored for rgb and rewrites the whole cached map on every call.
     */
    public void updateColorMap(Context context, int rgb, int x, int y) {
        if (colorMap == null)
            colorMap = new HashMap<>();
        colorMap.put(rgb, new Point(x, y));
        CacheUtil.get(context).put("colorMap", colorMap);
    }


    public Point getPointByColor(Integer rgb) {
        if (colorMap == null)
            return null;
        Point point = colorMap.get(rgb);
        if (point != null) {
            Logger.d(TAG, rgb + " is in map and factor = " + point);
            return point;
        }
        // On an empty map no nearest color is found, and looking up the null key returns null.
        Integer similarColor = getSimilarColor(rgb);
        return colorMap.get(similarColor);
    }


    /**
     * minDiff starts above the largest possible distance (3 × 255 = 765), so any stored key beats
     * it; because the comparison is strict, a tie keeps the key met first.
     */
    private Integer getSimilarColor(Integer color) {
        int minDiff = 0xffffff;
        Integer tempC = null;
        for (Integer c : colorMap.keySet()) {
            int differentTwoColor = differentTwoColor(color, c);
            if (differentTwoColor < minDiff) {
                tempC = c;
                minDiff = differentTwoColor;
            }
        }
        return tempC;
    }

    /**
     * Sum of absolute channel differences with alpha ignored; for example, (10,20,30) against
     * (13,18,30) gives 3 + 2 + 0 = 5.
     */
    private int differentTwoColor(int for1, int for2) {
        int r1 = Color.red(for1);
        int b1 = Color.blue(for1);
        int g1 = Color.green(for1);

        int r2 = Color.red(for2);
        int b2 = Color.blue(for2);
        int g2 = Color.green(for2);

        int color = Math.abs(r2 - r1) + Math.abs(g2 - g1) + Math.abs(b2 - b1);
        return color;
    }


}
