package com.quavorio.ble.jbllink.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UIHelper {
    /**
     * The versionName from the package, or "" when the package is not found.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
