package com.quavorio.jblconnectplus.ui.activities;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * The connect-plus part's dashboard host: the running one, and its analytics trackers.
 */
public class DashboardActivityRef extends FragmentActivity {
    public enum TrackerName {APP_TRACKER}

    static DashboardActivityRef instance;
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

    public synchronized Tracker getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            trackers.put(name, new Tracker());
        }
        return trackers.get(name);
    }
}
