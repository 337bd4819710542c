/*
 * Builds one DeviceConnectImpl on the application context and gives it to every control and to the
 * OTA task, so they all send through the same connection and listener lists. A broadcast receiver
 * is registered during construction. It turns adapter on/off changes and A2DP connect/disconnect
 * changes into booleans. Each event goes first to the scan manager, when that is a ScanMgrImpl,
 * and then to each registered observer. Product and app configuration are passed straight on to
 * DeviceUtils.
 */
package com.quavorio.sdk.impl

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.quavorio.sdk.DeviceMgrObserver
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.impl.connect.DeviceConnectImpl
import com.quavorio.sdk.impl.ota.OTATaskImpl
import com.quavorio.sdk.impl.scan.ScanMgrImpl
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.setting.AppConfig
import com.quavorio.sdk.setting.ProductConfig
import com.quavorio.sdk.utils.DeviceUtils

/**
 * Holds the controls built on the one DeviceConnectImpl, and reports Bluetooth on/off and A2DP
 * connections to the observers and to the scan manager.
 */
class BluetoothMgrImpl(context: Context, private val scanManager: ScanManager) {

    /**
     * The receiver and the controls outlive any single screen, so they are built on the
     * application context rather than on the context passed in.
     */
    private val appContext = context.applicationContext
    /**
     * Broadcasts loop over the list's snapshot, while register and unregister change the list
     * itself.
     */
    private val observers = SnapshotArrayList<DeviceMgrObserver>()
    /**
     * Declared before the five properties below because Kotlin runs property initializers in order
     * and each of them takes this instance.
     */
    private val deviceConnect = DeviceConnectImpl(appContext)
    private val deviceStatusControl = DeviceStatusControlImpl(appContext, deviceConnect)
    private val essentialEQControl = EssentialEQControlImpl(appContext, deviceConnect)
    private val simpleEQControl = SimpleEQControlImpl(appContext, deviceConnect)
    private val lightShowControl = LightShowControlImpl(deviceConnect)
    private val otaTask = OTATaskImpl(appContext, deviceConnect)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Intermediate states and the ERROR default end here, so listeners only ever see a
                // plain true or false; for example, STATE_TURNING_ON produces no call.
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return
                (scanManager as? ScanMgrImpl)?.onBluetoothChanged(state == BluetoothAdapter.STATE_ON)
                // The scan manager is told before the observers.
                for (observer in observers.snapshot) observer.onBtEnabled(state == BluetoothAdapter.STATE_ON)
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
                // The untyped getParcelableExtra is deprecated on newer APIs. A broadcast that
                // carries no device is dropped.
                @Suppress("DEPRECATION")
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                // CONNECTING and DISCONNECTING are ignored. A broadcast without a state falls back
                // to STATE_DISCONNECTED and is reported as a disconnect.
                if (state != BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_DISCONNECTED) return
                (scanManager as? ScanMgrImpl)?.onA2dpChanged(device, state == BluetoothProfile.STATE_CONNECTED)
                for (observer in observers.snapshot) {
                    // Observers get only the address string, while the scan manager above gets the
                    // BluetoothDevice itself.
                    observer.onA2DPConnected(device.address, state == BluetoothProfile.STATE_CONNECTED)
                }
            }
        }
    }

    init {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        // One filter covers both actions, so a single receiver handles both kinds of event.
        // ContextCompat chooses the flag-taking registerReceiver where the platform supports it.
        ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Stored in DeviceUtils, not in this instance.
     */
    fun setSupportedProducts(config: ProductConfig) {
        DeviceUtils.setSupportProductList(config)
    }

    /**
     * A null config is passed on unchanged.
     */
    fun setAppConfig(config: AppConfig?) {
        DeviceUtils.setAppConfig(config)
    }

    /**
     * This getter and those below return the same instances built at construction on every call.
     */
    fun getDeviceController() = deviceStatusControl

    fun getEssentialEQController() = essentialEQControl

    fun getSimpleEQController() = simpleEQControl

    fun getLightShowControlImpl() = lightShowControl

    fun getOtaTask() = otaTask

    fun getDeviceConnector() = deviceConnect

    fun registerObserver(observer: DeviceMgrObserver) {
        // A repeated registration is ignored, so an observer is notified once per event.
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun unregisterObserver(observer: DeviceMgrObserver) {
        observers.remove(observer)
    }
}
