/*
 * Holds serializable device-side usage analytics: a list of custom parameter strings plus many int
 * counters with plain getters and setters. Each counter starts at 0, either by default or by
 * explicit initialiser. The list starts as null. isChanged looks at ten of the counters only.
 * toString prints a fixed subset of the fields. Nothing here validates or clamps values, so any
 * int, including negatives, is stored as given.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;
import java.util.List;

public class AVSDeviceAnalytics implements Serializable {

    //region Constants and Member Variables
    private static final long serialVersionUID = 1113799434508676095L;
    /**
     * Null until setDeviceAnalyticsCustomParams is called. The getter hands back the same
     * reference that was stored.
     */
    private List<String> deviceAnalyticsCustomParams = null;
    private int jblConnect;
    private int durationJBLConnect;
    private int criticalTemperature;
    private int powerBank;
    private int playtime;
    private int playtimeInBattery;
    private int chargingTime;
    private int powerONCount;
    private int durationPowerONOFF;
    private int speakerphone;
    private int eqMode;
    private int playPause;
    private int jblConnectMaster;
    /**
     * The ten light counters are kept and exposed but are not read by isChanged or toString.
     */
    private int lightT1;
    private int lightT2;
    private int lightT3;
    private int lightT4;
    private int lightT5;
    private int lightT6;
    private int lightT7;
    private int lightT8;
    private int lightT9;
    private int lightT10;
    /**
     * These explicit zero initialisers match the int default; removing them changes nothing.
     */
    private int turnOnProjector = 0;
    private int smartControlTriggered = 0;
    private int usbWaterproofTriggered = 0;
    private int adjustVolumeByButton = 0;
    private int adjustVolumeByAVRCP = 0;
    private int volumeLevel = 0;
    private int pdChargingTime = 0;
    private int popularVolumeLevel = 0;
    private int popularVolumeUsage = 0;
    /**
     * Read by no method besides its own getter and setter in this class.
     */
    private int playtimeInAux;
    //endregion

    //region Getters
    public int getAdjustVolumeByAVRCP() {
        return adjustVolumeByAVRCP;
    }

    public int getAdjustVolumeByButton() {
        return adjustVolumeByButton;
    }

    public int getChargingTime() {
        return chargingTime;
    }

    public int getCriticalTemperature() {
        return criticalTemperature;
    }

    public List<String> getDeviceAnalyticsCustomParams() {
        return deviceAnalyticsCustomParams;
    }

    public int getDurationJBLConnect() {
        return durationJBLConnect;
    }

    public int getDurationPowerONOFF() {
        return durationPowerONOFF;
    }

    public int getEqMode() {
        return eqMode;
    }

    public int getJBLConnect() {
        return jblConnect;
    }

    public int getJblConnectMaster() {
        return jblConnectMaster;
    }

    public int getLightT1() {
        return lightT1;
    }

    public int getLightT10() {
        return lightT10;
    }

    public int getLightT2() {
        return lightT2;
    }

    public int getLightT3() {
        return lightT3;
    }

    public int getLightT4() {
        return lightT4;
    }

    public int getLightT5() {
        return lightT5;
    }

    public int getLightT6() {
        return lightT6;
    }

    public int getLightT7() {
        return lightT7;
    }

    public int getLightT8() {
        return lightT8;
    }

    public int getLightT9() {
        return lightT9;
    }

    public int getPdChargingTime() {
        return pdChargingTime;
    }

    public int getPlayPause() {
        return playPause;
    }

    public int getPlaytime() {
        return playtime;
    }

    public int getPlaytimeInAux() {
        return playtimeInAux;
    }

    public int getPlaytimeInBattery() {
        return playtimeInBattery;
    }

    public int getPopularVolumeLevel() {
        return popularVolumeLevel;
    }

    public int getPopularVolumeUsage() {
        return popularVolumeUsage;
    }

    public int getPowerBank() {
        return powerBank;
    }

    public int getPowerONCount() {
        return powerONCount;
    }

    public int getSmartControlTriggered() {
        return smartControlTriggered;
    }

    public int getSpeakerphone() {
        return speakerphone;
    }

    public int getTurnOnProjector() {
        return turnOnProjector;
    }

    public int getUsbWaterproofTriggered() {
        return usbWaterproofTriggered;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public boolean isChanged() {

        // True when any of these ten counters is above zero. eqMode, playPause, jblConnectMaster,
        // the light, volume, projector, smart-control, waterproof, PD-charging and aux counters
        // are all ignored. So volumeLevel = 40 with the listed ten at 0 gives false, while
        // chargingTime = 1 alone gives true.
        return getChargingTime() > 0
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
    //endregion

    //region Setters
    public void setAdjustVolumeByAVRCP(int adjustVolumeByAVRCP) {
        this.adjustVolumeByAVRCP = adjustVolumeByAVRCP;
    }

    public void setAdjustVolumeByButton(int adjustVolumeByButton) {
        this.adjustVolumeByButton = adjustVolumeByButton;
    }

    public void setChargingTime(int chargingTime) {
        this.chargingTime = chargingTime;
    }

    public void setCriticalTemperature(int criticalTemperature) {
        this.criticalTemperature = criticalTemperature;
    }

    public void setDeviceAnalyticsCustomParams(List<String> deviceAnalyticsCustomParams) {
        // Stores the caller's list reference directly; null is accepted and restores the initial
        // state.
        this.deviceAnalyticsCustomParams = deviceAnalyticsCustomParams;
    }

    public void setDurationJBLConnect(int durationJBLConnect) {
        this.durationJBLConnect = durationJBLConnect;
    }

    public void setDurationPowerONOFF(int durationPowerONOFF) {
        this.durationPowerONOFF = durationPowerONOFF;
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }

    public void setJBLConnect(int jblConnect) {
        this.jblConnect = jblConnect;
    }

    public void setJblConnectMaster(int jblConnectMaster) {
        this.jblConnectMaster = jblConnectMaster;
    }

    public void setLightT1(int lightT1) {
        this.lightT1 = lightT1;
    }

    public void setLightT10(int lightT10) {
        this.lightT10 = lightT10;
    }

    public void setLightT2(int lightT2) {
        this.lightT2 = lightT2;
    }

    public void setLightT3(int lightT3) {
        this.lightT3 = lightT3;
    }

    public void setLightT4(int lightT4) {
        this.lightT4 = lightT4;
    }

    public void setLightT5(int lightT5) {
        this.lightT5 = lightT5;
    }

    public void setLightT6(int lightT6) {
        this.lightT6 = lightT6;
    }

    public void setLightT7(int lightT7) {
        this.lightT7 = lightT7;
    }

    public void setLightT8(int lightT8) {
        this.lightT8 = lightT8;
    }

    public void setLightT9(int lightT9) {
        this.lightT9 = lightT9;
    }

    public void setPdChargingTime(int pdChargingTime) {
        this.pdChargingTime = pdChargingTime;
    }

    public void setPlayPause(int playPause) {
        this.playPause = playPause;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public void setPlaytimeInAux(int playtimeInAux) {
        this.playtimeInAux = playtimeInAux;
    }

    public void setPlaytimeInBattery(int playtimeInBattery) {
        this.playtimeInBattery = playtimeInBattery;
    }

    public void setPopularVolumeLevel(int popularVolumeLevel) {
        this.popularVolumeLevel = popularVolumeLevel;
    }

    public void setPopularVolumeUsage(int popularVolumeUsage) {
        this.popularVolumeUsage = popularVolumeUsage;
    }

    public void setPowerBank(int powerBank) {
        this.powerBank = powerBank;
    }

    public void setPowerONCount(int powerONCount) {
        this.powerONCount = powerONCount;
    }

    public void setSmartControlTriggered(int smartControlTriggered) {
        this.smartControlTriggered = smartControlTriggered;
    }

    public void setSpeakerphone(int speakerphone) {
        this.speakerphone = speakerphone;
    }

    public void setTurnOnProjector(int turnOnProjector) {
        this.turnOnProjector = turnOnProjector;
    }

    public void setUsbWaterproofTriggered(int usbWaterproofTriggered) {
        this.usbWaterproofTriggered = usbWaterproofTriggered;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }
    //endregion

    //region Overrides
    @Override
    public String toString() {
        // Prints only the first thirteen counters through jblConnectMaster. The custom parameter
        // list, the light counters and every field declared after lightT10 are left out.
        return "AVSDeviceAnalytics{" +
                "jblConnect=" + jblConnect +
                ", durationJBLConnect=" + durationJBLConnect +
                ", criticalTemperature=" + criticalTemperature +
                ", powerBank=" + powerBank +
                ", playtime=" + playtime +
                ", playtimeInBattery=" + playtimeInBattery +
                ", chargingTime=" + chargingTime +
                ", powerONCount=" + powerONCount +
                ", durationPowerONOFF=" + durationPowerONOFF +
                ", speakerphone=" + speakerphone +
                ", eqMode=" + eqMode +
                ", playPause=" + playPause +
                ", jblConnectMaster=" + jblConnectMaster +
                '}';
    }
    //endregion
}
