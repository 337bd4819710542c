package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothAdapter;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.DeviceProtocol;

import java.util.Collections;

/** Posts the engine's states to the screens and runs speaker discovery through the SDK scan. */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    /** Whether the connect-plus screens are running (cleared when the app goes to the background). */
    public boolean isAppRunning = true;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void postState(ConnectionState state) {
        EventBus.getInstance().post(new DeviceEvent(state));
    }

    public void notifyState(ConnectionState state, String reason) {
        DebugLog.log("ConnectionManager", state, reason);
        postState(state);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for speakers; each one the scan lists joins DeviceManager's list. */
    public void startDiscovery() {
        if (DeviceMgr.INSTANCE.getScanManager() == null) return;
        DeviceMgr.INSTANCE.getScanManager().addScanListener(Collections.singletonList(DeviceProtocol.PROTOCOL_BLE),
                DeviceManager.getInstance(), null);
    }

    public void stopDiscovery() {
        if (DeviceMgr.INSTANCE.getScanManager() != null) {
            DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.singletonList(DeviceProtocol.PROTOCOL_BLE), DeviceManager.getInstance());
        }
    }

    /** A master looks for the speakers that join it: the same scan. */
    public void startScanForSlave() {
        startDiscovery();
    }
}
