/*
 * Holds per-product settings keyed by a name and a string PID: whether analytics is enabled and
 * whether silent OTA is enabled. Both flags stay false until they are set.
 */
package com.quavorio.jblconnectplus.engine.model;

public class ProductAnalyticsInfo {

    private String name;
    /**
     * Kept as a String, unlike the int PID fields of HarmanDevice and Pulse2DevInfoModel, so
     * comparing them needs a conversion.
     */
    private String pid;

    private boolean isAnalytics;
    private boolean isEnableSilentOTA;


    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public boolean isAnalytics() {
        return isAnalytics;
    }

    public boolean isEnableSilentOTA() {
        return isEnableSilentOTA;
    }

    public void setAnalytics(boolean analytics) {
        isAnalytics = analytics;
    }

    public void setEnableSilentOTA(boolean enableSilentOTA) {
        isEnableSilentOTA = enableSilentOTA;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "ProductAnalyticsInfo{" +
                "name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", isAnalytics=" + isAnalytics +
                ", isEnableSilentOTA=" + isEnableSilentOTA +
                '}';
    }
}
