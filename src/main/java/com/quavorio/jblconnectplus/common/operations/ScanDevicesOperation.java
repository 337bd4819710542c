package com.quavorio.jblconnectplus.common.operations;

import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.DeviceProtocol;

import java.util.Collections;

/** A running speaker scan through the SDK: each speaker it lists joins DeviceManager's list. */
public class ScanDevicesOperation {
    public void start() {
        DeviceMgr.INSTANCE.getScanManager().addScanListener(Collections.singletonList(DeviceProtocol.PROTOCOL_BLE),
                DeviceManager.getInstance(), null);
    }

    public void stop() {
        DeviceMgr.INSTANCE.getScanManager().removeScanListener(Collections.singletonList(DeviceProtocol.PROTOCOL_BLE), DeviceManager.getInstance());
    }
}
