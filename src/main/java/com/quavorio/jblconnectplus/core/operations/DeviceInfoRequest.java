/*
 * Builds the REQ_DEV_INFO frame with a single zero byte and sends it to the given speaker;
 * BluetoothDataManager's device-info case reads the replies.
 */
package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;

/** Asks a speaker for its device info (name, product, model, battery). */
public class DeviceInfoRequest extends DeviceOperation {
    public void send(JBLDeviceModel model) {
        BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(CommandCodes.REQ_DEV_INFO, new byte[]{0}, false), model);
    }

    /**
     * Run on the operation's thread, this sends the frame but never calls report, so a listener
     * set on it is not told SUCCESS or FAIL.
     */
    @Override
    protected void run(JBLDeviceModel model) {
        send(model);
    }
}
