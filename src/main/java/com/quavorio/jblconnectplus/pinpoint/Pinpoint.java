/*
 * Static front over PinpointHelper. enable and disable flip the helper's push switch. addProductId
 * and track write endpoint attributes into the helper's preferences, which stay null until init
 * has run, so calls made before init are dropped.
 */
package com.quavorio.jblconnectplus.pinpoint;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Push opt-in and the endpoint attributes (product ids, speaker model) kept for Pinpoint targeting.
 * Attributes are kept once PinpointHelper.init has run.
 */
public class Pinpoint {
    public static void enable() {
        PinpointHelper.getInstance().setEnabled(true);
    }

    public static void disable() {
        PinpointHelper.getInstance().setEnabled(false);
    }

    public static void addProductId(int productId) {
        SharedPreferences preferences = PinpointHelper.getInstance().getPreferences();
        if (preferences != null) {
            // The stored set is copied before adding, because a set returned by getStringSet must
            // not be changed in place. Duplicates collapse: adding 7762 twice keeps a single
            // "7762".
            Set<String> ids = new HashSet<>(preferences.getStringSet("product_ids", new HashSet<>()));
            ids.add(String.valueOf(productId));
            preferences.edit().putStringSet("product_ids", ids).apply();
        }
    }

    /**
     * Does exactly what addProductId does.
     */
    public static void register(int productId) {
        addProductId(productId);
    }

    public static void track(int model) {
        SharedPreferences preferences = PinpointHelper.getInstance().getPreferences();
        if (preferences != null) {
            // Only one model is kept, and each call overwrites the last.
            preferences.edit().putInt("model", model).apply();
        }
    }
}
