/*
 * Waits for the speaker to restart after a firmware transfer and decides whether the upgrade
 * succeeded. onCreate reads the expected server version from Preferences, starts a six-minute
 * countdown that updates the remaining-time text every second, and clears the stored resume-OTA
 * MAC. When the speaker reports device info, the screen asks for its firmware version; the version
 * reply cancels the countdown and picks the success or failure screen by comparing versions. If
 * the countdown finishes first, the connect-speaker screen opens instead, and each of these exits
 * finishes this activity.
 */
package com.quavorio.jblconnectplus.ui.activities.ota;

import com.quavorio.jblconnectplus.engine.managers.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.customviews.HMRotatingStrokeCircle;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.jblconnectplus.utils.Preferences;

public class OTARestartActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    private static final String TAG = OTARestartActivity.class.getSimpleName();
    
    /**
     * Shown only as the starting remaining time; the timer uses its own literal 6*60*1000 ms, so
     * both must change together.
     */
    public static final int RESTART_MINUTES = 6;
    private TextView hintView;
    
    private HMRotatingStrokeCircle progressCircle;
    private TextView timeRemainingView;
    private HMPostfixThreeDotsAnimationTextView progressCenterText;
    
    /**
     * Refreshed from DeviceManager's main device before each use rather than kept from creation.
     */
    private JBLDeviceModel device;
    
    /**
     * Read once in onCreate; a null or empty value makes every version check fail.
     */
    private String serverVersion;
    
    private void gotoOtaFailActivity() {
        Intent intent = new Intent(this, OTAFailActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void gotoConnectSpeakerActivity() {
        Intent intent = new Intent(this, OTAConnectSpeakerActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void gotoOtaSuccessActivity() {
        Intent intent = new Intent(this, OTASuccessActivity.class);
        startActivity(intent);
        finish();
    }
    
    // The upgrade succeeded when the server version starts with the version the speaker reports
    private boolean isServerVersionMatched() {
        if (!TextUtils.isEmpty(serverVersion)) {
            device = DeviceManager.getInstance().getMainDevice();
            
            if (device == null) {
                return false;
            }
            String deviceVersion = device.getmFirmwareVersion();
            
            Logger.log(TAG, "deviceVersion = " + deviceVersion + " , mServerVersion = " + serverVersion);
            if (!TextUtils.isEmpty(deviceVersion)) {
                return this.serverVersion.startsWith(deviceVersion);
            }
            
        }
        return false;
        
    }
    
    private void sendFirmwareVersionRequest() {
        
        device = DeviceManager.getInstance().getMainDevice();
        
        byte[] data = PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION, new byte[]{0}, false);
        
        BluetoothDataManager.getInstance().sendCommand(data, device);
    }
    
    /**
     * Counts down 360000 ms in 1000 ms ticks; created with the activity but started only in
     * onCreate, and onDestroy cancels it so onFinish can't fire after the screen is gone.
     */
    CountDownTimer countDownTimer = new CountDownTimer(6*60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String s = "";
            s = PacketBuilder.formatMillis(millisUntilFinished, OTARestartActivity.this);
            Logger.log(TAG, "CountDownTimer onTick millisUntilFinished = " + s);
            timeRemainingView.setText(s);
            
        }
        
        @Override
        public void onFinish() {
            Logger.log(TAG, "CountDownTimer onFinish millisUntilFinished = ");
            // With no firmware version reply before the time runs out, the user is sent to
            // reconnect the speaker.
            gotoConnectSpeakerActivity();
            
        }
    };
    
    /**
     * The empty override consumes the back press, so back navigation can't leave the restart wait.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void onClick(View v) {
        // The close button has a listener, but its case takes no action.
        switch (v.getId()) {
            case R.id.close:
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverVersion = Preferences.getInstance().getServerVersion();
        setContentView(R.layout.activity_ota_restart);
        
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        
        findViewById(R.id.close).setOnClickListener(this);
        
        progressCircle = findViewById(R.id.progress_rotate_circle);
        timeRemainingView = findViewById(R.id.time_remaining);
        progressCenterText = findViewById(R.id.progress_center_text);
        progressCenterText.setVisibility(View.VISIBLE);
        timeRemainingView.setText(RESTART_MINUTES+" "+getString(R.string.time_unit_min));
        
        countDownTimer.start();
        
        // Stores an empty string under the resume-OTA key.
        PacketBuilder.saveString(this, "KEY_RESUME_OTA_MAC", "");
    }
    
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        registerListener();
        
    }
    
    public void registerListener() {
        registerListener(this);
    }
    
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }
    
    @Override
    public void onDeviceEvent(DeviceEvent event) {
        Logger.log(TAG, event.getType().toString());
        switch (event.getType()) {
            // Only records the connection state globally; the version request waits for
            // REQ_DEV_INFO_RECEIVED.
            case CONNECTIONED:
                ConnectionState.isConnected = true;
                ConnectionState.connectedMac = Preferences.getInstance().getConnectedMac();
                break;
            case REQ_DEV_INFO_RECEIVED:
                
                sendFirmwareVersionRequest();
                break;
            case FIRMWARE_VERSION_RECEIVED:
                // Cancelled before navigating so the timeout can't also open the connect-speaker
                // screen.
                countDownTimer.cancel();
    
                
                if (isServerVersionMatched()) {
                    gotoOtaSuccessActivity();
                } else {
                    gotoOtaFailActivity();
                }
                break;
        }
    }
}
