package com.quavorio.jblconnectplus.core.operations;

import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

import java.nio.charset.StandardCharsets;

/**
 * Gives a speaker a new name (set device info, name token 0xC1), then reads its device info back
 * and reports SUCCESS once the model holds the new name (FAIL after 3 s without); with no name set
 * it only reads the device info.
 */
public class RenameOperation extends DeviceOperation {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void run(JBLDeviceModel model) {
        BluetoothDataManager data = BluetoothDataManager.getInstance();
        boolean sent = true;
        if (name != null) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[3 + bytes.length];
            payload[1] = (byte) 0xC1;
            payload[2] = (byte) bytes.length;
            System.arraycopy(bytes, 0, payload, 3, bytes.length);
            sent = data.sendCommand(PacketBuilder.buildPacket(PacketFormat.SET_DEV_INFO, payload, false), model);
        }
        sent = sent && data.sendCommand(PacketBuilder.buildPacket(CommandCodes.REQ_DEV_INFO, new byte[]{0}, false), model);
        for (int i = 0; sent && name != null && !name.equals(model.getDeviceName()) && i < 60; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        report(sent && (name == null || name.equals(model.getDeviceName())));
    }
}
