/*
 * Developer settings screen that turns checkboxes into boolean preferences and shows OTA
 * automation counters. onCreate finds the views and attaches one listener per checkbox. Each
 * listener writes its own fixed preference key at once and mirrors the value into the checkbox's
 * selected state. onResume reads the same keys back and calls setChecked, which fires a listener
 * only when the state actually changes, so restored values are written back through the same path.
 * The success, fail and reconnect counters live in integer preferences that refreshAutomationCount
 * formats and resetAutomationCount zeroes.
 */
package com.quavorio.jbl.portable.ui.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.utils.UiUtils;

public class DevelopConfigurationActivity extends AppCompatActivity {
    private static final String TAG = "DevelopConfigurationActivity";
    /**
     * Each checkbox is tied to one preference key through its listener below, and the key strings
     * must match between that listener and onResume or a stored value will not be restored.
     */
    private CheckBox mAutoOTATest, mShowOTALogsCbox, mDisplayBrightnessCbox;
    private CheckBox mPushNotification, mUseLocalDFUCbox, auracast_rc_cbox, hardwareInfoCbox;
    private TextView mAutoMsgTv;
    private CheckBox mDataAnalytics;
    private TextView mEndpointId;
    /**
     * Row containers whose visibility is set by showDebugView, the listeners and onResume; hiding
     * a container hides the checkbox inside it as well.
     */
    private View mDisplayBrightnessContainer, mAuracastRCContainer, mHardwareInfoContainer;

    private View autoTestContainer;
    private View showLogsContainer;
    private View analyticsContainer;
    private View notificationContainer, automationMessageContainer;
    private View localDFUContainer;

    /**
     * Writes the new value as soon as the box is toggled; there is no separate save step, so
     * leaving the screen keeps whatever was last written.
     */
    private CompoundButton.OnCheckedChangeListener mAutoOTATestListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("auto_ota_test", b, DevelopConfigurationActivity.this);
            mAutoOTATest.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mShowOTALogsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("show_ota_logs", b, DevelopConfigurationActivity.this);
            mShowOTALogsCbox.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mAurcastRCListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("SET_AURACAST_RC", b, DevelopConfigurationActivity.this);
            auracast_rc_cbox.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mHardwareInfoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("SHOW_HARDWARE_INFO", b, DevelopConfigurationActivity.this);
            hardwareInfoCbox.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mDataAnalyticsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("data_analytics_logs", b, DevelopConfigurationActivity.this);
            mDataAnalytics.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mPushNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("push_notification_testing", b, DevelopConfigurationActivity.this);
            mPushNotification.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mUseLocalDFUListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("loop_ota_with_local_firmware", b, DevelopConfigurationActivity.this);
            // The message row is made visible whether the box was checked or unchecked.
            automationMessageContainer.setVisibility(View.VISIBLE);
            mUseLocalDFUCbox.setSelected(b);
        }
    };

    private CompoundButton.OnCheckedChangeListener mDisplayBrightnessListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            JBLConnectPreferences.setBoolean("KEY_DISPLAY_BRIGHTNESS", b, DevelopConfigurationActivity.this);
            // Shows the brightness row on any change, which undoes the GONE set by showDebugView
            // whenever the value restored in onResume differs from the box's current state.
            mDisplayBrightnessContainer.setVisibility(View.VISIBLE);
            mDisplayBrightnessCbox.setSelected(b);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the language call.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_develop_configuration);

        mAutoOTATest = findViewById(R.id.auto_ota_test);
        mAutoOTATest.setOnCheckedChangeListener(mAutoOTATestListener);
        mShowOTALogsCbox = findViewById(R.id.show_ota_logs_cbox);
        mShowOTALogsCbox.setOnCheckedChangeListener(mShowOTALogsListener);
        mDataAnalytics = findViewById(R.id.data_analytics);
        mDataAnalytics.setOnCheckedChangeListener(mDataAnalyticsListener);
        mPushNotification = findViewById(R.id.push_notification);
        // The endpoint label has no listener; its visibility is set only in onResume, from the
        // stored notification flag.
        mEndpointId = findViewById(R.id.endpoint_id);
        mPushNotification.setOnCheckedChangeListener(mPushNotificationListener);
        mUseLocalDFUCbox = findViewById(R.id.use_local_dfu_cbox);
        mUseLocalDFUCbox.setOnCheckedChangeListener(mUseLocalDFUListener);
        mDisplayBrightnessCbox = findViewById(R.id.display_brightness_cbox);
        mDisplayBrightnessCbox.setOnCheckedChangeListener(mDisplayBrightnessListener);

        autoTestContainer = findViewById(R.id.auto_ota_container);
        showLogsContainer = findViewById(R.id.show_logs_container);
        analyticsContainer = findViewById(R.id.data_analytics_container);
        notificationContainer = findViewById(R.id.push_notification_container);
        localDFUContainer = findViewById(R.id.use_local_container);
        automationMessageContainer = findViewById(R.id.automation_message_container);
        mDisplayBrightnessContainer = findViewById(R.id.display_brightness_container);
        mHardwareInfoContainer = findViewById(R.id.display_hardware_info);

        mAutoMsgTv = findViewById(R.id.automation_msg_tv);
        mAuracastRCContainer = findViewById(R.id.auracast_rc_container);
        auracast_rc_cbox = findViewById(R.id.auracast_rc_cbox);
        auracast_rc_cbox.setOnCheckedChangeListener(mAurcastRCListener);
        hardwareInfoCbox = findViewById(R.id.display_hardware_info_cbox);
        hardwareInfoCbox.setOnCheckedChangeListener(mHardwareInfoListener);

        // The reset label clears the stored counters. The close button only finishes the activity,
        // since every toggle has already been written.
        findViewById(R.id.reset_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAutomationCount();
            }
        });
        findViewById(R.id.configuration_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called after all the lookups above, because it touches containers that would still be
        // null before them.
        showDebugView(false);
    }

    /**
     * Toggles the debug rows as a group. In the hiding branch the notification row is still set
     * VISIBLE and the local DFU row is hidden. The showing branch leaves the local DFU, hardware
     * info and automation message rows untouched.
     */
    private void showDebugView(boolean visible) {
        if(visible) {
            autoTestContainer.setVisibility(View.VISIBLE);
            showLogsContainer.setVisibility(View.VISIBLE);
            analyticsContainer.setVisibility(View.VISIBLE);
            notificationContainer.setVisibility(View.VISIBLE);
            mDisplayBrightnessContainer.setVisibility(View.VISIBLE);
            mAuracastRCContainer.setVisibility(View.VISIBLE);
        } else {
            autoTestContainer.setVisibility(View.GONE);
            showLogsContainer.setVisibility(View.GONE);
            analyticsContainer.setVisibility(View.GONE);
            notificationContainer.setVisibility(View.VISIBLE);
            localDFUContainer.setVisibility(View.GONE);
            mDisplayBrightnessContainer.setVisibility(View.GONE);
            mAuracastRCContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each setChecked call runs the matching listener only if the stored value differs from
        // the box's current state; that listener then rewrites the same key and updates the
        // selected state.
        boolean isAutoOtaTest = JBLConnectPreferences.getBoolean("auto_ota_test", this);
        mAutoOTATest.setChecked(isAutoOtaTest);
        boolean isAuracastRC = JBLConnectPreferences.getBoolean("SET_AURACAST_RC", this);
        auracast_rc_cbox.setChecked(isAuracastRC);

        boolean showLogsEnabled = JBLConnectPreferences.getBoolean("show_ota_logs", this);
        mShowOTALogsCbox.setChecked(showLogsEnabled);

        boolean analytics = JBLConnectPreferences.getBoolean("data_analytics_logs", this);
        mDataAnalytics.setChecked(analytics);

        boolean notification = JBLConnectPreferences.getBoolean("push_notification_testing", this);
        mPushNotification.setChecked(notification);
        // The endpoint label follows the flag read here, so toggling the notification box does not
        // show or hide it until the screen resumes again.
        if(notification) {
            mEndpointId.setVisibility(View.VISIBLE);
        } else {
            mEndpointId.setVisibility(View.GONE);
        }

        boolean localUse = JBLConnectPreferences.getBoolean("loop_ota_with_local_firmware", this);
        mUseLocalDFUCbox.setChecked(localUse);
        // Shown unconditionally, independent of localUse.
        automationMessageContainer.setVisibility(View.VISIBLE);

        boolean hardwareInfo = JBLConnectPreferences.getBoolean("SHOW_HARDWARE_INFO", this);
        hardwareInfoCbox.setChecked(hardwareInfo);
        // The hardware info row is always made visible here, and showDebugView never hides it.
        mHardwareInfoContainer.setVisibility(View.VISIBLE);

        boolean isDisplayBrightness = JBLConnectPreferences.getBoolean("KEY_DISPLAY_BRIGHTNESS", this);
        mDisplayBrightnessCbox.setChecked(isDisplayBrightness);
        // Refreshed on each resume, so the text matches the stored counters each time the screen
        // returns to the foreground.
        refreshAutomationCount();
    }

    /**
     * Zeroes all three counters, then refreshes the label so it shows the zeros at once instead of
     * waiting for the next resume.
     */
    private void resetAutomationCount() {
        JBLConnectPreferences.setIntValueWithKey("automation_success_count", this, 0);
        JBLConnectPreferences.setIntValueWithKey("automation_failed_count", this, 0);
        JBLConnectPreferences.setIntValueWithKey("automation_retry_count", this, 0);
        refreshAutomationCount();
    }

    private void refreshAutomationCount() {
        // Builds the label by string concatenation, reading each counter with 0 as the fallback;
        // with counters 3, 1 and 0 the text is OTA->Success:3 Fail:1 Reconnect:0.
        String msg = "OTA->Success:";
        msg+=JBLConnectPreferences.getIntValueFromKey("automation_success_count", this, 0);
        msg+=" Fail:";
        msg+=JBLConnectPreferences.getIntValueFromKey("automation_failed_count", this, 0);
        msg+=" Reconnect:";
        msg+=JBLConnectPreferences.getIntValueFromKey("automation_retry_count", this, 0);
        mAutoMsgTv.setText(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
