/*
 * Shows the stereo mode tutorial layout, with no other logic.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;

public class StereoModeTutorialActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stereo_mode_tutorial);
  }
}
