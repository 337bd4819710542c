/*
 * Asks the BLE service to disconnect the speaker by its MAC key. When there is no service it does
 * nothing, and it never reports to a listener.
 */
package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;

/** Drops the link to a speaker. */
public class DisconnectOperation extends DeviceOperation {
    @Override
    protected void run(JBLDeviceModel model) {
        if (DeviceManager.getInstance().getBluetoothLeService() != null) {
            DeviceManager.getInstance().getBluetoothLeService().disconnect(model.getMacKey());
        }
    }
}
