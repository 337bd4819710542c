/*
 * Callbacks for an address's A2DP link and for Bluetooth, network and location being switched on
 * or off.
 */
package com.quavorio.sdk;

public interface DeviceMgrObserver {
    void onA2DPConnected(String address, boolean isConnected);

    void onBtEnabled(boolean isEnable);

    void onNetworkEnabled(boolean isEnable);

    void onLocationEnabled(boolean isEnable);
}
