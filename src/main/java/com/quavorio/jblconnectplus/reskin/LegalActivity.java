/*
 * Shows a legal menu whose entries open the EULA, privacy policy and open-source license screens,
 * plus back and close icons. Every click goes through onClick, which chooses an action from the
 * view id. The EULA and privacy screens get a "fromWhere" extra naming this activity, while the
 * license screen gets none. Each resume reports the screen to Analytics.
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
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.ui.activities.EulaActivity;
import com.quavorio.jblconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.jblconnectplus.ui.activities.PrivacyPolicyActivity;

public class LegalActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LegalActivity.class.getSimpleName() + "aa";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        findViewById(R.id.text_view_eula).setOnClickListener(this);
        findViewById(R.id.text_view_harman_privacy_policy).setOnClickListener(this);
        findViewById(R.id.text_view_open_source_license).setOnClickListener(this);
        findViewById(R.id.image_view_info_back).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including a return from one of the child screens, so one
        // visit can log the screen several times.
        Analytics.trackScreen("App Settings Screen", this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_info_back:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                DeviceImages2.closeScreen(this);
                break;
            case R.id.text_view_eula:
                Intent intent = new Intent(this, EulaActivity.class);
                // The receiving screen can read "fromWhere" to tell that it was opened from this
                // menu.
                intent.putExtra("fromWhere", "LegalActivity");
                startActivity(intent);
                break;
            case R.id.text_view_harman_privacy_policy:
                Intent privacyPolicy = new Intent(this, PrivacyPolicyActivity.class);
                privacyPolicy.putExtra("fromWhere", "LegalActivity");
                startActivity(privacyPolicy);
                break;
            case R.id.text_view_open_source_license:
                // Unlike the two cases above, this intent carries no "fromWhere" extra.
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;
        }
    }

    // True when every start time is at most lastDetectedTime / maxLength
    private boolean allWithinLimit(long[] startTimes, long lastDetectedTime, int maxLength) {
        // Counts the leading start times that stay at or below the limit, and stops at the first
        // one above it. With lastDetectedTime 1000, maxLength 4 and {100, 250}, both pass and the
        // result is true. With {100, 300}, the loop stops at index 1 and the result is false. An
        // empty array returns true.
        int i = 0;

        for (final long startTime : startTimes) {
            // Integer division truncates, so 1003 / 4 gives 250. A maxLength of 0 throws
            // ArithmeticException, but only once the loop has at least one element.
            long timeDifference = lastDetectedTime / maxLength;
            if (startTime > timeDifference) {
                break;
            }
            ++i;
        }
        return i == startTimes.length;
    }
}
