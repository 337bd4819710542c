/*
 * Process-wide setup that runs once when the app starts. It keeps a static application context and
 * registers receivers for connectivity and locale changes. Activity lifecycle callbacks track
 * whether the app is in the foreground or background and send a broadcast on each switch. It also
 * clears saved session keys, starts audio-mode setup on a worker thread and fetches remote config
 * to set up rating prompts. Every getResources call pins the font scale to 1, and a locale change
 * ends the process.
 */
package com.quavorio.jblconnectplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavorio.ble.jbllink.AppState;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.utils.NetworkReceiver;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;

import java.util.List;

import lib.common.config.remote.RemoteConfigListener;
import lib.common.config.remote.RemoteConfigManager;
import lib.common.rating.RatingManager;

public class JBLConnectBaseApplication extends Application {

    private static final String TAG = "JBLConnectBaseApplication";
    /**
     * Set in onCreate. getAppContext returns null before then, and loadTypeface and
     * isAppBackgrounded would fail on it.
     */
    private static Context appContext;
    /**
     * Starts false, so the first onActivityStarted sends no foreground broadcast. It becomes true
     * only after a stop finds another package on top.
     */
    private boolean inBackground;
    /**
     * On a locale change the process is killed outright, so strings are loaded again from
     * resources the next time the app starts.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("TAG", "mReceiver  onReceive  intent.getAction(): " + intent.getAction());
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.e("LocaleChangeReceiver", "Language change");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }
    private void onAppForeground(Activity activity) {
        DebugLog.log("app is in  foreground");
        inBackground = false;
    }

    /**
     * Looks only at the single top task. The app counts as backgrounded when that task's top
     * activity belongs to another package, and an empty list counts as foreground.
     */
    private boolean isAppBackgrounded() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (!componentInfo.getPackageName().equals(appContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes four session keys from the default preferences. commit writes synchronously, here on
     * the main thread during onCreate.
     */
    private void clearPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(AppConstants.SESSION_KEY);
        editor.remove(AppConstants.SESSION_STATE_KEY);
        editor.remove(AppConstants.SESSION_FLAG_KEY);
        editor.remove(AppConstants.SESSION_DATA_KEY);
        editor.commit();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null instead of throwing when the asset can't be loaded, so callers must handle a
     * null typeface.
     */
    public static Typeface loadTypeface(String file) {
        try {
            return Typeface.createFromAsset(appContext.getAssets(), file);
        } catch (Exception e) {
            AppLogger.error("JBLConnectBaseApplication " + "RuntimeException: " + "Font asset not found, file = " + file);
            return null;
        }
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only a stop that marked the app as backgrounded can make this true, so the
                // broadcast goes out on a return to the app, not on each activity start.
                if (inBackground) {
                    onAppForeground(activity);
                    Intent intent = new Intent("Action_App_Is_Front");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Checked on every activity stop. Each stop while another package's activity is on
                // top sends the background broadcast again.
                if (isAppBackgrounded()) {
                    onAppBackground(activity);
                    Intent intent = new Intent("Action_APP_Is_Back");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DebugLog.log("onActivityDestroyed");
            }
        });
    }

    private void onAppBackground(Activity activity) {
        DebugLog.log("app is in  background");
        inBackground = true;
    }

    private void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        JBLConnectBaseApplication.LocaleChangeReceiver mReceiver = new JBLConnectBaseApplication.LocaleChangeReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkReceiver basicApplicationtNetWorkReceiver = new NetworkReceiver();
        registerReceiver(basicApplicationtNetWorkReceiver, intentFilter);
    }

    /**
     * Any font scale other than 1 is reset to 1, keeping every other configuration field as it
     * is. This changes the shared Resources in place, so system font size never reaches the
     * app's text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            Configuration newConfig = new Configuration(config);
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources resets the font scale on the shared Resources before the superclass
        // passes the change on.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        DebugLog.setEnabled(true);
        // The application is stored before AppState is initialised.
        AppState.application = this;
        new AppState().init();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // Keeps the first context if onCreate somehow runs again in the same process.
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        registerConnectivityReceiver();
        // Audio-mode setup runs on its own thread, so onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioModeManager.getInstance().init(JBLConnectBaseApplication.this);
            }
        }).start();
        registerActivityCallbacks();
        ActivityLifecycleMgr.getInstance().init(this);
        // Each process start drops the saved session keys and then writes false for the startup
        // flag.
        clearPreferences();
        PreferenceStore.putBoolean(AppConstants.STARTUP_FLAG_KEY, false, getBaseContext());
        registerLocaleReceiver();

        RemoteConfigManager.getInstance().fetch(new RemoteConfigListener() {
            @Override
            public void onSuccess() {
                // Rating is configured only after a successful fetch. On failure nothing is
                // configured for this run.
                RatingManager.getInstance().configure(getApplicationContext(),
                        null, RemoteConfigManager.getInstance().getValue("RatingInAppAndroid2"));
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
