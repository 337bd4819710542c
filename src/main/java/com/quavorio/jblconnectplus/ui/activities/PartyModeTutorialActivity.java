/*
 * Displays the static party mode tutorial layout and holds no logic of its own.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quavorio.ble.jbllink.R;

public class PartyModeTutorialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_mode_tutorial);
    }
}
