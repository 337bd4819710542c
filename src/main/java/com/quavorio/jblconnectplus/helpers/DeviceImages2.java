package com.quavorio.jblconnectplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.LegalActivity;
import com.quavorio.jbl.portable.utils.Util;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.util.DeviceImages;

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

    /** The folder of a product's firmware releases: its hex PID. */
    public static String getImageName(String hexPid) {
        return hexPid;
    }

    /** The folder of a product's test firmware releases. */
    public static String getAltImageName(String hexPid) {
        return hexPid + "_test";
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

    /** Opens the main speaker through the app's connecting screen, which goes on to its dashboard. */
    public static void openDashboard(Context context, boolean newTask) {
        Intent intent = new Intent(context, ConnectingActivity.class)
                .putExtra("KEY_DEVICE_HOLDER", DeviceManager.getInstance().getMainDevice().getMacKey());
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Leaves the app from its first screen. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /** Closes a legacy screen. */
    public static void closeScreen(Activity activity) {
        openDiscovery(activity);
    }

    /** Opens the legal screen (the app's). */
    public static void openLegalPage(Activity activity) {
        activity.startActivity(new Intent(activity, LegalActivity.class));
    }

    public static boolean isChineseRegion(Context context) {
        return isLanguage(context, "zh");
    }

    public static boolean isGermanRegion(Context context) {
        return isLanguage(context, "de");
    }

    public static boolean isFrenchRegion(Context context) {
        return isLanguage(context, "fr");
    }

    private static boolean isLanguage(Context context, String language) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase(language);
    }

    /** Preference keys of the PartyBoost screen's introductions, shown once each. */
    public static final String NEARBY_INTRO_KEY = "intro_nearby_shown";
    public static final String STEREO_INTRO_KEY = "intro_stereo_shown";

    public static boolean shouldShowIntro(Context context, String key, boolean defaultValue) {
        return PreferenceStore.getBoolean(key, context, defaultValue);
    }

    public static void setIntroFlag(Context context, String key, boolean show) {
        PreferenceStore.putBoolean(key, show, context);
    }

    /** The speaker's picture. */
    public static Drawable getDeviceImage(Context context, JBLDeviceModel model) {
        return context.getDrawable(DeviceImages.getDeviceImage(context, model));
    }

    /** The party layout's background behind the main speaker (0: none). */
    public static int getMasterBackground() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        return main == null || main.getProductId() == null ? 0 : Util.getMasterBackgroundResID(main.getProductId());
    }
}
