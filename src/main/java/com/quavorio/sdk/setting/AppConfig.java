package com.quavorio.sdk.setting;

/** App-wide settings from AppConfig.json; the two hosts are set by the app after reading it. */
public class AppConfig {
    private String remoteProductConfigHost;
    private String remoteProductConfigHostNew;
    /** How long (ms) a device may go unseen before the list drops it. */
    private long deviceDuration = 30000;
    /** MTU used over GATT on BR/EDR. */
    private int mtuBrEdr = 256;

    public String getRemoteProductConfigHost() {
        return remoteProductConfigHost;
    }

    public void setRemoteProductConfigHost(String remoteProductConfigHost) {
        this.remoteProductConfigHost = remoteProductConfigHost;
    }

    public String getRemoteProductConfigHostNew() {
        return remoteProductConfigHostNew;
    }

    public void setRemoteProductConfigHostNew(String remoteProductConfigHostNew) {
        this.remoteProductConfigHostNew = remoteProductConfigHostNew;
    }

    public long getDeviceDuration() {
        return deviceDuration;
    }

    public int getMtuBrEdr() {
        return mtuBrEdr;
    }
}
