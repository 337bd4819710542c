package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothAdapter;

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
