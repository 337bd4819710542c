package com.quavorio.sdk.impl.connect

import android.bluetooth.BluetoothProfile
import android.content.Context
import com.quavorio.sdk.Command
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.StatusCode

/**
 * Connects devices over the controller of their preferred protocol (GATT over LE or BR/EDR, or
 * SPP), sends commands through it and hands every message to the command's listener, the global
 * listeners and the connection listeners.
 */
class DeviceConnectImpl(context: Context) : DeviceConnector {

    private val gattController = GattController(context.applicationContext, this)
    private val sppController = SppController(this)
    private val globalListeners = SnapshotArrayList<DeviceListener>()
    private val connectionListeners = SnapshotArrayList<DeviceConnector.ConnectionListener>()

    fun getConnect(protocol: DeviceProtocol?): QueuedController? = when (protocol) {
        DeviceProtocol.PROTOCOL_SPP -> sppController
        null -> null
        else -> gattController
    }

    override fun connect(device: HmDevice) {
        if (device.isConnected || device.isConnecting) return
        device.isConnecting = true
        onStatusChanged(device, BluetoothProfile.STATE_CONNECTING, device.preferredProtocol)
        getConnect(device.preferredProtocol)?.connect(device)
    }

    override fun disconnect(device: HmDevice) {
        getConnect(device.preferredProtocol)?.disconnect(device)
    }

    fun sendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        getConnect(device.preferredProtocol)?.send(device, command, listener)
    }

    fun registerGlobalListener(listener: DeviceListener?) {
        if (listener != null && !globalListeners.contains(listener)) globalListeners.add(listener)
    }

    fun unregisterGlobalListener(listener: DeviceListener?) {
        globalListeners.remove(listener)
    }

    override fun registerConnectionListener(listener: DeviceConnector.ConnectionListener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener)
    }

    override fun unregisterConnectionListener(listener: DeviceConnector.ConnectionListener) {
        connectionListeners.remove(listener)
    }

    fun onStatusChanged(device: HmDevice, state: Int, protocol: DeviceProtocol) {
        for (listener in connectionListeners.snapshot) {
            listener.onStatusChanged(device, state, protocol)
        }
    }

    /** A message goes to the listener of the command it answers, the global listeners and the connection listeners. */
    fun deliver(listener: DeviceListener?, device: HmDevice, sent: Command?, message: BaseMessage) {
        deliverTo(listener, device, sent, message)
        for (global in globalListeners.snapshot) {
            if (global !== listener) deliverTo(global, device, sent, message)
        }
        for (connectionListener in connectionListeners.snapshot) {
            connectionListener.onDataReceived(message)
        }
    }

    /** Set commands and notifications the device sends on its own are changes; replies to requests are reads. */
    fun deliverTo(listener: DeviceListener?, device: HmDevice, sent: Command?, message: BaseMessage) {
        if (sent == null || sent.isChangeCommand()) {
            listener?.onChanged(device, StatusCode.STATUS_SUCCESS, message)
        } else {
            listener?.onRead(device, StatusCode.STATUS_SUCCESS, message)
        }
    }
}
