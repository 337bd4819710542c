/*
 * Hosts the welcome tutorial. onCreate tints the status bar and places a WelcomeTutorialFragment
 * in the tcontainer view, but only when DeviceManager reports a main device. With no main device
 * the activity keeps its bare layout. Back presses also remove the activity from
 * ActivityLifecycleMgr, and each resume reports the screen to Analytics.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jblconnectplus.ui.fragments.WelcomeTutorialFragment;
import com.quavorio.jblconnectplus.util.Analytics;

public class PartyboostTutorialActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() has finished the activity, so the manager drops its
        // entry for this instance.
        ActivityLifecycleMgr.getInstance().remove(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partyboost_tutorial);
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.gray_dee2e6), true);

        final JBLDeviceModel device = DeviceManager.getInstance().getMainDevice();
        // The device is not passed on; it only decides whether the fragment is shown.
        if (device == null)
            return;

        WelcomeTutorialFragment fragment = new WelcomeTutorialFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the transaction proceed even after state was saved, though
        // such a transaction is not restored with that state.
        fragmentManager.beginTransaction().replace(R.id.tcontainer, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Welcome Tutorial Screen",this);
    }


}
