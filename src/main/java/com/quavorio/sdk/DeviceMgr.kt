/*
 * Acts as a process-wide entry point that builds the scan, location, network and Bluetooth
 * managers once in init and hands out controllers through them. The ScanMgrImpl created in init is
 * passed into BluetoothMgrImpl and also kept for getScanManager and removeDevice, so both use one
 * scan manager. Every controller getter returns null until init has run, and also when the
 * device's PID fails its support check, so callers must call init first and handle null. Observers
 * are forwarded to the Bluetooth, location and network managers.
 */
package com.quavorio.sdk

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Build

import com.quavorio.log.Logger
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceStatusControl
import com.quavorio.sdk.control.EssentialEQControl
import com.quavorio.sdk.control.LightShowControl
import com.quavorio.sdk.control.SimpleEQControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.BluetoothMgrImpl
import com.quavorio.sdk.impl.LocationMgrImpl
import com.quavorio.sdk.impl.NetworkMgrImpl
import com.quavorio.sdk.impl.scan.ScanMgrImpl
import com.quavorio.sdk.ota.OTATask
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.setting.AppConfig
import com.quavorio.sdk.setting.ProductConfig
import com.quavorio.sdk.utils.DeviceUtils

import java.util.concurrent.atomic.AtomicBoolean

object DeviceMgr {
    /**
     * Set to true by the first init call and never reset, so any later init call, even with
     * another ProductConfig, keeps the existing managers.
     */
    private val initialized = AtomicBoolean(false)
    private var defaultMgrImpl: BluetoothMgrImpl? = null
    private var locationMgrImpl: LocationMgrImpl? = null
    private var networkMgrImpl: NetworkMgrImpl? = null
    private var scanManagerImpl: ScanManager? = null
    private var context: Context? = null
    
    
    /**
     * getAndSet lets only the first caller build the managers, and the ProductConfig is applied
     * only on that call.
     */
    fun init(context: Context, productConfig: ProductConfig) {
        if (!initialized.getAndSet(true)) {
            val scanManager = ScanMgrImpl(context)
            scanManagerImpl = scanManager
            locationMgrImpl = LocationMgrImpl(context)
            networkMgrImpl = NetworkMgrImpl(context)
            this.context = context.applicationContext
            defaultMgrImpl = BluetoothMgrImpl(context, scanManager).apply {
                setSupportedProducts(productConfig)
            }
        }
    }
    
    /**
     * Ignored before init, and the config is not kept, so it has to be set again after init.
     */
    fun setAppConfig(config: AppConfig?) {
        if (initialized.get()) {
            defaultMgrImpl?.setAppConfig(config)
        }
    }
    
    /**
     * Reads the adapter directly and does not depend on init; returns false when the device has no
     * Bluetooth adapter.
     */
    fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled
    }
    
    fun getScanManager(): ScanManager? {
        return if (initialized.get()) scanManagerImpl else null
    }
    
    /**
     * The controller comes from the shared Bluetooth manager, so the device only decides whether
     * it is handed out.
     */
    fun getDeviceController(device: HmDevice): DeviceStatusControl? {
        return if (initialized.get() && isSupportedByDefaultImpl(device)) {
            defaultMgrImpl?.getDeviceController()
        } else null
    }
    
    /**
     * Uses its own check: only the two boombox PID tests qualify a device here, not
     * isSupportedByDefaultImpl.
     */
    fun getEssentialEQController(device: HmDevice): EssentialEQControl? {
        return if (initialized.get() && (DeviceUtils.isBoomboxQccPid(device.devicePid) || DeviceUtils.isBoomboxCsrPid(device.devicePid))) {
            defaultMgrImpl?.getEssentialEQController()
        } else null
    }
    
    fun getSimpleEQController(device: HmDevice): SimpleEQControl? {
        return if (initialized.get() && isSupportedByDefaultImpl(device)) {
            defaultMgrImpl?.getSimpleEQController()
        } else null
    }
    
    fun getLightShowController(device: HmDevice): LightShowControl? {
        return if (initialized.get() && isSupportedByDefaultImpl(device)) {
            defaultMgrImpl?.getLightShowControlImpl()
        } else null
    }
    
    fun getOTATask(device: HmDevice): OTATask? {
        return if (initialized.get() && isSupportedByDefaultImpl(device)) {
            defaultMgrImpl?.getOtaTask()
        } else null
    }
    
    fun getDeviceConnector(device: HmDevice): DeviceConnector? {
        return if (initialized.get() && isSupportedByDefaultImpl(device)) {
            defaultMgrImpl?.getDeviceConnector()
        } else null
    }
    
    /**
     * Before init all three managers are null, so the observer is not registered and is not added
     * later.
     */
    fun registerObserver(observer: DeviceMgrObserver) {
        defaultMgrImpl?.registerObserver(observer)
        locationMgrImpl?.registerObserver(observer)
        networkMgrImpl?.registerObserver(observer)
    }
    
    fun unregisterObserver(observer: DeviceMgrObserver) {
        defaultMgrImpl?.unregisterObserver(observer)
        locationMgrImpl?.unregisterObserver(observer)
        networkMgrImpl?.unregisterObserver(observer)
    }
    
    /**
     * Uses the passed context rather than the stored one and works before init; true when GPS or
     * network location is on.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On vivo models only the GPS provider is taken into account.
        if (Build.MODEL.startsWith("vivo")) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    /**
     * Does nothing before init or when the scan manager is not a ScanMgrImpl.
     */
    fun removeDevice(device: HmDevice) {
        scanManagerImpl?.let { scanManager ->
            if (scanManager is ScanMgrImpl) {
                Logger.d("DeviceMgr", "removeDevice $device")
                scanManager.removeDevice(device)
            }
        }
    }

    
    /**
     * A device qualifies when its PID passes either the portable-product or the Auracast check.
     */
    private fun isSupportedByDefaultImpl(device: HmDevice): Boolean {
        return DeviceUtils.isPortableProductPid(device.devicePid) || DeviceUtils.isAuracastSupportedDevice(device.devicePid)
    }
}
