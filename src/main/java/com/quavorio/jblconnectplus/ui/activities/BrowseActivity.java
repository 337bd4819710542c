/*
 * Plain activity that only inflates the activity_browse layout and adds no behaviour of its own.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quavorio.ble.jbllink.R;

public class BrowseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
    }
}
