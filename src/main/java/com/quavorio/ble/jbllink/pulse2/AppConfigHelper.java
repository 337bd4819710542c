/*
 * Holds app-wide static settings: directory paths filled in by createAppPath and a shared tag
 * list. It also has helpers that read manifest meta-data and split comma-separated tag strings.
 * The path fields stay empty until createAppPath runs, so code that builds file paths from them,
 * such as MusicHelper's music lookup, depends on it being called first.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class AppConfigHelper {
    private static final String TAG = AppConfigHelper.class.getSimpleName();
    public static String AppName = "JBL Portable";
    public static String AppLogPath = "";
    public static String AppUpdatePath = "";
    public static String AppMusicPath = "";
    public static List<String> mTags = new ArrayList<>();

    public static void createAppPath(Context context) {
        // getDir creates each private app directory when missing and returns it; the absolute
        // paths are stored before createDir is called on them.
        AppLogPath = context.getDir("Log", Context.MODE_PRIVATE).getAbsolutePath();
        AppUpdatePath = context.getDir("Update", Context.MODE_PRIVATE).getAbsolutePath();
        AppMusicPath = context.getDir("Music", Context.MODE_PRIVATE).getAbsolutePath();

        FileUtil.createDir(AppLogPath);
        FileUtil.createDir(AppUpdatePath);
        FileUtil.createDir(AppMusicPath);
    }


    public static void setmAllTags(List<String> mTags) {
        // Replaces the contents in place instead of reassigning the field, so every holder of the
        // list reference sees the new tags.
        AppConfigHelper.mTags.removeAll(AppConfigHelper.mTags);
        AppConfigHelper.mTags.addAll(mTags);
    }

    /**
     * Returns null for a null context or key, when the package has no meta-data or no string under
     * the key, or when the package lookup fails, which is logged.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, " error " + e.getMessage());
        }
        return apiKey;
    }

    /**
     * Splits on every comma and keeps empty pieces: "a,b,,c" gives [a, b, , c] and "a," gives [a,
     * ]. Null or empty input returns null, not an empty list.
     */
    public static List<String> getTagsList(String s) {
        if (s == null || s.equals(""))
            return null;
        List<String> s1 = new ArrayList<String>();
        int n = s.indexOf(',');
        while (n != -1) {
            s1.add(s.substring(0, n));
            s = s.substring(n + 1);
            n = s.indexOf(',');
        }
        s1.add(s);
        return s1;
    }

}
