/*
 * Base for controllers where every method is a no-op or returns false or null, so a subclass
 * overrides only the operations it supports.
 */
package com.quavorio.sdk.impl.connect

import android.bluetooth.BluetoothGatt
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice

abstract class ControllerBase {
    open fun registerGattObserver(observer: GattObserver) {}

    open fun unregisterGattObserver(observer: GattObserver) {}

    open fun registerSppObserver(observer: SppObserver) {}

    open fun unregisterSppObserver(observer: SppObserver) {}

    open fun connect(device: HmDevice) {}

    open fun disconnect(device: HmDevice) {}

    /**
     * By default no command is sent, which is reported as false.
     */
    open fun sendCommand(device: HmDevice, command: Command): Boolean {
        return false
    }

    open fun cancelCommand(device: HmDevice, command: Command) {}

    /**
     * Both GATT lookups return null by default, whether by device or by key.
     */
    open fun getBluetoothGatt(device: HmDevice): BluetoothGatt? {
        return null
    }

    open fun getBluetoothGatt(macKey: String): BluetoothGatt? {
        return null
    }
}
