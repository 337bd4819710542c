package com.quavorio.jblconnectplus.bgservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.os.Process;
import android.preference.PreferenceManager;

import com.quavorio.ble.jbllink.utils.HexHelper;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jbl.portable.utils.VersionHelper;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.sdk.utils.CRC16;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the background service, its receiver and the silent-OTA screens share. */
public class CommonUtils {
    /** The speakers' Bluetooth company id, which their advertisements carry. */
    private static final int VENDOR_ID = 0x0057;
    private static final String KEY_LAST_UPDATE_TIME = "lastupdatetime";

    /** An activity of the app is alive and the system counts the app's process as foreground. */
    public static boolean isAppInForeground(Context context) {
        if (ActivityLifecycleMgr.getInstance().getTopActivity() == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** The background service was started for a speaker less than a minute ago. */
    public static boolean isWithinOneMinute(Context context) {
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_LAST_UPDATE_TIME, 0);
        return System.currentTimeMillis() - last < 60 * 1000;
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        PreferenceStore.putString(key, context, value);
    }

    /** The activity shown last (alive) is of this class. */
    public static boolean isActivityOnTop(Class<? extends Activity> activityClass, Context context) {
        Activity top = ActivityLifecycleMgr.getInstance().getTopActivity();
        return top != null && !top.isFinishing() && top.getClass() == activityClass;
    }

    /** An activity of this class is running: the one the app shows (ActivityLifecycleMgr keeps the top one). */
    public static boolean isActivityRunning(Class<? extends Activity> activityClass, Context context) {
        return isActivityOnTop(activityClass, context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The advertisement's vendor id (VID), product id (PID) and the CRC of the phone it plays from (CRC). */
    public static Map<String, String> parseScanRecord(String scanRecordHex) {
        Map<String, String> info = new HashMap<>();
        ScanRecord record = ScanRecord.parseFromBytes(HexHelper.decodeHex(scanRecordHex.toCharArray()));
        if (record == null || record.getManufacturerSpecificData(VENDOR_ID) == null) {
            return info;
        }
        Map<String, String> data = DeviceManager.getInstance().parseBroadcastData(scanRecordHex);
        info.put("VID", String.format("%04x", VENDOR_ID));
        info.put("PID", data.get("Product_ID"));
        info.put("CRC", data.get("Crc"));
        return info;
    }

    /** A speaker of the vendor that plays from this phone (it advertises the CRC of the phone's address). */
    public static boolean isValidVidAndCrc(String vid, String crc) {
        return String.format("%04x", VENDOR_ID).equalsIgnoreCase(vid) && CRC16.compareCRC(crc);
    }

    /** The device's version is the server's or newer. */
    public static boolean isVersionUpToDate(String deviceVersion, String serverVersion) {
        return deviceVersion != null && serverVersion != null && VersionHelper.isNewVersion(deviceVersion, serverVersion) >= 0;
    }

    /**
     * A whole classic reply in hex ("aa", command, length, payload): the length byte at
     * lengthIndex (a character index) counts the characters after it.
     */
    public static boolean commandCheck(String hex, int lengthIndex) {
        if (hex == null || hex.length() < lengthIndex + 2) {
            return false;
        }
        int length = Integer.parseInt(hex.substring(lengthIndex, lengthIndex + 2), 16);
        return hex.length() - lengthIndex - 2 == length * 2;
    }

    public static String getProductName(String productId) {
        return ColourIconRepository.getProductName(productId);
    }

    public static void logEvent(Context context, String event, String value) {
        Analytics.logEvent(event, value);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        Analytics.logEvent(event, params);
    }

    /** The user took up the update: the next A2DP connect may look for the speaker again at once. */
    public static void resetUpgradeState(Context context) {
        putLong(context, KEY_LAST_UPDATE_TIME, 0);
    }
}
