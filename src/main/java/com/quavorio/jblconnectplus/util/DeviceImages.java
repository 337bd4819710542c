package com.quavorio.jblconnectplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.sdk.utils.DeviceUtils;

/** A speaker's picture and whether the product stands upright. */
public class DeviceImages {
    public static boolean isVertical(Context context, JBLDeviceModel model) {
        return DeviceUtils.isVerticalDevice(model.getProductId());
    }

    public static int getDeviceImage(Context context, JBLDeviceModel model) {
        return R.drawable.default_speaker;
    }

    /** Where the release notes of the product's firmware are (null for a product without them). */
    public static String getWhatsNewKey(String productId) {
        return DeviceImages2.urlFor(productId);
    }

    /** Back to the hub, the speaker list. */
    public static void navigateToHome(Activity activity) {
        activity.startActivity(new Intent(activity, ProductListActivity.class));
    }

    public static String getProductName(JBLDeviceModel model) {
        return ColourIconRepository.getProductName(model.getProductId());
    }

    public static String getFirmwareVersion(JBLDeviceModel model) {
        return model.getmFirmwareVersion();
    }
}
