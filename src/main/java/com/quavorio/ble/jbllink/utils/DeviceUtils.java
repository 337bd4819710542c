package com.quavorio.ble.jbllink.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.pinpoint.PinpointHelper;

import java.util.HashSet;
import java.util.Set;

/** Speaker pictures by product and model, and the speakers kept for push targeting. */
public class DeviceUtils {
    /** The picture of a product's model (ids as numbers), or -1 for a product the app does not support. */
    public static int getDeviceImageRes(int productId, int modelId) {
        return com.quavorio.sdk.utils.DeviceUtils.isSupportedPid(String.format("%04x", productId)) ? R.drawable.default_speaker : -1;
    }

    /** Keeps a speaker's MAC among the Pinpoint endpoint attributes (once PinpointHelper.init has run). */
    public static void registerDevice(Context context, String mac) {
        SharedPreferences preferences = PinpointHelper.getInstance().getPreferences();
        if (preferences != null && mac != null) {
            Set<String> macs = new HashSet<>(preferences.getStringSet("device_macs", new HashSet<>()));
            macs.add(mac);
            preferences.edit().putStringSet("device_macs", macs).apply();
        }
    }
}
