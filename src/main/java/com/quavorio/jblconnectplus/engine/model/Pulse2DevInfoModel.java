/*
 * Holds one device's info in public fields: the full info string, a device index and separate
 * values such as MAC, channel, source, battery and linked count.
 */
package com.quavorio.jblconnectplus.engine.model;

public class Pulse2DevInfoModel {

    public String fullDevInfo;

    public int deviceIndex;

    public int PID;
    public int MID;
    public String Mac;
    public int ActiveChannel;
    public int AudioSource;
    public int BatteryPower;
    public int LinkedDeviceCount;

    public String DeviceName;

    /**
     * Starts at -1, while every other int field here starts at 0.
     */
    public int MFBStatus = -1;
}
