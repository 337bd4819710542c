/*
 * Callbacks from the GATT controller: connection changes with a message, the MTU, written frames
 * as text with a status, received frames with the command they answer, and characteristic reads.
 */
package com.quavorio.sdk.impl.connect;

import com.quavorio.sdk.Command;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;

public interface GattObserver {
    void onConnectChanged(HmDevice device, int status, String msg);

    void onMtuChanged(HmDevice device, int mtu);

    void onCharacteristicWrite(HmDevice device, Command sentCommand, String content, int status);

    void onCharacteristicChanged(HmDevice device, Command receivedCommand, Command sentCommand, BaseMessage message);

    void onCharacteristicRead(HmDevice device, String content);
}
