/*
 * Holds serializable app-side usage analytics as int counters with getters and setters. The
 * platform fields are filled once from android.os.Build in the constructor. isChanged says whether
 * a fixed subset of counters, or the nested speaker-mode counters, hold anything positive.
 * toString prints only part of the fields. Counters start at 0; only speakerMode starts as null.
 */
package com.quavorio.jblconnectplus.engine.model;

import android.os.Build;

import java.io.Serializable;

public class AVSAppAnalytics implements Serializable {

    //region Constants and Member Variables
    private static final long serialVersionUID = 1113799434508676095L;
    /**
     * Stays null until setSpeakerMode is called. isChanged calls its isChanged, so it must be set
     * before then or a NullPointerException follows.
     */
    private AVSAppAnalyticsSpeakerMode speakerMode;
    private int appToneToggle;
    private int appMFBMode;
    private int appHFPToggle;
    private int appEQMode;
    private int otaTriggered;
    private int otaSuccessful;
    private int otaUnsuccessful;
    private int otaDuration;
    private String appPlatform;
    private String appPlatVer;
    private String mobDevBrand;
    private String mobModel;
    private int appVolume;
    private int appDurationJBLConnect;
    /**
     * The ten light counters are stored and exposed but not read by isChanged or toString.
     */
    private int appLightT1;
    private int appLightT2;
    private int appLightT3;
    private int appLightT4;
    private int appLightT5;
    private int appLightT6;
    private int appLightT7;
    private int appLightT8;
    private int appLightT9;
    private int appLightT10;
    private int customizeEQ;
    //endregion

    //region Constructors
    public AVSAppAnalytics() {
        // appPlatVer, mobDevBrand and mobModel have no setters or getters in this class, so after
        // construction toString is their only output. The brand is upper-cased with the default
        // locale.
        appPlatform = "Android";
        appPlatVer = Build.VERSION.RELEASE;
        mobDevBrand = Build.BRAND.toUpperCase();
        mobModel = Build.MODEL;
    }
    //endregion

    //region Getters
    public int getAppDurationJBLConnect() {
        return appDurationJBLConnect;
    }

    public int getAppEQMode() {
        return appEQMode;
    }

    public int getAppHFPToggle() {
        return appHFPToggle;
    }

    public int getAppLightT1() {
        return appLightT1;
    }

    public int getAppLightT10() {
        return appLightT10;
    }

    public int getAppLightT2() {
        return appLightT2;
    }

    public int getAppLightT3() {
        return appLightT3;
    }

    public int getAppLightT4() {
        return appLightT4;
    }

    public int getAppLightT5() {
        return appLightT5;
    }

    public int getAppLightT6() {
        return appLightT6;
    }

    public int getAppLightT7() {
        return appLightT7;
    }

    public int getAppLightT8() {
        return appLightT8;
    }

    public int getAppLightT9() {
        return appLightT9;
    }

    public int getAppMFBMode() {
        return appMFBMode;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public int getAppToneToggle() {
        return appToneToggle;
    }

    public int getAppVolume() {
        return appVolume;
    }

    public int getCustomizeEQ() {
        return customizeEQ;
    }

    public int getOTATriggered() {
        return otaTriggered;
    }

    public int getOtaDuration() {
        return otaDuration;
    }

    public int getOtaSuccessful() {
        return otaSuccessful;
    }

    public int getOtaUnsuccessful() {
        return otaUnsuccessful;
    }

    public AVSAppAnalyticsSpeakerMode getSpeakerMode() {
        return speakerMode;
    }

    public boolean isChanged() {
        // Only positive values count, so negatives count as unchanged. appVolume, customizeEQ and
        // the light counters are ignored; appLightT3 = 5 with everything else 0 gives false. The
        // speakerMode check runs last and is reached only if all nine counters are 0 or less.
        return getAppEQMode() > 0
                || getAppHFPToggle() > 0
                || getAppMFBMode() > 0
                || getAppToneToggle() > 0
                || getOTATriggered() > 0
                || getOtaSuccessful() > 0
                || getOtaUnsuccessful() > 0
                || getOtaDuration() > 0
                || getAppDurationJBLConnect() > 0
                || getSpeakerMode().isChanged();
    }
    //endregion

    //region Setters
    public void setAppDurationJBLConnect(int appDurationJBLConnect) {
        this.appDurationJBLConnect = appDurationJBLConnect;
    }

    public void setAppEQMode(int appEQMode) {
        this.appEQMode = appEQMode;
    }

    public void setAppHFPToggle(int appHFPToggle) {
        this.appHFPToggle = appHFPToggle;
    }

    public void setAppLightT1(int appLightT1) {
        this.appLightT1 = appLightT1;
    }

    public void setAppLightT10(int appLightT10) {
        this.appLightT10 = appLightT10;
    }

    public void setAppLightT2(int appLightT2) {
        this.appLightT2 = appLightT2;
    }

    public void setAppLightT3(int appLightT3) {
        this.appLightT3 = appLightT3;
    }

    public void setAppLightT4(int appLightT4) {
        this.appLightT4 = appLightT4;
    }

    public void setAppLightT5(int appLightT5) {
        this.appLightT5 = appLightT5;
    }

    public void setAppLightT6(int appLightT6) {
        this.appLightT6 = appLightT6;
    }

    public void setAppLightT7(int appLightT7) {
        this.appLightT7 = appLightT7;
    }

    public void setAppLightT8(int appLightT8) {
        this.appLightT8 = appLightT8;
    }

    public void setAppLightT9(int appLightT9) {
        this.appLightT9 = appLightT9;
    }

    public void setAppMFBMode(int appMFBMode) {
        this.appMFBMode = appMFBMode;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public void setAppToneToggle(int appToneToggle) {
        this.appToneToggle = appToneToggle;
    }

    public void setAppVolume(int appVolume) {
        this.appVolume = appVolume;
    }

    public void setCustomizeEQ(int customizeEQ) {
        this.customizeEQ = customizeEQ;
    }

    public void setOTATriggered(int otaTriggered) {
        this.otaTriggered = otaTriggered;
    }

    public void setOtaDuration(int otaDuration) {
        this.otaDuration = otaDuration;
    }

    public void setOtaSuccessful(int otaSuccessful) {
        this.otaSuccessful = otaSuccessful;
    }

    public void setOtaUnsuccessful(int otaUnsuccessful) {
        this.otaUnsuccessful = otaUnsuccessful;
    }

    public void setSpeakerMode(AVSAppAnalyticsSpeakerMode speakerMode) {
        this.speakerMode = speakerMode;
    }
    //endregion

    //region Overrides
    @Override
    public String toString() {
        // Leaves out the light counters and customizeEQ. speakerMode prints through its own
        // toString, or as "null" when unset.
        return "AVSAppAnalytics{" +
                "speakerMode=" + speakerMode +
                ", appToneToggle=" + appToneToggle +
                ", appMFBMode=" + appMFBMode +
                ", appHFPToggle=" + appHFPToggle +
                ", appEQMode=" + appEQMode +
                ", otaTriggered=" + otaTriggered +
                ", otaSuccessful=" + otaSuccessful +
                ", otaUnsuccessful=" + otaUnsuccessful +
                ", otaDuration=" + otaDuration +
                ", appPlatform='" + appPlatform + '\'' +
                ", appPlatVer='" + appPlatVer + '\'' +
                ", mobDevBrand='" + mobDevBrand + '\'' +
                ", mobModel='" + mobModel + '\'' +
                ", appVolume=" + appVolume +
                ", appDurationJBLConnect=" + appDurationJBLConnect +
                '}';
    }
    //endregion
}
