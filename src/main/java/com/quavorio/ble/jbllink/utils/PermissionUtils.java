/*
 * Checks the permissions Bluetooth work needs by API level. From Android 12 (S) on, the connect
 * and scan permissions are checked and location is reported as held; before S, the Bluetooth
 * checks pass and only fine location is checked.
 */
package com.quavorio.ble.jbllink.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Whether the app holds the Bluetooth and location permissions that scanning needs. */
public class PermissionUtils {
    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBluetoothPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static boolean hasScanPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    public static boolean hasLocationPermission(Context context) {
        // The test is the reverse of the two above: on S and later this returns true without
        // checking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
