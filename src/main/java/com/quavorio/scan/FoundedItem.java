/*
 * A plain holder with public fields that a scanner fills and passes on through onFound and
 * onCRCStatus; toString lists all five fields for logs.
 */
package com.quavorio.scan;

import android.bluetooth.BluetoothDevice;

/** A speaker whose advertisement passed the CRC check. */
public class FoundedItem {
    public BluetoothDevice bluetoothDevice;
    public String pid;
    public int mid;
    public String crc;
    public String btAddressCrc;

    @Override
    public String toString() {
        return "FoundedItem{device=" + bluetoothDevice + ", pid=" + pid + ", mid=" + mid + ", crc=" + crc
                + ", btAddressCrc=" + btAddressCrc + "}";
    }
}
