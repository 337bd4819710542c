/*
 * Hosts the automated speaker-upgrade screen. On create it registers itself as the host activity
 * with DashboardActivityRef and asks it to show the upgrade fragment. If no reference exists, it
 * finishes at once. Back presses are swallowed, and showError shows one reused dialog whose OK
 * closes the activity.
 */
package com.quavorio.jblconnectplus.automation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef;
import com.quavorio.jblconnectplus.ui.customviews.HMIosStyleDialogFragment;

public class AutomationOtaActivity extends AppCompatActivity {

    private static final String TAG = AutomationOtaActivity.class.getSimpleName();
    /**
     * Built on the first showError and kept. Later calls only replace the message before showing
     * it again.
     */
    private HMIosStyleDialogFragment errorDialog;

    private void showError(String error) {
        // Skips showing a dialog fragment on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        if (errorDialog == null) {
            errorDialog = new HMIosStyleDialogFragment();
            errorDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    errorDialog.dismiss();
                    finish();
                }

                @Override
                public void onSubConfirm() {
                }
            });

            errorDialog.setTitle("Automation Error");
            errorDialog.setOkText("OK");
        }

        errorDialog.setMsg(error);
        errorDialog.show(getSupportFragmentManager(), HMIosStyleDialogFragment.TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automation_ota);
        if (DashboardActivityRef.getInstance() != null) {
            DashboardActivityRef.getInstance().setHostActivity(this);
            // Passes null arguments and false for the last flag, whose meaning is defined in
            // DashboardActivityRef.
            DashboardActivityRef.getInstance()
                    .showFragment("AutomationUpgradingSpeakerFragment", null, false);
        } else {
            finish();
        }
    }

    /**
     * Left empty so the back key can't leave this screen while the upgrade runs.
     */
    @Override
    public void onBackPressed() {
    }
}
