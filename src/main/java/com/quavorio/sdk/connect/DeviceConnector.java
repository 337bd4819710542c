package com.quavorio.sdk.connect;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.DeviceProtocol;

/**
 * Connects a device over its preferred protocol and tells the listeners about the link and about
 * every message that comes from the device.
 */
public interface DeviceConnector {
    void connect(HmDevice device);

    void disconnect(HmDevice device);

    void registerConnectionListener(ConnectionListener listener);

    void unregisterConnectionListener(ConnectionListener listener);

    interface ConnectionListener {
        /** status: BluetoothProfile.STATE_CONNECTED (2) or STATE_DISCONNECTED (0). */
        void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol);

        void onDataReceived(BaseMessage message);
    }
}
