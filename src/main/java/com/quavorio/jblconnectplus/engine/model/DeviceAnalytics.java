/*
 * Holds serializable usage counters for a device, one int per metric, such as charging time,
 * playtime, power-on count and speakerphone use. Each field has a plain getter and setter.
 * isChanged reports whether any counter holds a positive value, so a caller can tell an empty
 * report from one worth sending.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class DeviceAnalytics implements Serializable {
    private int ChargingTime;
    private int CriticalTemperature;
    private int DurationJBLConnect;
    private int DurationPowerONOFF;
    private int JBLConnect;
    private int Playtime;
    private int PlaytimeInBattery;
    private int PowerBank;
    private int PowerONCount;
    private int Speakerphone;

    public int getChargingTime() {
        return ChargingTime;
    }

    public int getCriticalTemperature() {
        return CriticalTemperature;
    }

    public int getDurationJBLConnect() {
        return DurationJBLConnect;
    }

    public int getDurationPowerONOFF() {
        return DurationPowerONOFF;
    }

    public int getJBLConnect() {
        return JBLConnect;
    }

    public int getPlaytime() {
        return Playtime;
    }

    public int getPlaytimeInBattery() {
        return PlaytimeInBattery;
    }

    public int getPowerBank() {
        return PowerBank;
    }

    public int getPowerONCount() {
        return PowerONCount;
    }

    public int getSpeakerphone() {
        return Speakerphone;
    }

    /**
     * Returns true as soon as one of the ten counters is above zero, and false when all are 0.
     * Negative values also count as unchanged. For example, Playtime 5 with every other counter at
     * 0 gives true, while ChargingTime -1 with the rest at 0 gives false.
     */
    public boolean isChanged() {
        return    getChargingTime() > 0
                || getCriticalTemperature() > 0
                || getDurationJBLConnect() > 0
                || getDurationPowerONOFF() > 0
                || getJBLConnect() > 0
                || getPlaytime() > 0
                || getPlaytimeInBattery() > 0
                || getPowerBank() > 0
                || getPowerONCount() > 0
                || getSpeakerphone() > 0;
    }

    public void setChargingTime(int chargingTime) {
        ChargingTime = chargingTime;
    }

    public void setCriticalTemperature(int criticalTemperature) {
        CriticalTemperature = criticalTemperature;
    }

    public void setDurationJBLConnect(int durationJBLConnect) {
        DurationJBLConnect = durationJBLConnect;
    }

    public void setDurationPowerONOFF(int durationPowerONOFF) {
        DurationPowerONOFF = durationPowerONOFF;
    }

    public void setJBLConnect(int jBLConnect) {
        JBLConnect = jBLConnect;
    }

    public void setPlaytime(int playtime) {
        Playtime = playtime;
    }

    public void setPlaytimeInBattery(int playtimeInBattery) {
        PlaytimeInBattery = playtimeInBattery;
    }

    public void setPowerBank(int powerBank) {
        PowerBank = powerBank;
    }

    public void setPowerONCount(int powerONCount) {
        PowerONCount = powerONCount;
    }

    public void setSpeakerphone(int speakerphone) {
        Speakerphone = speakerphone;
    }
}
