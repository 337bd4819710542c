/*
 * Plain holder for a product's name and pid, plus two switches: whether analytics is on and
 * whether silent OTA is enabled. It is filled through setters after the empty constructor, and
 * both booleans start false.
 */
package com.quavorio.jbl.portable.model;

public class ProductAnalyticsInfo {

    private String name;
    private String pid;
    private boolean isAnalytics;

    private boolean isEnableSilentOTA;

    public ProductAnalyticsInfo() {
    }

    @Override
    public String toString() {
        // Lists every field by name for logging; name and pid print as null while unset.
        return "ProductAnalyticsInfo{" +
                "name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", isAnalytics=" + isAnalytics +
                ", isEnableSilentOTA=" + isEnableSilentOTA +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isAnalytics() {
        return isAnalytics;
    }

    public void setAnalytics(boolean analytics) {
        isAnalytics = analytics;
    }

    public void setEnableSilentOTA(boolean silentOTA) {
        isEnableSilentOTA = silentOTA;
    }

    public boolean isEnableSilentOTA() {
        return isEnableSilentOTA;
    }
}
