/*
 * Carries the identity of one device in an analytics request: address, product and color as id and
 * name, firmware and app versions, an upload time and a source, each under its annotated JSON key.
 * Gson fills it from JSON and writes it back. Serializable lets it travel inside the serializable
 * request payload.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Device identity block. Every field stays null until set, so an incomplete device is seen as such.
 */
public class RequestPayloadDataHarmanDevice implements Serializable {

    /**
     * Stored exactly as given; this class does not normalize case or separators in the address.
     */
    @SerializedName("macAddress")
    private String macAddress = null;

    /**
     * productId and colorId are boxed Integers while their names are Strings; an id absent from
     * JSON reads back as null, not 0.
     */
    @SerializedName("productId")
    private Integer productId = null;

    @SerializedName("productName")
    private String productName = null;

    @SerializedName("colorId")
    private Integer colorId = null;

    @SerializedName("colorName")
    private String colorName = null;

    @SerializedName("firmwareVersion")
    private String firmwareVersion = null;

    @SerializedName("appVersion")
    private String appVersion = null;

    /**
     * Kept as text, so the class imposes no time format; whatever string the caller sets is sent
     * as is.
     */
    @SerializedName("appUploadTime")
    private String appUploadTime = null;

    @SerializedName("source")
    private String source = null;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getColorId() {
        return colorId;
    }

    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppUploadTime() {
        return appUploadTime;
    }

    public void setAppUploadTime(String appUploadTime) {
        this.appUploadTime = appUploadTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
