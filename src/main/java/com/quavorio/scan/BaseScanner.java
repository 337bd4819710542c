/*
 * Keeps the Bluetooth adapter, the current listener and a scanning flag for subclasses, which do
 * the actual scanning and report through the protected on* methods. startScan here only stores the
 * listener, so it has to run before any on* or query method. Each of those calls scanListener, and
 * a null one throws NullPointerException. A subclass overriding startScan therefore needs to call
 * it first.
 */
package com.quavorio.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.ParcelUuid;

import com.quavorio.sdk.impl.scan.DefaultScanFilter;

/**
 * Scan state and the listener; subclasses do the scanning and report through the on* methods.
 */
public abstract class BaseScanner {
    /** The service data the maker's newer speakers advertise. */
    public static final ParcelUuid SERVICE_DATA = DefaultScanFilter.HARMAN_SERVICE_DATA_PRO;

    private final BluetoothAdapter bluetoothAdapter;
    private ScanListener scanListener;
    private boolean scanning;

    public BaseScanner(Context context) {
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void startScan(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public abstract void stopScan();

    public abstract void close();

    public boolean isScanning() {
        return scanning;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    protected void onScanStart() {
        // The flag is set before the listener is told, so isScanning already reads true inside
        // onScanStart, and false inside onScanFinish.
        scanning = true;
        scanListener.onScanStart();
    }

    protected void onScanFinish() {
        scanning = false;
        scanListener.onScanFinish();
    }

    protected void onFound(FoundedItem foundedItem) {
        scanListener.onFound(foundedItem);
    }

    protected void onCRCStatus(FoundedItem foundedItem, boolean isCRCAlgored) {
        scanListener.onCRCStatus(foundedItem, isCRCAlgored);
    }

    protected boolean isDevSupportAndUsingBLE(String pid) {
        return scanListener.isDevSupportAndUsingBLE(pid);
    }

    protected boolean isAllDeviceConnected() {
        return scanListener.isAllDeviceConnected();
    }
}
