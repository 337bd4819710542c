/*
 * Hosts the rename layout and listens for device events. It registers itself with EventBus in each
 * onResume and unregisters in onDestroy. onDeviceEvent logs every event type, with an extra debug
 * line for battery plugged and unplugged. sendInitialRequest stores the main device and sends it a
 * REQ_DEV_INFO packet built by PacketBuilder through BluetoothDataManager.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

public class RenameActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {

    private static final String TAG = RenameActivity.class.getSimpleName();
    /**
     * Null until sendInitialRequest stores the main device at the time of that call.
     */
    JBLDeviceModel device = null;
    /**
     * Stores the currently connected device in the field, then sends REQ_DEV_INFO with a one-byte
     * 0x00 payload to it.
     */
    private void sendInitialRequest() {
        device = DeviceManager.getInstance().getMainDevice();
        byte[] command_packet = PacketBuilder.buildPacket(
                CommandCodes.REQ_DEV_INFO,new byte[] { 0x00}, false);
        // The packet goes to whatever getMainDevice returned, which may be null if no main device
        // is set.
        BluetoothDataManager.getInstance().sendCommand(command_packet,device);
    }

    public void subscribe() {
        // Called on each onResume; the only matching unregister call is in onDestroy.
        registerListener(this);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        StatusBarUtils.setStatusBarColor(this,getWindow(), ContextCompat.getColor(this,R.color.white),true);
        findViewById(R.id.close).setOnClickListener(this);


    }


    @Override
    protected void onResume() {
        super.onResume();
        subscribe();
    }

    @Override
    protected void onDestroy() {
        // Removes this listener from EventBus before the superclass tears the activity down.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }


    @Override
    public void registerListener(DeviceEventListener Listener) {
        // Fulfils DeviceEventListener by adding the given listener, here this activity, to the
        // shared EventBus.
        EventBus.getInstance().register(Listener);
    }

    @Override
    public void onDeviceEvent(final DeviceEvent event) {
        // Every event type is logged before the switch; only the two battery states get an extra
        // DebugLog line.
        Logger.log(TAG,event.getType().toString());
        switch(event.getType()) {
            case BATTERY_STATUS_PLUGGED:
                DebugLog.log(TAG+"---------------------BATTERY_STATUS_PLUGGED--------------------");
                break;
            case BATTERY_STATUS_UNPLUGGED:
                DebugLog.log(TAG+"---------------------BATTERY_STATUS_UNPLUGGED--------------------");
                break;
            default:
                break;
        }
    }

}
