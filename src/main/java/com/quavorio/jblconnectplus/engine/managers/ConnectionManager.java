package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.quavorio.jblconnectplus.common.operations.ScanDevicesOperation;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.utils.ProductIdUtils;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.DeviceUtils;

/** Posts the engine's states to the screens and runs speaker discovery through the SDK scan. */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    /** Whether the connect-plus screens are running (cleared when the app goes to the background). */
    public boolean isAppRunning = true;
    private ScanDevicesOperation scanDevicesOperation;
    private Context watched;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void postState(ConnectionState state) {
        EventBus.getInstance().post(new DeviceEvent(state));
    }

    public void notifyState(ConnectionState state, String reason) {
        DebugLog.log("ConnectionManager", state, reason);
        EventBus.getInstance().post(new DeviceEvent(state, reason));
    }

    /** Watches the phone's Bluetooth adapter: the screens hear BLUETOOTH_NOT_ENABLED when it goes off, BLUETOOTH_ENABLED when it is on again. */
    public void watchAdapter(Context context) {
        if (context == watched) return;
        watched = context;
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) postState(ConnectionState.BLUETOOTH_ENABLED);
                else if (state == BluetoothAdapter.STATE_OFF) postState(ConnectionState.BLUETOOTH_NOT_ENABLED);
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether the main speaker, the one the screens show, is connected. */
    public boolean isCurrentMain() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        return main != null && main.isLEConected();
    }

    /** Scans for speakers; each one the scan lists joins DeviceManager's list. */
    public void startDiscovery() {
        if (DeviceMgr.INSTANCE.getScanManager() == null) return;
        if (scanDevicesOperation == null) scanDevicesOperation = new ScanDevicesOperation();
        scanDevicesOperation.start();
    }

    public void stopDiscovery() {
        if (scanDevicesOperation != null) {
            scanDevicesOperation.stop();
            scanDevicesOperation = null;
        }
    }

    /** Whether the product (hex id as a number) is a TWS speaker, reached over the serial socket. */
    public boolean isTwsProduct(int pid) {
        return DeviceUtils.isTwsPid(ProductIdUtils.formatProductId(Integer.toHexString(pid)));
    }

    /** The scan that discovery runs, or null while no discovery runs. */
    public ScanDevicesOperation getScanDevicesOperation() {
        return scanDevicesOperation;
    }

    /** A screen that lists nearby speakers needs the scan running. */
    public void prepare() {
        if (scanDevicesOperation == null) startDiscovery();
    }

    /** A master looks for the speakers that join it: the same scan. */
    public void startScanForSlave() {
        startDiscovery();
    }
}
