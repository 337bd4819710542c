/*
 * Records a discovered device: its MAC, name, raw broadcast data, the time it was last found, an
 * online flag and a linkable flag, plus public PID and MID ints. The fields start empty, zero or
 * false. Only setOnline does more than store its value: it logs every call, and a switch to
 * offline also logs a stack trace that shows who made the call.
 */
package com.quavorio.jblconnectplus.engine.model;

import com.quavorio.jblconnectplus.core.log.DebugLog;

import java.io.Serializable;

public class HarmanDevice implements Serializable{

	private static final long serialVersionUID = -1817892958582244643L;

	private String deviceMac = "";

    private String deviceName = "";

    private String broadcastData = "";

    /**
     * Stays 0 until setLastTimeFound is called, since nothing else in this class writes it.
     */
    private long lastTimeFound = 0;

    private boolean online = false;

    /** Its advertisement names a stereo channel: its PartyBoost firmware links on the phone's command. */
    private boolean linkableOnMobile;

    public int PID;
    public int MID;

    public String getBroadcastData() {
        return broadcastData;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getLastTimeFound() {
        return lastTimeFound;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isLinkableOnMobile() {
        return linkableOnMobile;
    }

    public void setLinkableOnMobile(boolean linkableOnMobile) {
        this.linkableOnMobile = linkableOnMobile;
    }

    public void setBroadcastData(String broadcastData) {
        this.broadcastData = broadcastData;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLastTimeFound(long lastTimeFound) {
        this.lastTimeFound = lastTimeFound;
    }

    /**
     * Passing false logs a marker line and calls DebugLog.printStackTrace; passing true logs a
     * single line. The field is written after logging in both cases, even when the value does not
     * change.
     */
    public void setOnline(boolean online) {
        if (!online) {
            DebugLog.log("setOnline printStackTrace######################################################################");
            DebugLog.printStackTrace("setOnline");
        } else {
            DebugLog.log("setOnline true ######################################################################");
        }

        this.online = online;
    }

    @Override
    public String toString() {
        // Prints only the MAC and the name, so the online state, broadcast data and PID/MID do not
        // show in logs.
        return "HarmanDevice{"
                + "deviceMac='" + deviceMac + '\''
                + ", deviceName='" + deviceName + '\''
                + '}';
    }
}
