package com.quavorio.jblconnectplus.config;

/** The connect-plus app's switches. */
public class AppConfig {
    /** Preference: show the result of each analytics upload (testing). */
    public static final String KEY_AWS_TESTING_MODE = "KEY_AWS_TESTING_MODE";
    /** Whether DashboardActivity opens on the newer home screen. */
    public static boolean newDashboardEnabled = true;

    public static boolean isNewDashboardEnabled() {
        return newDashboardEnabled;
    }
}
