package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.navigation.FragmentNavigator;
import com.quavorio.jblconnectplus.ui.fragments.BluetoothDisabledFragment;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * The connect-plus part's dashboard host: the running one, its analytics trackers, the engine's
 * events and the named fragments (FragmentNavigator) it shows in its R.id.container.
 */
public class DashboardActivityRef extends FragmentActivity implements DeviceEventListener {
    public enum TrackerName {APP_TRACKER}

    /** Told when the user confirms the audio feedback tone dialog. */
    public interface AudioFeedbackCallback {
        void onConfirmed();
    }

    static DashboardActivityRef instance;
    /** Whether the hub is in the foreground (set by its onResume, cleared by its onPause). */
    public static boolean isResumed;
    public boolean isActivityCreated;
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        EventBus.getInstance().initialize(this);
        FragmentNavigator.getInstance().setFragmentManager(getSupportFragmentManager());
    }

    public void replaceFragmentWithAnimation(String fragmentTag, Bundle bundle, boolean withBackStack) {
        replaceFragmentWithCustomAnimations(fragmentTag, bundle, withBackStack,
                R.animator.fadin, R.animator.fadeout, R.animator.fadin, R.animator.fadeout);
    }

    /** Shows the named fragment in the container; the tag also names its back-stack entry. */
    public void replaceFragmentWithCustomAnimations(String fragmentTag, Bundle bundle, boolean withBackStack,
            int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.container, FragmentNavigator.getInstance().getFragment(fragmentTag, bundle), fragmentTag);
        if (withBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** The named fragments show in this activity's container from now on (a screen in front of the hub). */
    public void setHostActivity(FragmentActivity host) {
        FragmentNavigator.getInstance().setFragmentManager(host.getSupportFragmentManager());
    }

    /** Shows the named fragment in the container of the activity that hosts the named fragments. */
    public void showFragment(String fragmentTag, Bundle bundle, boolean withBackStack) {
        FragmentTransaction transaction = FragmentNavigator.getInstance().getFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentNavigator.getInstance().getFragment(fragmentTag, bundle), fragmentTag);
        if (withBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** While Bluetooth is off the container shows BluetoothDisabled; once it is on, that goes. */
    public void checkBluetoothState(int containerId) {
        Fragment shown = getSupportFragmentManager().findFragmentById(containerId);
        if (!ConnectionManager.getInstance().isBluetoothEnabled()) {
            if (!(shown instanceof BluetoothDisabledFragment)) {
                replaceFragmentWithAnimation("BluetoothDisabled", null, true);
            }
        } else if (shown instanceof BluetoothDisabledFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Gives the status bar the look of the screen. */
    public void updateScreenState() {
        setStatusBarColor(R.color.white);
    }

    public void setStatusBarColor(int desiredColor) {
    }

    public void onDialogDismissed(String dialogTag, boolean cancelled, boolean showToast) {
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
