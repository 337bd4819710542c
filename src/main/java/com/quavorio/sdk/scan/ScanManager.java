/*
 * The scanning contract: a listener is added with the protocols it wants and a ScanFilter, and
 * removed with a protocol list. Until then it gets found devices, devices gone offline, and
 * failures as a code with a message.
 */
package com.quavorio.sdk.scan;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.DeviceProtocol;

import java.util.Collection;
import java.util.List;

/**
 * Scans over the given protocols while at least one listener is registered.
 */
public interface ScanManager {
    Collection<HmDevice> getDeviceList();

    void addScanListener(List<DeviceProtocol> protocols, ScanListener listener, ScanFilter filter);

    void removeScanListener(List<DeviceProtocol> protocols, ScanListener listener);

    void stopAllScan();

    interface ScanListener {
        void onScanResult(HmDevice device);

        void onDeviceOffline(HmDevice device);

        void onScanFailed(int errorCode, String message);
    }
}
