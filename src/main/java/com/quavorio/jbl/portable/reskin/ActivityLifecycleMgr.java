package com.quavorio.jbl.portable.reskin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the stack of live activities: an activity is pushed when created and taken off when
 * destroyed or removed.
 */
public class ActivityLifecycleMgr implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleMgr INSTANCE = new ActivityLifecycleMgr();
    private final LinkedList<Activity> activityStack = new LinkedList<>();

    public static ActivityLifecycleMgr getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The activity started last that is still alive, or null. */
    public Activity getTopActivity() {
        return activityStack.peek();
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
