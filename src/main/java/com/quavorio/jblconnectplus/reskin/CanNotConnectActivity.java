/*
 * Shows the can-not-connect layout under a white status bar, with a close image that leaves
 * through NavigationUtil.close. The activity is its own click listener. onClick can also open the
 * EULA, privacy policy and open-source license screens, but onCreate attaches the listener only to
 * the close image, so those cases run only if the listener is registered on those views elsewhere.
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
import com.quavorio.jblconnectplus.navigation.NavigationUtil;
import com.quavorio.jblconnectplus.ui.activities.EulaActivity;
import com.quavorio.jblconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.jblconnectplus.ui.activities.PrivacyPolicyActivity;

public class CanNotConnectActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CanNotConnectActivity.class.getSimpleName() + "aa";

    /**
     * Back finishes this activity directly instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Any view id not listed falls through to the default case and does nothing.
        switch (view.getId()) {
            case R.id.text_view_eula:
                startActivity(new Intent(this, EulaActivity.class));
                break;
            case R.id.text_view_harman_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.text_view_open_source_license:
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;

            case R.id.image_view_close:
                NavigationUtil.close(this);

                break;


            default:
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_not_connect);
        StatusBarUtils.setStatusBarColor(CanNotConnectActivity.this, getWindow(), ContextCompat.getColor(CanNotConnectActivity.this, R.color.white), true);
        findViewById(R.id.image_view_close).setOnClickListener(this);
    }
}
