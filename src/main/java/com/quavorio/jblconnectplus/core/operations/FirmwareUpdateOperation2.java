package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

/** Asks a speaker for its firmware version; the reply comes as FIRMWARE_VERSION_RECEIVED. */
public class FirmwareUpdateOperation2 extends DeviceOperation {
    @Override
    protected void run(JBLDeviceModel model) {
        report(BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION, new byte[0], false), model));
    }
}
