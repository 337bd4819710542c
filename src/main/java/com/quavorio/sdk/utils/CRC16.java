package com.quavorio.sdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

/**
 * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) over a Bluetooth address. A speaker advertises
 * the CRC of the phone it plays from, so a match with this phone's address means A2DP is up.
 */
public class CRC16 {
    /** Four lowercase hex digits, high byte first. */
    public static String getCrc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04x", crc & 0xFFFF);
    }

    /** Whether the advertised CRC is that of this phone's address. */
    public static boolean compareCRC(String crc) {
        String address = getAdapterAddress();
        return crc != null && address != null && crc.equalsIgnoreCase(getCrc(macToBytes(address)));
    }

    /** The same for the two CRC bytes, high byte first. */
    public static boolean compareCRC(byte[] crc) {
        return compareCRC(getCRC(crc));
    }

    public static String getCRC(byte[] crc) {
        return HexUtil.encodeHexStr(crc);
    }

    /** This phone's Bluetooth name. */
    @SuppressLint("MissingPermission")
    public static String getDeviceName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? "" : adapter.getName();
    }

    @SuppressLint("HardwareIds")
    private static String getAdapterAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }

    private static byte[] macToBytes(String mac) {
        return HexUtil.hexStringToByteArray(mac.replace(":", ""));
    }
}
