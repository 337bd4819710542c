package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Asks a speaker whether it answers calls (HFP); the reply comes as RET_HFP_UPDATE. */
public class HfpOperation extends DeviceOperation {
    @Override
    protected void run(JBLDeviceModel model) {
        report(BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.REQ_HFP_STATUS, new byte[0], false), model));
    }
}
