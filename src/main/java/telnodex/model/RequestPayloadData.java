/*
 * Groups one analytics request: a command string and four optional blocks, for device identity,
 * device analytics, headphone analytics and app analytics. Each field is written under its
 * annotated key, and with a default Gson a block left null is omitted.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestPayloadData implements Serializable {

    /**
     * The JSON keys come from these annotations, so renaming a field or accessor leaves the wire
     * format unchanged.
     */
    @SerializedName("cmd")
    private String cmd = null;

    @SerializedName("harmanDevice")
    private RequestPayloadDataHarmanDevice harmanDevice = null;

    @SerializedName("deviceAnalytics")
    private RequestPayloadDataDeviceAnalytics deviceAnalytics = null;

    /**
     * This is a separate key from deviceAnalytics; a request may fill either block, both or
     * neither.
     */
    @SerializedName("headphoneDeviceAnalytics")
    private RequestPayloadDataHeadphoneDeviceAnalytics headphoneDeviceAnalytics = null;

    @SerializedName("appAnalytics")
    private RequestPayloadDataAppAnalytics appAnalytics = null;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public RequestPayloadDataHarmanDevice getHarmanDevice() {
        return harmanDevice;
    }

    public void setHarmanDevice(RequestPayloadDataHarmanDevice harmanDevice) {
        this.harmanDevice = harmanDevice;
    }

    public RequestPayloadDataDeviceAnalytics getDeviceAnalytics() {
        return deviceAnalytics;
    }

    public void setDeviceAnalytics(RequestPayloadDataDeviceAnalytics deviceAnalytics) {
        this.deviceAnalytics = deviceAnalytics;
    }

    public RequestPayloadDataHeadphoneDeviceAnalytics getHeadphoneDeviceAnalytics() {
        return headphoneDeviceAnalytics;
    }

    public void setHeadphoneDeviceAnalytics(RequestPayloadDataHeadphoneDeviceAnalytics headphoneDeviceAnalytics) {
        this.headphoneDeviceAnalytics = headphoneDeviceAnalytics;
    }

    public RequestPayloadDataAppAnalytics getAppAnalytics() {
        return appAnalytics;
    }

    /**
     * The setter stores the reference it is given, so later changes to that object show up in this
     * request.
     */
    public void setAppAnalytics(RequestPayloadDataAppAnalytics appAnalytics) {
        this.appAnalytics = appAnalytics;
    }
}
