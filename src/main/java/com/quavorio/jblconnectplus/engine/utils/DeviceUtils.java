package com.quavorio.jblconnectplus.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.pinpoint.PinpointHelper;
import com.quavorio.jblconnectplus.services.BackgroundSyncManager;

import java.util.HashSet;
import java.util.Set;

/** Which speakers the connect-plus part looks after. */
public class DeviceUtils {
    /** A speaker the hub has met (its known speakers, kept across app starts) of a product the app supports. */
    public static boolean isSupportedDevice(Context context, String mac) {
        BackgroundSyncManager.getInstance().sync();
        HarmanDevice device = DeviceManager.getInstance().getDevice(mac);
        return device != null && com.quavorio.sdk.utils.DeviceUtils.isSupportedPid(String.format("%04x", device.PID));
    }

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
