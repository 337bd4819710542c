/*
 * Hosts the light-show and lamp fragments in one container, switched by LampSettings tab
 * callbacks. Only one of the two is attached at a time, because each show method removes the
 * other. The fragments are looked up by tag in onCreate, so instances the system recreated are
 * reused and not added twice. A Presenter holds the close behavior: done installs a close listener
 * that sets the result, while cancel or the close icon clears it. Permission results for the
 * camera request are passed to the light-show fragment.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.lightcontrol.DefaultPresenter;
import com.quavorio.jblconnectplus.lightcontrol.LampSettings;
import com.quavorio.jblconnectplus.lightcontrol.contract.Presenter;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.ui.fragments.LampFragment;
import com.quavorio.jblconnectplus.ui.fragments.LightShowFragment;

public class Pulse4MainActivity extends BaseMainActivity implements View.OnClickListener, LampSettings.LampModeListener, LightShowFragment.Listener {

    private static final String TAG = Pulse4MainActivity.class.getSimpleName();

    private static final String LIGHT_SHOW_TAG = "LIGHT_SHOW";
    private static final String LAMP_TAG = "LAMP";

    private FragmentManager fragmentManager;
    /**
     * Each show method starts and commits a new transaction in this field, and the field is not
     * reused across calls.
     */
    private FragmentTransaction fragmentTransaction;
    private Fragment lampFragment;
    private LightShowFragment lightShowFragment;

    private Presenter presenter;
    private LampSettings viewHelper;

    private void configureSizes() {
        double ratio = StatusBarUtils.getScreenRatio(this);
        // Scales fixed sizes by the screen ratio over 375. At a ratio of 375, the width is 292.34;
        // at 750, it is 584.68. These values are static, so they apply to everything that reads
        // BorderDimens.
        BorderDimens.BORDER_WIDTH = (float) (292.34 * ratio / 375);
        BorderDimens.BORDER_HEIGHT = (float) (450.89 * ratio / 375);

        BorderDimens.BORDER_RADIUS = (float) (146.17 * ratio / 375);
    }

    private void showLampFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();


        // The other fragment is removed, not hidden, so it loses its attached state. Its field
        // still holds the instance, and a later switch re-adds it through the last branch.
        if (lightShowFragment != null) {
            fragmentTransaction.remove(lightShowFragment);
        }

        // The first visit creates the fragment and adds it under its tag; later visits show the
        // stored instance, adding it again if it was removed.
        if (lampFragment == null) {
            lampFragment = new LampFragment();

            fragmentTransaction.add(R.id.container, lampFragment, LAMP_TAG);

        } else if (lampFragment.isAdded()) {
            fragmentTransaction.show(lampFragment);
        } else {
            fragmentTransaction.add(R.id.container, lampFragment, LAMP_TAG);
        }
        fragmentTransaction.commit();
    }

    private void showLightShowFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();

        if (lampFragment != null) {
            fragmentTransaction.remove(lampFragment);
        }

        if (lightShowFragment == null) {
            lightShowFragment = new LightShowFragment();
            // The listener is attached when the fragment is created or restored; this activity receives
            // its cancel and done callbacks.
            lightShowFragment.setListener(this);
            fragmentTransaction.add(R.id.container, lightShowFragment, LIGHT_SHOW_TAG);
        } else if (lightShowFragment.isAdded()) {
            fragmentTransaction.show(lightShowFragment);
        } else {
            fragmentTransaction.add(R.id.container, lightShowFragment, LIGHT_SHOW_TAG);
        }
        fragmentTransaction.commit();
    }

    private void initView() {
        findViewById(R.id.image_view_close).setOnClickListener(this);
        presenter = new DefaultPresenter(this);
        viewHelper = new LampSettings(TAG, findViewById(R.id.root_layout));
        viewHelper.setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse4_main);
        initView();
        fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager already holds the fragments, so the fields are
        // filled from their tags instead of creating duplicates.
        lampFragment = fragmentManager.findFragmentByTag(LAMP_TAG);
        lightShowFragment = (LightShowFragment) fragmentManager.findFragmentByTag(LIGHT_SHOW_TAG);
        if (lightShowFragment != null) {
            // A restored fragment does not keep its listener, so it must be set again here, as
            // showLightShowFragment does for a new one.
            lightShowFragment.setListener(this);
        }
        // initView runs before this line, so the presenter exists by the time it restores state.
        presenter.restoreState(savedInstanceState);
        viewHelper.setLampMode(0, false);
        // The screen always opens on the light-show tab, which matches lamp mode 0 set just above.
        showLightShowFragment();
        configureSizes();
    }

    @Override
    public void onBackPressed() {
        // Back goes only to the fragment's handleBack; the activity does not finish here, and with
        // no fragment the press does nothing.
        if(lightShowFragment!=null)
            lightShowFragment.handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_close:
                // Closes as a cancel does: the presenter's close listener is cleared, no result is set.
                if (presenter != null) {
                    presenter.setCloseListener(null);
                }
                finish();
                break;
        }
    }

    @Override
    public void onTabSelected(final int pos) {
        // Position 0 is the light show and 1 is the lamp; any other position is ignored.
        switch (pos) {
            case 0:
                showLightShowFragment();
                break;

            case 1:
                showLampFragment();
                break;
        }
    }


    @Override
    public void onCancelRequested() {
        if (presenter != null) {
            presenter.setCloseListener(null);
        }
    }

    @Override
    public void onDoneRequested() {
        if (presenter != null) {
            // The result is set only if the presenter later calls onClosed. A later cancel or
            // close-icon tap clears this listener first.
            presenter.setCloseListener(new Presenter.CloseListener() {
                @Override
                public void onClosed() {
                    setResult(10088);
                }
            });
        }
    }

    public void launchLightShowTutorial(){
        // LightShowTutorialActivity writes this flag in its own onCreate, so once the tutorial has
        // opened, later calls start nothing.
        boolean tutorialShown= PreferenceStore.getBoolean(AppConstants.LIGHT_SHOW_TUTORIAL_KEY,this);
        if(!tutorialShown){
            startActivity(new Intent(this,LightShowTutorialActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1001: camera permission request
        if (requestCode == 1001) {
            // Logs whether the first result is a grant; an empty array logs false.
            DebugLog.log(TAG + " onRequestPermissionsResult REQUEST_CAMERA_PERMISSION  " + (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));

            // A grant needs exactly one result, and it must be PERMISSION_GRANTED. An empty array,
            // as from a cancelled request, goes to the denied path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    lightShowFragment.onCameraPermissionGranted();
                }
            } else {
                if (lightShowFragment != null) {
                    lightShowFragment.onCameraPermissionDenied();
                }
            }

        } else {
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
