/*
 * Connects to the speaker as a GATT client and hands the link to the QueuedController pipeline.
 * connect registers a Link and opens a BluetoothGatt, which is kept in gatts under the device
 * address. Every stack callback is posted to the main-thread handler and finds its Link again by
 * that address. Setup runs in a fixed order: services are discovered, notifications are enabled
 * through the client config descriptor, the MTU is requested, and only then does
 * onConnectionChanged mark the link connected. Write completions reach onWritten and notifications
 * reach onBytes, while the observers hear of writes, frames, MTU and connection changes.
 */
package com.quavorio.sdk.impl.connect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.DeviceProtocol
import java.util.UUID

/**
 * GATT client for the speaker's control service, over LE or, for PROTOCOL_GATT_BR_EDR, over the
 * classic transport. Frames are written to the write characteristic and arrive as notifications.
 */
@SuppressLint("MissingPermission")
class GattController(private val context: Context, deviceConnect: DeviceConnectImpl) : QueuedController(deviceConnect) {

    private val observers = SnapshotArrayList<GattObserver>()
    /**
     * Keyed by the connect address string as given, while linkOf matches addresses ignoring case.
     * An entry lives from connect until disconnect or the disconnected callback removes and closes
     * it.
     */
    private val gatts = HashMap<String, BluetoothGatt>()

    override fun registerGattObserver(observer: GattObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    override fun unregisterGattObserver(observer: GattObserver) {
        observers.remove(observer)
    }

    override fun getBluetoothGatt(device: HmDevice): BluetoothGatt? = gatts[device.connectAddress]

    override fun getBluetoothGatt(macKey: String): BluetoothGatt? = gatts[macKey]

    override fun connect(device: HmDevice) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val address = device.connectAddress
        // With no adapter or no valid address, no Link is added and the failure is reported at
        // once on the calling thread, so nothing waits for a callback.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            device.isConnecting = false
            deviceConnect.onStatusChanged(device, BluetoothProfile.STATE_DISCONNECTED, device.preferredProtocol)
            return
        }
        val protocol = device.preferredProtocol
        // The Link is added before connectGatt, so the callbacks, which look it up by address, can
        // find it.
        links.add(Link(device, address, protocol))
        // Only PROTOCOL_GATT_BR_EDR uses the classic transport; every other protocol goes over LE.
        val transport = if (protocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            BluetoothDevice.TRANSPORT_BREDR
        } else {
            BluetoothDevice.TRANSPORT_LE
        }
        // With autoConnect false, this is a direct connection attempt to the device.
        gatts[address] = adapter.getRemoteDevice(address).connectGatt(context, false, callback, transport)
    }

    override fun disconnect(device: HmDevice) {
        // A device with no Link has nothing to tear down.
        val link = linkOf(device) ?: return
        val gatt = gatts.remove(link.address)
        gatt?.disconnect()
        gatt?.close()
        // The report is posted and checked against links because the disconnected callback may
        // already have run onConnectionChanged, which removes the link; this way the down state is
        // reported once.
        handler.post { if (links.contains(link)) onConnectionChanged(link, BluetoothProfile.STATE_DISCONNECTED) }
    }

    /**
     * Returns true once the write has started; completion comes later through
     * onCharacteristicWrite, which calls onWritten. It returns false when there is no gatt or the
     * service or characteristic is missing, and writeHead then drops the command.
     */
    override fun write(link: Link, data: ByteArray): Boolean {
        val gatt = gatts[link.address] ?: return false
        val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(WRITE_UUID) ?: return false
        // From API 33 the call returns a status code; older releases return a boolean and take the
        // bytes from the characteristic's value, which is set first.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
                    BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = data
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(characteristic)
        }
    }

    override fun notifyWritten(device: HmDevice, command: Command, content: String, status: Int) {
        for (observer in observers.snapshot) observer.onCharacteristicWrite(device, command, content, status)
    }

    override fun notifyReceived(device: HmDevice, received: Command?, sent: Command?, message: BaseMessage?) {
        for (observer in observers.snapshot) observer.onCharacteristicChanged(device, received, sent, message)
    }

    override fun notifyConnection(device: HmDevice, state: Int) {
        for (observer in observers.snapshot) observer.onConnectChanged(device, state, null)
    }

    /** Notifications on, then the packet size; the link counts as connected once the MTU is set. */
    private fun onServicesDiscovered(link: Link, gatt: BluetoothGatt) {
        val notify = gatt.getService(SERVICE_UUID)?.getCharacteristic(NOTIFY_UUID)
        // Without the notify characteristic, or if notifications cannot be enabled, the link is
        // dropped instead of going on to the MTU step.
        if (notify == null || !gatt.setCharacteristicNotification(notify, true)) {
            Logger.w(TAG, "no control service on ${link.address}")
            gatt.disconnect()
            return
        }
        val descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID)
        // written is false when the descriptor is missing or its write did not start. In that case
        // no onDescriptorWrite will follow, so the MTU is requested here; otherwise
        // onDescriptorWrite continues the setup.
        val written = descriptor != null && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
        if (!written) requestMtu(link, gatt)
    }

    private fun requestMtu(link: Link, gatt: BluetoothGatt) {
        // For example, a device.mtu of 23 or less asks for 185, and a stored 247 asks for 247
        // again.
        val mtu = if (link.device.mtu > DEFAULT_MTU) link.device.mtu else PREFERRED_MTU
        // If the request cannot be started, no onMtuChanged will come, so the link is marked
        // connected at once with the MTU it already has.
        if (!gatt.requestMtu(mtu)) onConnectionChanged(link, BluetoothProfile.STATE_CONNECTED)
    }

    /**
     * The stack calls these methods off the main thread. Each one posts its work to handler, since
     * QueuedController state is only touched on the main thread.
     */
    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                // Callbacks for an address with no Link, whether never connected or already torn
                // down, are ignored.
                val link = linkOf(gatt.device.address) ?: return@post
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // If discovery cannot start, the connection is dropped rather than left half
                    // set up.
                    if (!gatt.discoverServices()) gatt.disconnect()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The gatt is removed before it is closed, so write and disconnect no longer
                    // find it.
                    gatts.remove(link.address)?.close()
                    onConnectionChanged(link, BluetoothProfile.STATE_DISCONNECTED)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post { linkOf(gatt.device.address)?.let { onServicesDiscovered(it, gatt) } }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Whatever the descriptor write's status, setup moves on to the MTU request.
            handler.post { linkOf(gatt.device.address)?.let { requestMtu(it, gatt) } }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            handler.post {
                val link = linkOf(gatt.device.address) ?: return@post
                // A failed change keeps the previous mtu, and observers still receive that value.
                if (status == BluetoothGatt.GATT_SUCCESS) link.device.mtu = mtu
                for (observer in observers.snapshot) observer.onMtuChanged(link.device, link.device.mtu)
                // Only the first MTU change completes setup; later changes on a connected link do
                // not report connected again.
                if (!link.connected) onConnectionChanged(link, BluetoothProfile.STATE_CONNECTED)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // The status is passed through unchanged; onWritten treats 0 (GATT_SUCCESS) as
            // success.
            handler.post { linkOf(gatt.device.address)?.let { onWritten(it, status) } }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // The bytes are copied so the posted block works on its own array, not on one the
            // caller may still change before the main thread runs.
            val bytes = value.copyOf()
            handler.post { linkOf(gatt.device.address)?.let { onBytes(it, bytes) } }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: return)
        }
    }

    companion object {
        private const val TAG = "GattController"
        /**
         * 23 is the default ATT MTU of a BLE link; only a larger stored mtu is requested again.
         */
        private const val DEFAULT_MTU = 23
        private const val PREFERRED_MTU = 185
        /** The speaker's control service, its write characteristic and its notify characteristic. */
        @JvmField val SERVICE_UUID: UUID = UUID.fromString("5a1e0001-7c3b-4d2a-9f10-3e8d2c6b1a70")
        @JvmField val WRITE_UUID: UUID = UUID.fromString("5a1e0002-7c3b-4d2a-9f10-3e8d2c6b1a70")
        @JvmField val NOTIFY_UUID: UUID = UUID.fromString("5a1e0003-7c3b-4d2a-9f10-3e8d2c6b1a70")
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written
         * to switch notifications on.
         */
        @JvmField val CLIENT_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
