/*
 * Tells InfoActivity whether any Bluetooth device is connected, and posts PAGE_DEVICE_UPDATE on
 * each scan result and each device going offline so the connection entry is relabelled. Scan
 * updates are received only between onResume and onPause. PAGE_A2DP_DISCONNECT is posted when the
 * main device's audio link drops.
 */
package com.quavorio.jbl.portable.ui.activities;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;

public class InfoActivityViewModel extends BaseViewModel implements ScanManager.ScanListener {
    public static final String PAGE_DEVICE_UPDATE = "PAGE_DEVICE_UPDATE";
    public static final String PAGE_A2DP_DISCONNECT = "PAGE_A2DP_DISCONNECT";

    @Override
    public void onResume() {
        // Registered on resume and removed in onPause, so scan callbacks only arrive while the
        // screen is showing.
        addScanListener(this);
    }

    @Override
    public void onPause() {
        removeScanListener(this);
    }

    public boolean showSwitchSpeaker() {
        // True when at least one Bluetooth device is connected; an empty list gives false.
        return !getBtConnectedDeviceList().isEmpty();
    }

    @Override
    public void onA2DPConnected(String deviceMac, boolean connected) {
        super.onA2DPConnected(deviceMac, connected);
        // Only a disconnect of the main device counts, matched case-insensitively against either
        // its MAC or its BLE address. mainDevice must be non-null here.
        if (!connected && (deviceMac.equalsIgnoreCase(mainDevice.getDeviceMAC()) || deviceMac.equalsIgnoreCase(mainDevice.getBleAddress())))
            smartPostValue(pageStatus, PAGE_A2DP_DISCONNECT);
    }

    @Override
    public void onScanResult(HmDevice device) {
        // Every result posts the same status; the activity then re-reads showSwitchSpeaker instead
        // of using the device passed in.
        smartPostValue(pageStatus, PAGE_DEVICE_UPDATE);
    }

    @Override
    public void onDeviceOffline(HmDevice device) {
        smartPostValue(pageStatus, PAGE_DEVICE_UPDATE);
    }

    @Override
    public void onScanFailed(int errorCode, String message) {

    }
}
