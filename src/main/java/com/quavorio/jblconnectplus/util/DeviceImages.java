package com.quavorio.jblconnectplus.util;

import android.content.Context;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.utils.DeviceUtils;

/** A speaker's picture and whether the product stands upright. */
public class DeviceImages {
    public static boolean isVertical(Context context, JBLDeviceModel model) {
        return DeviceUtils.isVerticalDevice(model.getProductId());
    }

    public static int getDeviceImage(Context context, JBLDeviceModel model) {
        return R.drawable.default_speaker;
    }
}
