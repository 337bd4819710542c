/*
 * Developer settings screen whose checkboxes mirror stored boolean preferences: OTA auto-check,
 * OTA logs, data analytics, push notification and local DFU. It also shows a line of OTA success,
 * fail and reconnect counts. onResume loads every value from PreferenceStore into its box and
 * refreshes the counts, and each checkbox listener writes its box's new state back. The listeners
 * are attached in onCreate, so a setChecked call in onResume also fires one whenever the stored
 * value differs from the box's current state. That writes the same value back and, for push
 * notification, calls Pinpoint.enable or disable. onDestroy resets the static
 * AppConstants.DEVELOP_VISIBLE flag.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.pinpoint.Pinpoint;
import com.quavorio.jblconnectplus.pinpoint.PinpointManager;

public class DevelopConfigurationActivity extends AppCompatActivity {
    private final static String TAG = DevelopConfigurationActivity.class.getSimpleName();
    private CheckBox autoOtaCheckBox;
    private CheckBox showOtaLogsCheckBox;
    private CheckBox dataAnalyticsCheckBox;
    private CheckBox pushNotificationCheckBox;
    private CheckBox useLocalDfuCheckBox;
    private TextView endpointIdText;
    private View autoOtaContainer;
    private View showLogsContainer;
    private View dataAnalyticsContainer;
    private View pushNotificationContainer;
    private View useLocalContainer;
    private View automationMessageContainer;
    private TextView automationMsgText;
    /**
     * Each plain listener stores the box state under its own AppConstants key, with no other
     * checks.
     */
    private CompoundButton.OnCheckedChangeListener autoOtaListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceStore.putBoolean(AppConstants.OTA_AUTO_CHECK, isChecked, DevelopConfigurationActivity.this);
        }
    };

    private CompoundButton.OnCheckedChangeListener showOtaLogsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceStore.putBoolean(AppConstants.OTA_SHOW_LOGS, isChecked, DevelopConfigurationActivity.this);
        }
    };

    private CompoundButton.OnCheckedChangeListener dataAnalyticsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceStore.putBoolean(AppConstants.DATA_ANALYTICS, isChecked, DevelopConfigurationActivity.this);
        }
    };

    /**
     * Push notification has an extra gate: when PinpointManager reports no support, a long toast
     * is shown, the box is forced off, and nothing is stored.
     */
    private CompoundButton.OnCheckedChangeListener pushNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!(PinpointManager.getInstance().isSupported())){
                Toast.makeText(getApplicationContext(),"We can't receive Push Notification on China phone or China netowrk", Toast.LENGTH_LONG).show();
                pushNotificationCheckBox.setChecked(false);
                return;
            }
            // When supported, the endpoint id line is shown only while push is on, and the choice
            // is stored after Pinpoint is enabled or disabled.
            if(isChecked){
                Pinpoint.enable();
                endpointIdText.setVisibility(View.VISIBLE);
            }else{
                Pinpoint.disable();
                endpointIdText.setVisibility(View.GONE);
            }
            PreferenceStore.putBoolean(AppConstants.PUSH_NOTIFICATION, isChecked, DevelopConfigurationActivity.this);
        }
    };

    /**
     * Local DFU also toggles the automation message row that holds the OTA counts, so the counts
     * are visible only while local DFU is on.
     */
    private CompoundButton.OnCheckedChangeListener useLocalDfuListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceStore.putBoolean(AppConstants.USE_LOCAL_DFU, isChecked, DevelopConfigurationActivity.this);
            automationMessageContainer.setVisibility(isChecked?View.VISIBLE:View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.develop);
        autoOtaCheckBox = findViewById(R.id.auto_ota_test);
        autoOtaCheckBox.setOnCheckedChangeListener(autoOtaListener);
        showOtaLogsCheckBox = findViewById(R.id.show_ota_logs_cbox);
        showOtaLogsCheckBox.setOnCheckedChangeListener(showOtaLogsListener);
        dataAnalyticsCheckBox = findViewById(R.id.data_analytics);
        dataAnalyticsCheckBox.setOnCheckedChangeListener(dataAnalyticsListener);
        pushNotificationCheckBox = findViewById(R.id.push_notification);
        // endpointIdText is bound before the listener is attached, since the listener changes its
        // visibility.
        endpointIdText = findViewById(R.id.endpoint_id);
        pushNotificationCheckBox.setOnCheckedChangeListener(pushNotificationListener);
        useLocalDfuCheckBox = findViewById(R.id.use_local_dfu_cbox);
        useLocalDfuCheckBox.setOnCheckedChangeListener(useLocalDfuListener);
        autoOtaContainer = findViewById(R.id.auto_ota_container);
        showLogsContainer = findViewById(R.id.show_logs_container);
        dataAnalyticsContainer = findViewById(R.id.data_analytics_container);
        pushNotificationContainer = findViewById(R.id.push_notification_container);
        useLocalContainer = findViewById(R.id.use_local_container);
        automationMessageContainer = findViewById(R.id.automation_message_container);
        automationMsgText = findViewById(R.id.automation_msg_tv);
        findViewById(R.id.reset_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOtaStats();
            }
        });
        findViewById(R.id.configuration_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is the only call, so the screen always opens with the reduced set of rows.
        setContainersVisible(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getBoolean is called without a default, so whatever PreferenceStore returns for a
        // missing key decides the box's first state.
        boolean autoEnabled = PreferenceStore.getBoolean(AppConstants.OTA_AUTO_CHECK, this);
        autoOtaCheckBox.setChecked(autoEnabled);
        boolean showLogsEnabled = PreferenceStore.getBoolean(AppConstants.OTA_SHOW_LOGS, this);
        showOtaLogsCheckBox.setChecked(showLogsEnabled);
        boolean analyticsEnabled = PreferenceStore.getBoolean(AppConstants.DATA_ANALYTICS, this);
        dataAnalyticsCheckBox.setChecked(analyticsEnabled);
        boolean pushNotificationEnabled = PreferenceStore.getBoolean(AppConstants.PUSH_NOTIFICATION, this);
        pushNotificationCheckBox.setChecked(pushNotificationEnabled);
        // Visibility is read from the box itself so it is right even when setChecked changed
        // nothing and the listener did not run.
        if(pushNotificationCheckBox.isChecked()){
            endpointIdText.setVisibility(View.VISIBLE);
        }else{
            endpointIdText.setVisibility(View.GONE);
        }
        boolean useLocalDfuEnabled = PreferenceStore.getBoolean(AppConstants.USE_LOCAL_DFU, this);
        useLocalDfuCheckBox.setChecked(useLocalDfuEnabled);
        // Set directly for the same reason: the listener runs only when the box state actually
        // changes.
        automationMessageContainer.setVisibility(useLocalDfuEnabled?View.VISIBLE:View.GONE);
        // The endpoint id text is refreshed on every resume, whether or not it is visible.
        String endpointId = PinpointManager.getInstance().getEndpointId();
        endpointIdText.setText(endpointId);
        showOtaStats();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConstants.DEVELOP_VISIBLE = false;
    }

    /**
     * With false, the auto-OTA, logs, analytics and local-DFU rows are hidden while the push
     * notification row is set visible.
     */
    private void setContainersVisible(boolean visible){
        if(visible){
            autoOtaContainer.setVisibility(View.VISIBLE);
            showLogsContainer.setVisibility(View.VISIBLE);
            dataAnalyticsContainer.setVisibility(View.VISIBLE);
            pushNotificationContainer.setVisibility(View.VISIBLE);
        }else{
            autoOtaContainer.setVisibility(View.GONE);
            showLogsContainer.setVisibility(View.GONE);
            dataAnalyticsContainer.setVisibility(View.GONE);
            pushNotificationContainer.setVisibility(View.VISIBLE);
            useLocalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Counts default to 0 when never stored; 5 successes, 1 fail and 2 reconnects show as
     * "OTA->Success:5 Fail:1 Reconnect:2".
     */
    private void showOtaStats(){
        int success = PreferenceStore.getInt(AppConstants.OTA_SUCCESS_COUNT, this, 0);
        int fail = PreferenceStore.getInt(AppConstants.OTA_FAIL_COUNT, this, 0);
        int reconnect = PreferenceStore.getInt(AppConstants.OTA_RECONNECT_COUNT, this, 0);
        String message = new StringBuilder().append("OTA->")
                .append("Success:").append(success).append(" ")
                .append("Fail:").append(fail).append(" ")
                .append("Reconnect:").append(reconnect)
                .toString();
        automationMsgText.setText(message);
    }

    /**
     * Zeroes all three counters and redraws the line at once, so it reads "OTA->Success:0 Fail:0
     * Reconnect:0".
     */
    private void resetOtaStats(){
        PreferenceStore.putInt(AppConstants.OTA_SUCCESS_COUNT,this,0);
        PreferenceStore.putInt(AppConstants.OTA_FAIL_COUNT,this,0);
        PreferenceStore.putInt(AppConstants.OTA_RECONNECT_COUNT,this,0);
        showOtaStats();
    }
}
