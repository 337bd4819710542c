package com.quavorio.jblconnectplus.engine.utils;

import android.content.Context;

import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.services.BackgroundSyncManager;

/** Which speakers the connect-plus part looks after. */
public class DeviceUtils {
    /** A speaker the hub has met (its known speakers, kept across app starts) of a product the app supports. */
    public static boolean isSupportedDevice(Context context, String mac) {
        BackgroundSyncManager.getInstance().sync();
        HarmanDevice device = DeviceManager.getInstance().getDevice(mac);
        return device != null && com.quavorio.sdk.utils.DeviceUtils.isSupportedPid(String.format("%04x", device.PID));
    }
}
