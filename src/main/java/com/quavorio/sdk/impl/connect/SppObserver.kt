package com.quavorio.sdk.impl.connect

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

/**
 * What the SPP (RFCOMM) controller reports: received frames with the command they answer (either
 * may be null), written frames as hex, connection state and the packet size.
 */
interface SppObserver {
    fun onReceived(device: HmDevice, receivedCommand: Command?, sentCommand: Command?, message: BaseMessage?)
    fun onSent(device: HmDevice, content: String, status: Int)
    fun onConnectChanged(device: HmDevice, status: Int, msg: String?)
    fun onMtuChanged(device: HmDevice, mtu: Int)
}
