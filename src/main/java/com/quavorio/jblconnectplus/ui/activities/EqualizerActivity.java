/*
 * On each creation, swaps a new EQFragment into the container in a single transaction. A commit
 * failure is logged instead of thrown, which leaves the screen open without the panel.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.logging.AppLogger;

/**
 * Hosts EQFragment in R.id.container under EQFragment.TAG; Back leaves the screen.
 */
public class EqualizerActivity extends AppCompatActivity {
    String TAG = "EqualizerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        init();
    }

    private void init() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // replace also removes any fragment the FragmentManager restored into the container after
        // a recreation, so only the new instance remains.
        fragmentTransaction.replace(R.id.container, new EQFragment(),
                EQFragment.TAG);
        try {// avoid crash here
            // commit throws IllegalStateException once the activity's state is saved; the
            // exception is caught and logged with this TAG.
            fragmentTransaction.commit();
        } catch (IllegalStateException e){
            AppLogger.log("UpgradingSpeakerFragment replaceFragmentNoAnimation IllegalStateException for "+this.TAG);
        }
    }

}
