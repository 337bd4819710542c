/*
 * One shared instance holds the payload map. init loads the stored JSON into it, and each update
 * or delete rewrites the whole map as one JSON string. Before init, changes live only in memory,
 * and a later init replaces them with what was stored.
 */
package com.ralteto.awsdataanalysisilib.imp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnodex.model.RequestPayload;

/**
 * The analytics payloads keyed by device MAC. The map is thread-safe, and every change is written
 * to preferences as JSON, so init brings the payloads back after a restart.
 */
public class StorageManager {
    private static final String PREFS_NAME = "aws_analytics_storage";
    private static final String KEY_PAYLOADS = "key_payloads";
    private static final StorageManager instance = new StorageManager();
    private final ConcurrentHashMap<String, RequestPayload> analyticDataModelMap = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private SharedPreferences preferences;

    public static StorageManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The "{}" default gives an empty map when nothing is saved; the anonymous TypeToken keeps
        // the generic type, so Gson builds RequestPayload values.
        Map<String, RequestPayload> stored = gson.fromJson(preferences.getString(KEY_PAYLOADS, "{}"),
                new TypeToken<Map<String, RequestPayload>>() { }.getType());
        analyticDataModelMap.clear();
        analyticDataModelMap.putAll(stored);
    }

    public RequestPayload getCurRequestPayload(String mac) {
        return analyticDataModelMap.get(mac);
    }

    public void updateCurRequestPayload(String mac, RequestPayload requestPayload) {
        analyticDataModelMap.put(mac, requestPayload);
        save();
    }

    public void deleteCurRequestPayload(String mac) {
        analyticDataModelMap.remove(mac);
        save();
    }

    /**
     * Returns the live map itself; changes made through it reach disk only when a later update or
     * delete calls save.
     */
    public ConcurrentHashMap<String, RequestPayload> getAnalyticDataModelMap() {
        return analyticDataModelMap;
    }

    /**
     * Synchronized, so concurrent saves write one after another; each apply stores a full snapshot
     * of the map as it was when toJson ran.
     */
    private synchronized void save() {
        if (preferences != null) {
            preferences.edit().putString(KEY_PAYLOADS, gson.toJson(analyticDataModelMap)).apply();
        }
    }
}
