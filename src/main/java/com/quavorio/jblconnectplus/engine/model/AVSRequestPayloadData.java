/*
 * Forms the body of an analytics upload, pairing a command string with a device identity and the
 * device and app analytics sections. isChanged tells whether either analytics section has anything
 * to report.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class AVSRequestPayloadData implements Serializable {

    private static final long serialVersionUID = 1113799434508676095L;

    /**
     * Defaults to the command name shown, so a new instance needs setCmd only when another command
     * is sent.
     */
    private String cmd = "UpdateSmartAudioAnalyticsReq";

    private AVSHarmanDevice harmanDevice;

    private AVSDeviceAnalytics deviceAnalytics;

    private AVSAppAnalytics appAnalytics;

    public AVSAppAnalytics getAppAnalytics() {
        return appAnalytics;
    }

    public String getCmd() {
        return cmd;
    }

    public AVSDeviceAnalytics getDeviceAnalytics() {
        return deviceAnalytics;
    }

    public AVSHarmanDevice getHarmanDevice() {
        return harmanDevice;
    }

    /**
     * Delegates to the two sections and stops after the app section if that one reports a change.
     * Both appAnalytics and deviceAnalytics must be set first, because a null section throws
     * NullPointerException here.
     */
    public boolean isChanged() {
        return getAppAnalytics().isChanged() || getDeviceAnalytics().isChanged();
    }

    public void setAppAnalytics(AVSAppAnalytics appAnalytics) {
        this.appAnalytics = appAnalytics;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDeviceAnalytics(AVSDeviceAnalytics deviceAnalytics) {
        this.deviceAnalytics = deviceAnalytics;
    }

    public void setHarmanDevice(AVSHarmanDevice harmanDevice) {
        this.harmanDevice = harmanDevice;
    }

    @Override
    public String toString() {
        return "AVSAnalyticsDataModel{" +
                "cmd='" + cmd + '\'' +
                ", harmanDevice=" + harmanDevice +
                ", deviceAnalytics=" + deviceAnalytics +
                ", appAnalytics=" + appAnalytics +
                '}';
    }
}
