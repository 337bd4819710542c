/*
 * Hosts PartyBoostTutorialFragment for one speaker, identified by its connect address. start
 * passes the address in the KEY_DEVICE_HOLDER extra, and onCreate hands the same address on to the
 * fragment. If mainDevice is null at creation, no layout is set. Going back also reports the
 * activity to ActivityLifecycleMgr.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jbl.portable.ui.fragments.PartyBoostTutorialFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;

public class PartyBoostTutorialActivity extends BaseActivity<PartyBoostTutorialActivityViewModel> {

    private static final String TAG = "PartyBoostTutorialActivity";

    @Override
    protected PartyBoostTutorialActivityViewModel createViewModel() {
        BaseViewModelFactory factory = BaseViewModelFactory.getInstance();
        return new ViewModelProvider(getViewModelStore(), factory).get(PartyBoostTutorialActivityViewModel.class);
    }

    /**
     * Only the connect address goes into the intent, because the HmDevice object itself is not put
     * in the extras.
     */
    public static void start(Activity activity, HmDevice hmDevice) {
        Intent i = new Intent(activity.getApplicationContext(), PartyBoostTutorialActivity.class);
        i.putExtra("KEY_DEVICE_HOLDER", hmDevice.getConnectAddress());
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        boolean initSuccess = true;
        // With no main speaker, onCreate returns before setContentView, so the activity stays open
        // with no content rather than finishing.
        if (mainDevice == null) {
            Logger.d(TAG, "mainDevice is null");
            initSuccess = false;
        }
        if (!initSuccess) {
            return;
        }
        setContentView(R.layout.activity_partyboost_tutorial);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.gray_dee2e6), true);
        // After recreation the fragment is found again by tag, so a second tutorial fragment is
        // not created.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PartyBoostTutorialFragment");
        if (fragment == null) {
            fragment = new PartyBoostTutorialFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        // Fragment.setArguments throws once the fragment's state is saved, so a restored fragment
        // keeps its existing arguments.
        if (!fragment.isStateSaved()) {
            fragment.setArguments(bundle);
        }
        // Uses the same tag that the lookup above searches for; changing one without the other
        // breaks reuse.
        getSupportFragmentManager().beginTransaction().replace(R.id.tcontainer, fragment, "PartyBoostTutorialFragment").commit();
    }

    @Override
    public void onChanged(Object o) {

    }

    @Override
    public void onBackPressed() {
        // The lifecycle manager is told the activity is destroyed right after the default back
        // handling.
        super.onBackPressed();
        ActivityLifecycleMgr.getInstance().onActivityDestroyed(this);
    }
}
