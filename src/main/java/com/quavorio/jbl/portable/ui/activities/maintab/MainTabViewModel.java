/*
 * Decides which top-level page the main screen needs by posting status strings to the inherited
 * pageStatus. When Bluetooth is off it posts the turn-on page. Otherwise resume queues a runnable
 * that checks location and permission, then posts either the home tab or the location grant page.
 * It also holds LiveData for party boost group visibility and the first device MAC address, and
 * builds music cast analytics bundles.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.sdk.utils.DeviceUtils;

public class MainTabViewModel extends BaseViewModel {
    /**
     * MainTabActivity.onChanged compares these by reference, so callers must post these exact
     * constants.
     */
    public static final String PAGE_HIDE_PARTY_BOOST_UI_TAB = "PAGE_HIDE_PARTY_BOOST_UI_TAB";
    public static final String PAGE_SHOW_PARTY_BOOST_UI_TAB = "PAGE_SHOW_PARTY_BOOST_UI_TAB";
    public static final String PAGE_TURN_ON_BT_FRAGMENT = "PAGE_TURN_ON_BT_FRAGMENT";
    public static final String PAGE_GRANT_LOCATION_SERVICE_FRAGMENT = "PAGE_GRANT_LOCATION_SERVICE_FRAGMENT";
    public static final String PAGE_SHOW_HOME_TAB = "PAGE_SHOW_HOME_TAB";

    private static String TAG = "MainTabViewModel";

    private MutableLiveData<Boolean> showPBGroup = new MutableLiveData<>();
    private MutableLiveData<String> firstDeviceMAcAddress = new MutableLiveData<>();

    /**
     * With no looper argument, the handler binds to the looper of the thread that creates the view
     * model.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onResume() {
        super.onResume();


        // Bluetooth off goes straight to the turn-on page. Otherwise the check is posted to run on
        // a later message-loop turn, and removing the callback first keeps at most one pending.
        if (!isBtEnabled()) {
            smartPostValue(pageStatus, PAGE_TURN_ON_BT_FRAGMENT);
        } else {
            mHandler.removeCallbacks(runnableShowLocationRequest);
            mHandler.post(runnableShowLocationRequest);
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending check so no status is posted while paused.
        mHandler.removeCallbacks(runnableShowLocationRequest);
    }

    private Runnable runnableShowLocationRequest = new Runnable() {
        @Override
        public void run() {
            // If the activity behind the weak reference is gone, nothing is posted.
            if (activityWeakReference.get() != null) {
                if (isBluetoothLocationEnabled(activityWeakReference.get()) && isBluetoothPermissionGranted(activityWeakReference.get())) {
                    smartPostValue(pageStatus, PAGE_SHOW_HOME_TAB);
                } else {
                    smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
                }
            }
        }
    };

    @Override
    public void onBtEnabled(boolean enable) {
        super.onBtEnabled(enable);
        if (!enable) {
            smartPostValue(pageStatus, PAGE_TURN_ON_BT_FRAGMENT);
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        Context context = activityWeakReference.get();

       // Posts the grant page only when location is reported disabled, the context is still alive,
       // and either the location or the permission check fails.
       if (!enabled && context!=null && (!(isBluetoothLocationEnabled(context)) || !(isBluetoothPermissionGranted(context)))) {
            smartPostValue(pageStatus, PAGE_GRANT_LOCATION_SERVICE_FRAGMENT);
        }

    }

    public MainTabViewModel() {

    }

    public void setShowPBGroup(boolean showPBGroup) {
        // postValue allows calls from any thread; several quick calls may reach observers as only
        // the latest value.
        this.showPBGroup.postValue(showPBGroup);
    }

    public void setFirstDeviceMAcAddress(String firstDeviceMAcAddress) {
        this.firstDeviceMAcAddress.postValue(firstDeviceMAcAddress);
    }

    public MutableLiveData<Boolean> getShowPBGroup() {
        return showPBGroup;
    }

    public MutableLiveData<String> getFirstDeviceMacAddress() {
        return firstDeviceMAcAddress;
    }

    /**
     * A null or empty name leaves out the model-name key; the action type is always music_casting.
     */
    public void logMusicCastEvents(String actionItem, String name) {
        Bundle bundle = new Bundle();
        if (name != null && !name.isEmpty())
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(name));
        bundle.putString("di_action_type", "music_casting");
        bundle.putString("di_action_item", actionItem);
        logBundle("event_action", bundle);
    }


}
