/*
 * Drives a device's firmware update: reading the remote OTA config, downloading the file,
 * transferring it and applying it, with byte counts and download and upgrade progress that can be
 * polled. StatusListener hears status changes with a code, the config, the firmware's what's-new
 * and the DFU info.
 */
package com.quavorio.sdk.ota;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.OTAStatus;

import java.util.Locale;

public interface OTATask {

    void startFirmwareOta(HmDevice device, RemoteOTAConfig otaConfig);

    void stopFirmwareOta(HmDevice device);

    void startDownloadOtaFile(HmDevice device, RemoteOTAConfig otaConfig);

    void requestRemoteConfig(HmDevice device);

    void requestRemoteConfig(HmDevice device, String configUrl);

    void requestFirmwareWhatsNew(HmDevice device, Locale locale);

    void applyNewFirmware(HmDevice device);

    OTAStatus getOTAStatus();

    void registerOTAStatusListener(StatusListener listener);

    void unregisterOTAStatusListener(StatusListener listener);

    long getTotalLen();

    long getTransferredLen();

    long getBreakPointOffset();

    int getDownloadProgress();

    int getUpgradeProgress();

    interface StatusListener {
        void onOTAStatusChanged(HmDevice hmDevice, OTAStatus newStatus, int code);

        void onRemoteConfigRead(HmDevice hmDevice, RemoteOTAConfig remoteOTAConfig);

        void onFwWhatsNewRead(HmDevice hmDevice, RemoteOTAConfig remoteOTAConfig);

        /**
         * OTADfuInfo carries the DFU version, which may be null, and a status code where 0 means
         * none.
         */
        void onDFUInfoRead(HmDevice hmDevice, OTADfuInfo otaDfuInfo);
    }
}
