/*
 * Lists help topics and routes each tap to a screen. The activity is the single click listener for
 * the back image and eight topic rows, and onClick switches on the view id. Four rows open
 * PartyInfoActivity with a "type" of 2 to 5, which that activity uses to pick its title and text.
 * The other rows open the compatibility, user manual and tutorial screens.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.ui.activities.StereoModeTutorialActivity;

public class ProductHelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_product_help);
		// Registering this for every row sends all clicks through onClick below.
		this.findViewById(R.id.image_view_settings_back).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_speaker_compatibility).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_not_enter_party).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_not_enter_stereo).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_exit_party_stereo).setOnClickListener(this);

		this.findViewById(R.id.relative_layout_speakerphone_function_define).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_user_manual).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_party_mode_tutorial).setOnClickListener(this);
		this.findViewById(R.id.relative_layout_stereo_mode_tutorial).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case builds its own intent; the back case leaves it null and only finishes.
		Intent intent = null;
		switch (v.getId()){
			case R.id.image_view_settings_back :
				ProductHelpActivity.this.finish();
				break;

			case R.id.relative_layout_speaker_compatibility :
				intent = new Intent(this,SpeakerCompatibilityActivity.class);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_not_enter_party :
				intent = new Intent(this,PartyInfoActivity.class);
				intent.putExtra("type",2);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_not_enter_stereo :
				intent = new Intent(this, PartyInfoActivity.class);
				intent.putExtra("type",3);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_exit_party_stereo :
				intent = new Intent(this,PartyInfoActivity.class);
				intent.putExtra("type",4);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_speakerphone_function_define :
				intent = new Intent(this,PartyInfoActivity.class);
				intent.putExtra("type",5);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_user_manual :
				intent = new Intent(this,UserManualActivity.class);
				// 6 is also the user-manual case in PartyInfoActivity, but this row targets
				// UserManualActivity.
				intent.putExtra("type",6);
				this.startActivity(intent);
				break;

			case R.id.relative_layout_party_mode_tutorial :
				intent = new Intent(this,PartyModeTutorialActivity.class);
				// PartyModeTutorialActivity's onCreate does not read this extra.
				intent.putExtra("type",7);
				this.startActivity(intent);
				break;
			case R.id.relative_layout_stereo_mode_tutorial :
				// This is the StereoModeTutorialActivity imported from the portable package, not
				// the class declared beside this one.
				intent = new Intent(this, StereoModeTutorialActivity.class);
				intent.putExtra("type", 8);
				this.startActivity(intent);

			default:
				break;
		}
	}
}
