package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Asks a speaker whether its feedback tone is on; the reply comes as RET_FEEDBACK_TONE_UPDATE. */
public class FeedbackOperation extends DeviceOperation {
    @Override
    protected void run(JBLDeviceModel model) {
        report(BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.REQ_FEEDBACK_STATUS, new byte[0], false), model));
    }
}
