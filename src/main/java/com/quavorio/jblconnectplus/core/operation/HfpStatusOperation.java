/*
 * Sends the set-HFP frame with a one-byte payload, 1 for on and 0 for off, to the given speaker,
 * and reports SUCCESS or FAIL as the send goes.
 */
package com.quavorio.jblconnectplus.core.operation;

import com.quavorio.jblconnectplus.core.operations.DeviceOperation;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Turns a speaker's call answering (HFP) on or off. */
public class HfpStatusOperation extends DeviceOperation {
    /**
     * False until setValue runs, so running without it turns call answering off.
     */
    private boolean value;

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    protected void run(JBLDeviceModel model) {
        report(BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.SET_HFP_STATUS, new byte[]{(byte) (value ? 1 : 0)}, false), model));
    }
}
