/*
 * Confirms a finished firmware upgrade and returns the user to the dashboard. Both the close
 * button and the shadow-layout button open NewDashboardActivity with an extra marking the arrival
 * as coming from OTA, then finish this screen. While registered on EventBus, a Bluetooth-off or
 * A2DP disconnection event opens the product list without finishing this activity.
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
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.EventManager;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.activities.NewDashboardActivity;
import com.quavorio.jblconnectplus.logging.Logger;

public class OTASuccessActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    private static final String TAG = OTASuccessActivity.class.getSimpleName();
    
    
    private void gotoDashboard() {
        Logger.log(TAG, "gotoDashboard");
        Intent intent = new Intent(this, NewDashboardActivity.class);
        // The receiving dashboard can read KEY_FROM_WHERE to tell this arrival apart from other
        // entries.
        intent.putExtra("KEY_FROM_WHERE", "FROM_OTA");
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            // Fall-through makes both views share the dashboard action.
            case R.id.shadowLayout:
                
                gotoDashboard();
                
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_ota_success);
        
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.shadowLayout).setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume, while unregistering waits for onDestroy.
        registerListener();
        
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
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
            case BLUETOOTH_NOT_ENABLED:
                Intent intent = new Intent(OTASuccessActivity.this, ProductListActivity.class);
                startActivity(intent);
                break;
            case A2DP_DISCONNECTED:
                Intent iProductList = new Intent(this, ProductListActivity.class);
                startActivity(iProductList);
                break;
            
        }
    }
}
