package com.quavorio.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quavorio.rating.model.RatingBlackList;
import com.quavorio.rating.model.RatingGuideType;
import com.quavorio.rating.model.UserAction;

import java.util.HashMap;
import java.util.Map;

/**
 * When to ask for an in-app rating. The config (remote config key RatingInAppAndroid2) looks like
 * {"enable": true, "triggers": {"dashboard": 3, "eqChange": 5}, "blackList": {...}}: the guide is
 * due for a product once one of its trigger events has been logged as often as "triggers" says.
 * The first guide offers "not now", the one after a "not now" offers "never"; after "rate us" or
 * "never" no guide comes again. The blacklist names Android versions, app versions, phone models
 * (Build.MODEL keys) and products (pid keys) that never get a guide. Trigger counts and the last
 * user action are kept in preferences; a user action starts the counts again.
 */
public class RatingInAppMgr {

    private static final RatingInAppMgr INSTANCE = new RatingInAppMgr();
    private static final String KEY_ACTION = "last_user_action";
    private static final String COUNT = "count_";

    private SharedPreferences prefs;
    private Config config;
    private String appVersion;

    public static RatingInAppMgr getInstance() {
        return INSTANCE;
    }

    /** appVersion: the version checked against the blacklist; null for the app's versionName. */
    public void init(Context context, String appVersion, String configJson) {
        prefs = context.getSharedPreferences("rating_in_app", Context.MODE_PRIVATE);
        this.appVersion = appVersion;
        try {
            if (appVersion == null) this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            config = new Gson().fromJson(configJson, Config.class);
        } catch (Exception e) {
            config = null;
        }
    }

    public RatingGuideType getGuideType(String pid) {
        if (prefs == null || config == null || !config.enable || isBlackListed(pid)) return RatingGuideType.RATING_NONE;
        UserAction last = UserAction.valueOf(prefs.getString(KEY_ACTION, UserAction.ACTION_NONE.name()));
        if (last == UserAction.ACTION_RATE_US || last == UserAction.ACTION_NEVER) return RatingGuideType.RATING_NONE;
        for (Map.Entry<String, Integer> trigger : config.triggers.entrySet()) {
            if (prefs.getInt(COUNT + pid + "_" + trigger.getKey(), 0) >= trigger.getValue()) {
                return last == UserAction.ACTION_NOT_NOW ? RatingGuideType.RATING_WITH_NEVER : RatingGuideType.RATING_WITH_NOT_NOW;
            }
        }
        return RatingGuideType.RATING_NONE;
    }

    public void logTriggerEvent(String pid, String event) {
        if (prefs == null) return;
        String key = COUNT + pid + "_" + event;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public void logUserAction(UserAction action) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_ACTION, action.name());
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(COUNT)) editor.remove(key);
        }
        editor.apply();
    }

    private boolean isBlackListed(String pid) {
        RatingBlackList list = config.blackList;
        return list != null && (list.getOsVersion().contains(Build.VERSION.RELEASE) || list.getAppVersion().contains(appVersion)
                || list.getMobileModel().containsKey(Build.MODEL) || list.getDeviceModel().containsKey(pid));
    }

    private static class Config {
        @SerializedName("enable")
        boolean enable;
        @SerializedName("triggers")
        Map<String, Integer> triggers = new HashMap<>();
        @SerializedName("blackList")
        RatingBlackList blackList;
    }
}
