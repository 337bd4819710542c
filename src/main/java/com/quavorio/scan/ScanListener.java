package com.quavorio.scan;

/**
 * Passed to startScan. isCRCAlgored is true only for items whose advertised CRC passed, and only
 * those items reach onFound.
 */
public interface ScanListener {
    /**
     * scan start
     */
    void onScanStart();

    /**
     * scan finish
     */
    void onScanFinish();

    /**
     * device found success with CRC
     */
    void onFound(FoundedItem foundedItem);

    /**
     * CRC status callback
     */
    void onCRCStatus(FoundedItem foundedItem, boolean isCRCAlgored);

    /**
     * is the device with the pidStr supported
     */
    boolean isCasePidSupport(String pidStr);

    /**
     * is the device with this pid using BLE and device is supported
     */
    boolean isDevSupportAndUsingBLE(String pid);

    /**
     * is the ble address of this case supported
     */
    boolean isCaseBleAddressSupport(String address);

    /**
     * is all devices connected
     */
    boolean isAllDeviceConnected();
}
