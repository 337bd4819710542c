// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The served AAR's
// getInstance() throws without a FirebaseApp built from the project's Google services settings,
// which the repository does not hold. With collection enabled, this one logs each uncaught
// exception under the tag "FirebaseCrashlytics" before the previous handler runs.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (collectionEnabled) {
                Log.e("FirebaseCrashlytics", "crash in " + thread.getName(), throwable);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
