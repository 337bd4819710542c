package com.quavorio.jblconnectplus.ui.activities;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.EventBus;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * The connect-plus part's dashboard host: the running one, its analytics trackers and the engine's
 * events.
 */
public class DashboardActivityRef extends FragmentActivity implements DeviceEventListener {
    public enum TrackerName {APP_TRACKER}

    static DashboardActivityRef instance;
    /** Whether the hub is in the foreground (set by its onResume, cleared by its onPause). */
    public static boolean isResumed;
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static DashboardActivityRef getInstance() {
        return instance;
    }

    public static DashboardActivityRef getActivity() {
        return instance;
    }

    /** Hears the engine's events from now on. */
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {
    }

    public synchronized Tracker getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            trackers.put(name, new Tracker());
        }
        return trackers.get(name);
    }
}
