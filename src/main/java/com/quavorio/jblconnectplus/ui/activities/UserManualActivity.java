/*
 * Shows the user manual layout as a plain screen, with no setup or state of its own.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quavorio.ble.jbllink.R;

public class UserManualActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manual);
		
	}
}
