/*
 * Holds the state shared by the discoveries and runs the offline sweep. startScan sets the filter
 * and, on its first call since stopScan, schedules offlineCheck. offlineCheck reruns every
 * scanInterval while scanning stays true, and stopScan clears the flag and cancels the pending
 * run. retrieveBluetoothAdapter refreshes the adapter and adapterEnabled.
 */
package com.quavorio.sdk.impl.scan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.scan.ScanFilter
import com.quavorio.sdk.utils.DeviceUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Scan state shared by the discoveries: the devices found, the A2DP devices of this phone, the
 * scan window and interval. While scanning it reports devices offline that have not advertised for
 * AppConfig.deviceDuration and are neither connected nor A2DP connected.
 */
abstract class DiscoveryBaseImpl {

    interface DiscoveryObserver {
        fun onDeviceOffline(device: HmDevice)
        fun onScanFailed(code: Int, msg: String)
        fun onDeviceInfoChanged(device: HmDevice)
    }

    var context: Context? = null
        private set
    var bluetoothAdapter: BluetoothAdapter? = null
        private set
    val adapterEnabled = AtomicBoolean(false)
    /**
     * Exposed live through isScanning rather than as a copy.
     */
    private val scanning = AtomicBoolean(false)
    var handler: Handler? = Handler(Looper.getMainLooper())
    var scanWindow = 10_000L
    var scanInterval = 1_000L
    val deviceList = SnapshotArrayList<HmDevice>()
    val a2dpDeviceList = SnapshotArrayList<BluetoothDevice>()
    var scanFilter: ScanFilter = DefaultScanFilter()
    var discoveryObserver: DiscoveryObserver? = null

    private val offlineCheck = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            for (device in deviceList.snapshot) {
                // For example, with a deviceDuration of 10 000 ms, an idle device last touched 12
                // 000 ms ago is removed and reported offline.
                if (!device.isConnected && !device.isConnecting && !device.isA2dpConnected
                    && now - device.lastTouchTime > DeviceUtils.getAppConfig().deviceDuration
                ) {
                    deviceList.remove(device)
                    discoveryObserver?.onDeviceOffline(device)
                }
            }
            // The check reschedules itself only while scanning, so stopScan ends the chain.
            if (scanning.get()) handler?.postDelayed(this, scanInterval)
        }
    }

    abstract fun init(context: Context)

    open fun startScan(filter: ScanFilter?) {
        scanFilter = filter ?: DefaultScanFilter()
        // getAndSet makes sure a repeated startScan does not start a second chain, but the filter
        // is replaced on every call.
        if (!scanning.getAndSet(true)) handler?.postDelayed(offlineCheck, scanInterval)
    }

    open fun stopScan() {
        scanning.set(false)
        handler?.removeCallbacks(offlineCheck)
    }

    fun isScanning(): AtomicBoolean = scanning

    fun setContext(context: Context) {
        this.context = context
    }

    fun retrieveBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        adapterEnabled.set(bluetoothAdapter?.isEnabled == true)
    }
}
