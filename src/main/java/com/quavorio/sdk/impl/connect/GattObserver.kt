package com.quavorio.sdk.impl.connect

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

interface GattObserver {
    fun onConnectChanged(device: HmDevice, status: Int, msg: String?)
    fun onMtuChanged(device: HmDevice, mtu: Int)
    fun onCharacteristicWrite(device: HmDevice, sentCommand: Command?, content: String?, status: Int)
    /**
     * Received and sent commands are reported separately, and either may be null, as may the
     * message.
     */
    fun onCharacteristicChanged(device: HmDevice, receivedCommand: Command?, sentCommand: Command?, message: BaseMessage?)
    fun onCharacteristicRead(device: HmDevice, content: String?)
}
