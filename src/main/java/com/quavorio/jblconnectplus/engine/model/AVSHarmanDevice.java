/*
 * Holds the identity of one device for an analytics upload: its MAC address, numeric product and
 * colour ids with their names, firmware and app versions, plus an upload time and a source.
 * AVSRequestPayloadData carries one of these as its harmanDevice. The string fields start as empty
 * strings except appUploadTime and source, which start as null, so readers should expect null only
 * from those two until they are set.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class AVSHarmanDevice implements Serializable {

    private static final long serialVersionUID = 1113799434508676095L;

    /**
     * Defaults to an empty string, so toString prints macAddress='' rather than null when it is
     * never set.
     */
    private String macAddress = "";

    private int productId;

    private int colorId;

    private String productName = "";

    private String colorName = "";

    private String firmwareVersion = "";

    private String appVersion = "";
    private String appUploadTime = null;
    private String source = null;

    public String getAppUploadTime() {
        return appUploadTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSource() {
        return source;
    }

    public void setAppUploadTime(String appUploadTime) {
        this.appUploadTime = appUploadTime;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Prints the first seven fields only; appUploadTime and source do not appear in this
        // output.
        return "AVSAnalyticsHarmanDevice{" +
                "macAddress='" + macAddress + '\'' +
                ", productId=" + productId +
                ", colorId=" + colorId +
                ", productName='" + productName + '\'' +
                ", colorName='" + colorName + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
