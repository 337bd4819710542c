/*
 * Process-wide singleton that keeps its own stack of live activities. init registers it for
 * lifecycle callbacks and registers a local broadcast receiver for the push action. Creation
 * pushes an activity onto the head of the stack, and destruction or an explicit remove takes it
 * out wherever it sits. When a push broadcast arrives, an alert with the message text opens over
 * the activity at the head.
 */
package com.quavorio.jbl.portable.reskin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavorio.jblconnectplus.pinpoint.PushListenerService;

import java.util.LinkedList;

/**
 * Keeps the stack of live activities: an activity is pushed when created and taken off when
 * destroyed or removed. A push message that comes while the app is in front shows on the top one.
 */
public class ActivityLifecycleMgr implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleMgr INSTANCE = new ActivityLifecycleMgr();
    /**
     * The head is the most recently created activity that is still in the list.
     */
    private final LinkedList<Activity> activityStack = new LinkedList<>();

    public static ActivityLifecycleMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Meant to be called once; a second call would register both the callbacks and the receiver
     * again.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog uses the head of the stack as its context; an OK button closes it and
                // does nothing else.
                new AlertDialog.Builder(getTopActivity())
                        .setMessage(PushListenerService.getDataFromBundle(intent.getExtras()))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }, new IntentFilter(PushListenerService.PUSH_NOTIFICATION_ACTION));
    }

    /** The activity started last that is still alive, or null. */
    public Activity getTopActivity() {
        return activityStack.peek();
    }

    /**
     * Removal goes by equality; removing an activity that is no longer in the list does nothing,
     * so a later destroy callback is harmless.
     */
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
