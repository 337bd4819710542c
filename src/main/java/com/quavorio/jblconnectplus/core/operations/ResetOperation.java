package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;

/** Reconnects a speaker that has restarted (after a firmware update), starting its link afresh. */
public class ResetOperation extends DeviceOperation {
    @Override
    protected void run(JBLDeviceModel model) {
        if (DeviceManager.getInstance().getBluetoothLeService() != null) {
            DeviceManager.getInstance().getBluetoothLeService().disconnect(model.getMacKey());
            DeviceManager.getInstance().getBluetoothLeService().connect(model.getMacKey());
        }
    }
}
