/*
 * Sends the MFB status request with a single zero byte to the main device on the caller's thread.
 * The result is ignored, and nothing is sent while there is no main device.
 */
package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Asks the main speaker for the multi-function button's setting. */
public class MfbRequest {
    public static void send() {
        BluetoothDataManager.getInstance().sendCommand(PacketBuilder.buildPacket(PacketFormat.REQ_MFB_STATUS, new byte[]{0}, false),
                DeviceManager.getInstance().getMainDevice());
    }
}
