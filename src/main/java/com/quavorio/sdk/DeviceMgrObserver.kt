package com.quavorio.sdk

/**
 * Callbacks from the Bluetooth, location and network managers, fanned out by
 * DeviceMgr.registerObserver.
 */
interface DeviceMgrObserver {
    fun onA2DPConnected(address: String, isConnected: Boolean)
    fun onBtEnabled(isEnable: Boolean)
    fun onNetworkEnabled(isEnable: Boolean)
    fun onLocationEnabled(isEnable: Boolean)
}
