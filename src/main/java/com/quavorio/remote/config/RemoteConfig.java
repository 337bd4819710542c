package com.quavorio.remote.config;

import android.os.Handler;
import android.os.Looper;

import com.quavorio.legallib.utils.HttpUtils;

import org.json.JSONObject;

/**
 * The app's remote config: one JSON object fetched from the cloud. A value that is itself an
 * object or array is read back as its JSON text.
 */
public class RemoteConfig {

    private static final String CONFIG_URL = "https://appstorage.vendor-cloud.example/jbl_portable/app_configs/remote_config.json";

    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private volatile JSONObject values = new JSONObject();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Starts a fetch; the callback hears its result. The last fetched values stay on failure. */
    public void setCallback(RemoteConfigCallback callback) {
        new Thread(() -> {
            JSONObject fetched = null;
            try {
                String json = HttpUtils.INSTANCE.request(CONFIG_URL);
                if (json != null) fetched = new JSONObject(json);
            } catch (Exception ignore) {
            }
            if (fetched != null) values = fetched;
            boolean success = fetched != null;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (success) callback.onSuccess();
                else callback.onFailure();
            });
        }).start();
    }

    /** The fetched value, or "" when there is none. */
    public String getString(String key) {
        return values.optString(key, "");
    }
}
