/*
 * Holds a close-only screen built from the speaker-not-show layout, plus helpers that ask the main
 * speaker for its device info and open the dashboard. It registers on EventBus when resumed and
 * unregisters on destroy, and battery plug and unplug events are only logged. sendDeviceRequest
 * builds the request packet with PacketBuilder and sends it through BluetoothDataManager.
 */
package com.quavorio.jblconnectplus.ui.activities.ota;

import com.quavorio.jblconnectplus.engine.managers.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.activities.NewDashboardActivity;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

public class SpeakerNotShowActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    private static final String TAG = SpeakerNotShowActivity.class.getSimpleName();
    /**
     * Set from DeviceManager's main device each time sendDeviceRequest runs.
     */
    JBLDeviceModel device = null;
    
    private void gotoDashboard() {
        Logger.log(TAG, "gotoDashboard");
        Intent intent = new Intent(this, NewDashboardActivity.class);
        intent.putExtra("KEY_FROM_WHERE", "FROM_OTA");
        // Unlike the dashboard exit in OTASuccessActivity, this leaves the current screen on the
        // back stack.
        startActivity(intent);
    }
    
    private void sendDeviceRequest() {
        device = DeviceManager.getInstance().getMainDevice();
        
        // The payload is a single zero byte; this class's event handler does not react to the
        // reply, since it only logs battery changes.
        byte[] data = PacketBuilder.buildPacket(CommandCodes.REQ_DEV_INFO, new byte[]{0}, false);
        
        BluetoothDataManager.getInstance().sendCommand(data, device);
    }
    
    public void registerListener() {
        registerListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // finishAfterTransition plays any exit transition before finishing.
                finishAfterTransition();
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_not_show);
        
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        findViewById(R.id.close).setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        registerListener();
        
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }
    
    @Override
    public void onDeviceEvent(DeviceEvent event) {
        Logger.log(TAG, event.getType().toString());
        switch (event.getType()) {
            // These cases only write error-level log lines; battery state changes nothing on this
            // screen.
            case BATTERY_STATUS_PLUGGED:
                DebugLog.logError(TAG + "---------------------BATTERY_STATUS_PLUGGED--------------------");
                break;
            case BATTERY_STATUS_UNPLUGGED:
                DebugLog.logError(TAG + "---------------------BATTERY_STATUS_UNPLUGGED--------------------");
                break;
        }
    }
}
