package com.quavorio.ble.jbllink.connection;

import android.bluetooth.BluetoothAdapter;

import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.models.DeviceModel;

import java.nio.charset.StandardCharsets;

/**
 * Speaker settings sent over the serial link of the main speaker.
 */
public class SpeakerController {
    public static void reset() {
        SppCmdHelper.bleCmdType = SppCmdHelper.SppCmdType.cmd_none;
    }

    /** Channel mode: 0 party, 1 and 2 stereo left and right for the main speaker. */
    public static void setMode(int mode) {
        SppCmdHelper.setDeviceChannel(0, mode);
    }

    public static void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    public static void renameSpeaker(String name, int devIndex) {
        SppCmdHelper.setDeviceName(devIndex, name.getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the linked speaker with this address from the link. */
    public static void deleteSpeaker(String address) {
        for (int i = 1; LinkedDeviceControl.Instance != null && i < 2; i++) {
            DeviceModel model = LinkedDeviceControl.Instance.getDeviceModel(i);
            if (model != null && address != null && address.equalsIgnoreCase(model.devInfo.Mac)) {
                SppCmdHelper.dropDevice(i);
            }
        }
    }

    public static void setVoiceFunction(int function) {
        SppCmdHelper.setVoiceFunction(function);
    }
}
