/*
 * Sends a firmware-version request over a GattConnectionManager and routes the speaker's
 * notifications, as lowercase-insensitive hex strings, through DeviceCommandHandler to one
 * callback. setGattManager() must run first: it makes this object the manager's data listener, and
 * every request method dereferences the manager. Replies arrive only once notifications are
 * enabled.
 */
package com.quavorio.jblconnectplus.bgservice.command;

import com.quavorio.ble.jbllink.utils.HexHelper;
import com.quavorio.jblconnectplus.bgservice.GattConnectionManager;
import com.quavorio.sdk.utils.PacketFormat;

/** Asks a speaker over a GATT connection for its firmware version and passes on its replies. */
public class FwVersionRequester implements GattConnectionManager.DataListener {
    private GattConnectionManager gattManager;
    private DeviceCommandHandler.FwVersionCallback callback;

    public void setGattManager(GattConnectionManager gattManager) {
        this.gattManager = gattManager;
        // This replaces any data listener the manager had, so only this requester receives
        // notifications.
        gattManager.setDataListener(this);
    }

    public void setCallback(DeviceCommandHandler.FwVersionCallback callback) {
        this.callback = callback;
    }

    public void requestMtu(int mtu) {
        gattManager.requestMtu(mtu);
    }

    public void enableNotification() {
        gattManager.enableNotification();
    }

    public void requestFirmwareVersion() {
        // The classic frame is 0xAA, the command, then a payload length of 0. Its reply starts
        // with "aa42" and reaches onFWVersion.
        gattManager.write(new byte[] {(byte) 0xAA, PacketFormat.REQ_VER, 0});
    }

    @Override
    public void onMtuChanged(int mtu) {
        if (callback != null) {
            callback.onChangedMtu(mtu);
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (callback != null) {
            // Without a callback, incoming data is dropped unparsed.
            DeviceCommandHandler.handle(HexHelper.encodeHexStr(data), callback);
        }
    }
}
