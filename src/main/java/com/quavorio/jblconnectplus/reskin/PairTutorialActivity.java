/*
 * Shows the pairing tutorial layout on a white status bar. Its onClick chooses an action from the
 * view id: close_btn finishes the screen, the close icon goes through DeviceImages2.closeScreen,
 * and the three legal ids open their screens. No extras are passed. onCreate itself registers no
 * click listener.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jbl.portable.ui.activities.EulaActivity;
import com.quavorio.jbl.portable.ui.activities.OpenSourceActivity;
import com.quavorio.jblconnectplus.ui.activities.PrivacyPolicyActivity;

public class PairTutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PairTutorialActivity.class.getSimpleName() + "aa";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_tutorial);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Ids not listed here fall through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                DeviceImages2.closeScreen(this);
                break;
            case R.id.text_view_eula:
                // This EulaActivity and OpenSourceActivity come from the com.quavorio.jbl.portable
                // package, not jblconnectplus.
                startActivity(new Intent(this, EulaActivity.class));
                break;
            case R.id.text_view_harman_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.text_view_open_source_license:
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;
        }
    }
}
