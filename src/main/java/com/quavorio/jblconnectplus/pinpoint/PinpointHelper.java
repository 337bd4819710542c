package com.quavorio.jblconnectplus.pinpoint;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;

import java.util.UUID;

/**
 * Holds the Pinpoint manager that push messages go through. init builds it while push is enabled;
 * without it, PushListenerService drops messages and new tokens.
 */
public class PinpointHelper {
    private static final PinpointHelper instance = new PinpointHelper();
    private volatile PinpointManager pinpointManager;
    private volatile boolean enabled = true;
    private SharedPreferences preferences;

    public static PinpointHelper getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("pinpoint", Context.MODE_PRIVATE);
        if (enabled && pinpointManager == null) {
            pinpointManager = new PinpointManager(context.getApplicationContext());
        }
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    public boolean isSupported() {
        return pinpointManager != null;
    }

    /**
     * The endpoint id is made once on the device and kept, as Pinpoint keeps it; null before init.
     */
    public String getEndpointId() {
        if (preferences == null) {
            return null;
        }
        String endpointId = preferences.getString("endpoint_id", null);
        if (endpointId == null) {
            endpointId = UUID.randomUUID().toString();
            preferences.edit().putString("endpoint_id", endpointId).apply();
        }
        return endpointId;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            pinpointManager = null;
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
