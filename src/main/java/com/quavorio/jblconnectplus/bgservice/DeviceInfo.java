/*
 * Holds one speaker's identity, fixed in the constructor, next to the firmware, battery and
 * cloud-update values it reports. Those values have no setters, so only code in the same package
 * fills them in. The getters just read the fields back.
 */
package com.quavorio.jblconnectplus.bgservice;

import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;

import java.util.Date;

/**
 * The speaker the background service looks after: who it is, what it reports (firmware, battery)
 * and the newer firmware that the cloud offers for it.
 */
public class DeviceInfo {
    private final String deviceName;
    private final String deviceAddress;
    private final String productId;
    /**
     * These are package-private and mutable, unlike the three identity fields. Until same-package
     * code assigns them they read as null, or as 0 and false for the battery fields, so callers
     * must allow for unset values.
     */
    String firmwareVersion;
    String serverVersion;
    String firmwareSize;
    Date releaseDate;
    WhatsNewUpdateModel whatsNewModel;
    int batteryPercent;
    boolean charging;

    public DeviceInfo(String deviceName, String deviceAddress, String productId) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.productId = productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getProductId() {
        return productId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getFirmwareSize() {
        return firmwareSize;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public WhatsNewUpdateModel getWhatsNewModel() {
        return whatsNewModel;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public boolean isCharging() {
        return charging;
    }
}
