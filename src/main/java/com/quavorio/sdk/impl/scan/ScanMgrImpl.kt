/*
 * Forwards discovery events to every registered listener, and onDeviceInfoChanged reaches them as
 * onScanResult. The BLE scan starts with the first listener and stops when the last one is
 * removed. At construction the A2DP profile proxy fills a2dpDeviceList with devices already
 * connected, and onA2dpChanged keeps that list current afterwards. Bluetooth state changes either
 * restart the scan or stop it and clear the devices.
 */
package com.quavorio.sdk.impl.scan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.scan.ScanFilter
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.DeviceProtocol

/**
 * Scan manager over the BLE discovery: the scan runs while at least one listener is registered,
 * and every listener hears of each device found, changed or gone.
 */
class ScanMgrImpl(context: Context) : ScanManager {

    private val listeners = SnapshotArrayList<ScanManager.ScanListener>()
    private val bleDiscovery = BleDiscoveryImpl()

    init {
        bleDiscovery.init(context)
        bleDiscovery.discoveryObserver = object : DiscoveryBaseImpl.DiscoveryObserver {
            override fun onDeviceOffline(device: HmDevice) {
                for (listener in listeners.snapshot) listener.onDeviceOffline(device)
            }

            override fun onScanFailed(code: Int, msg: String) {
                for (listener in listeners.snapshot) listener.onScanFailed(code, msg)
            }

            override fun onDeviceInfoChanged(device: HmDevice) {
                for (listener in listeners.snapshot) listener.onScanResult(device)
            }
        }
        // the speakers that already play from this phone
        BluetoothAdapter.getDefaultAdapter()?.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                try {
                    // The proxy is read once and then closed. A SecurityException is logged, and
                    // the list then keeps whatever was added before it.
                    for (device in proxy.connectedDevices) onA2dpChanged(device, true)
                } catch (e: SecurityException) {
                    Logger.w(TAG, "no Bluetooth permission for the A2DP devices")
                } finally {
                    BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(profile, proxy)
                }
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.A2DP)
    }

    override fun getDeviceList(): Collection<HmDevice> = bleDiscovery.deviceList.snapshot

    override fun addScanListener(protocols: List<DeviceProtocol>, listener: ScanManager.ScanListener, filter: ScanFilter?) {
        if (!listeners.contains(listener)) listeners.add(listener)
        // The filter takes effect only when this call starts the scan; a running scan keeps its
        // own.
        if (!bleDiscovery.isScanning().get()) bleDiscovery.startScan(filter)
    }

    override fun removeScanListener(protocols: List<DeviceProtocol>, listener: ScanManager.ScanListener) {
        listeners.remove(listener)
        // The scan stops only once no listener is left.
        if (listeners.isEmpty()) bleDiscovery.stopScan()
    }

    override fun stopAllScan() {
        bleDiscovery.stopScan()
    }

    fun removeDevice(device: HmDevice) {
        bleDiscovery.deviceList.remove(device)
        // The device leaves both the shared list and the discovery's own records.
        bleDiscovery.removeDevice(device)
    }

    /** Bluetooth off stops the scan and drops every device; on restarts it for the listeners. */
    fun onBluetoothChanged(enabled: Boolean) {
        bleDiscovery.retrieveBluetoothAdapter()
        if (enabled) {
            if (listeners.isNotEmpty()) {
                // Stopping first resets the scanning flag, so startScan schedules a fresh offline
                // check with the stored filter.
                bleDiscovery.stopScan()
                bleDiscovery.startScan(bleDiscovery.scanFilter)
            }
        } else {
            bleDiscovery.stopScan()
            // Each device is removed from both the list and the discovery, as in removeDevice.
            for (device in bleDiscovery.deviceList.snapshot) {
                bleDiscovery.deviceList.remove(device)
                bleDiscovery.removeDevice(device)
            }
        }
    }

    fun onA2dpChanged(device: BluetoothDevice, connected: Boolean) {
        // Addresses are compared ignoring case, so each device appears at most once, and removal
        // drops the stored instance rather than the one passed in.
        val known = bleDiscovery.a2dpDeviceList.snapshot.firstOrNull { it.address.equals(device.address, true) }
        if (connected && known == null) bleDiscovery.a2dpDeviceList.add(device)
        if (!connected && known != null) bleDiscovery.a2dpDeviceList.remove(known)
    }

    companion object {
        private const val TAG = "ScanMgrImpl"
    }
}
