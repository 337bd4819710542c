package com.quavorio.jblconnectplus.helpers;

import android.app.Activity;

/**
 * Per-product links and the way back to the speaker discovery that opened the legacy screens.
 */
public class DeviceImages2 {
    private static final String NEWS_BASE = "https://storage.vendor.example/News/";

    /** The release-notes file of a product by its hex PID; null for a product without one. */
    public static String urlFor(String hexPid) {
        String name = "1ebc".equalsIgnoreCase(hexPid) ? "Charge3" : null;
        return name == null ? null : NEWS_BASE + name + "/news_" + name + ".xml";
    }

    /** Closes the screen, which returns to the discovery screen that started it. */
    public static void openDiscovery(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void startDiscovery(Activity activity) {
        openDiscovery(activity);
    }
}
