package com.quavorio.jblconnectplus.items;

/** One row of the Bluetooth device list: a name, and whether the device is connected. */
public class BtDeviceItem {
    public final String name;
    public final boolean connected;

    public BtDeviceItem(String name, boolean connected) {
        this.name = name;
        this.connected = connected;
    }
}
