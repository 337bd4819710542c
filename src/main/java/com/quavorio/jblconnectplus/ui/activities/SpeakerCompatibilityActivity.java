/*
 * Shows the static speaker compatibility layout; its only logic is the back image, which finishes
 * the activity to return to the screen that opened it.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavorio.ble.jbllink.R;

public class SpeakerCompatibilityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_speaker_compatibility);
		this.findViewById(R.id.image_view_settings_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpeakerCompatibilityActivity.this.finish();
			}
		});
	}
}
