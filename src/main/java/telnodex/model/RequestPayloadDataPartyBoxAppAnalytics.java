/*
 * A plain data holder that Gson maps to and from a JSON object with a fixed set of keys, most
 * holding nullable integers and four holding strings. Each field is private and reached only
 * through its own getter and setter, which read or assign it directly with no checks, defaults or
 * conversions. Every field starts as null, so an instance built by the no-argument constructor
 * carries no values until setters run or Gson fills it from parsed JSON. With Gson's default
 * settings, fields still null are left out of the serialized output.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances pass through standard Java object serialization; every
 * field type here, Integer and String, is itself serializable, so no field blocks it.
 */
public class RequestPayloadDataPartyBoxAppAnalytics implements Serializable {
    /**
     * Gson can build an instance through this constructor before setting fields from JSON; keys
     * absent from the input leave their fields at the null given by the initializers.
     */
    public RequestPayloadDataPartyBoxAppAnalytics() { }

    /**
     * The annotation, not the field name, fixes the JSON key, so renaming the field keeps the wire
     * format while changing the string changes what is read and written.
     */
    @SerializedName("appDeviceDiscovered")
    private Integer appDeviceDiscovered = null;

    @SerializedName("appSourceSelect")
    private Integer appSourceSelect = null;

    @SerializedName("appLightingTheme")
    private Integer appLightingTheme = null;

    @SerializedName("appLightingRing")
    private Integer appLightingRing = null;

    @SerializedName("appLightingStrobe")
    private Integer appLightingStrobe = null;

    @SerializedName("appLightingColor")
    private Integer appLightingColor = null;

    @SerializedName("appLightingColorFreestyle")
    private Integer appLightingColorFreestyle = null;

    @SerializedName("appEditDJ")
    private Integer appEditDJ = null;

    /**
     * The key is spelled exactly as in the annotation, and parsing matches keys by exact name, so
     * any other spelling in incoming JSON is skipped and this field stays null.
     */
    @SerializedName("appTwsSwtch")
    private Integer appTwsSwtch = null;

    @SerializedName("appTwsMode")
    private Integer appTwsMode = null;

    @SerializedName("appDaisyChain")
    private Integer appDaisyChain = null;

    @SerializedName("appMoreKaraoke")
    private Integer appMoreKaraoke = null;

    @SerializedName("appMoreBassBoost")
    private Integer appMoreBassBoost = null;

    /**
     * The JSON key starts with capital letters while the field starts lowercase, so here the key
     * and the field name differ; Gson relies only on the annotated key.
     */
    @SerializedName("OTATriggered")
    private Integer oTATriggered = null;

    @SerializedName("OTASuccess")
    private Integer oTASuccess = null;

    @SerializedName("OTAInterrupt")
    private Integer oTAInterrupt = null;

    @SerializedName("OTAConnectBackFail")
    private Integer oTAConnectBackFail = null;

    /**
     * Being an Integer, this holds values only up to 2147483647; when Gson parses a JSON number
     * beyond the int range into it, deserialization fails with an exception instead of storing a
     * clipped value.
     */
    @SerializedName("OTASuccessSize")
    private Integer oTASuccessSize = null;

    @SerializedName("OTASuccessDuration")
    private Integer oTASuccessDuration = null;

    /**
     * The four String fields go to and from JSON strings unchanged, with no trimming or format
     * check by this class.
     */
    @SerializedName("appPlatform")
    private String appPlatform = null;

    @SerializedName("appPlatVer")
    private String appPlatVer = null;

    @SerializedName("mobDevBrand")
    private String mobDevBrand = null;

    @SerializedName("mobModel")
    private String mobModel = null;

    /**
     * Get appDeviceDiscovered
     * @return appDeviceDiscovered
     */
    
    public Integer getAppDeviceDiscovered() {
        // The boxed Integer return can be null, so assigning it straight to an int unboxes it and
        // throws NullPointerException when the value was never set.
        return appDeviceDiscovered;
    }

    /**
     * Passing null is accepted and resets the field, so under default Gson settings the key is
     * omitted again from the next serialized output.
     */
    public void setAppDeviceDiscovered(Integer appDeviceDiscovered) {
        this.appDeviceDiscovered = appDeviceDiscovered;
    }

    /**
     * Get appSourceSelect
     * @return appSourceSelect
     */
    
    public Integer getAppSourceSelect() {
        return appSourceSelect;
    }

    public void setAppSourceSelect(Integer appSourceSelect) {
        this.appSourceSelect = appSourceSelect;
    }

    /**
     * Get appLightingTheme
     * @return appLightingTheme
     */
    
    public Integer getAppLightingTheme() {
        return appLightingTheme;
    }

    public void setAppLightingTheme(Integer appLightingTheme) {
        this.appLightingTheme = appLightingTheme;
    }

    /**
     * Get appLightingRing
     * @return appLightingRing
     */
    
    public Integer getAppLightingRing() {
        return appLightingRing;
    }

    public void setAppLightingRing(Integer appLightingRing) {
        this.appLightingRing = appLightingRing;
    }

    /**
     * Get appLightingStrobe
     * @return appLightingStrobe
     */
    
    public Integer getAppLightingStrobe() {
        return appLightingStrobe;
    }

    public void setAppLightingStrobe(Integer appLightingStrobe) {
        this.appLightingStrobe = appLightingStrobe;
    }

    /**
     * Get appLightingColor
     * @return appLightingColor
     */
    
    public Integer getAppLightingColor() {
        return appLightingColor;
    }

    public void setAppLightingColor(Integer appLightingColor) {
        this.appLightingColor = appLightingColor;
    }

    /**
     * Get appLightingColorFreestyle
     * @return appLightingColorFreestyle
     */
    
    public Integer getAppLightingColorFreestyle() {
        return appLightingColorFreestyle;
    }

    public void setAppLightingColorFreestyle(Integer appLightingColorFreestyle) {
        this.appLightingColorFreestyle = appLightingColorFreestyle;
    }

    /**
     * Get appEditDJ
     * @return appEditDJ
     */
    
    public Integer getAppEditDJ() {
        return appEditDJ;
    }

    public void setAppEditDJ(Integer appEditDJ) {
        this.appEditDJ = appEditDJ;
    }

    /**
     * Get appTwsSwtch
     * @return appTwsSwtch
     */
    
    public Integer getAppTwsSwtch() {
        return appTwsSwtch;
    }

    public void setAppTwsSwtch(Integer appTwsSwtch) {
        this.appTwsSwtch = appTwsSwtch;
    }

    /**
     * Get appTwsMode
     * @return appTwsMode
     */
    
    public Integer getAppTwsMode() {
        return appTwsMode;
    }

    public void setAppTwsMode(Integer appTwsMode) {
        this.appTwsMode = appTwsMode;
    }

    /**
     * Get appDaisyChain
     * @return appDaisyChain
     */
    
    public Integer getAppDaisyChain() {
        return appDaisyChain;
    }

    public void setAppDaisyChain(Integer appDaisyChain) {
        this.appDaisyChain = appDaisyChain;
    }

    /**
     * Get appMoreKaraoke
     * @return appMoreKaraoke
     */
    
    public Integer getAppMoreKaraoke() {
        return appMoreKaraoke;
    }

    public void setAppMoreKaraoke(Integer appMoreKaraoke) {
        this.appMoreKaraoke = appMoreKaraoke;
    }

    /**
     * Get appMoreBassBoost
     * @return appMoreBassBoost
     */
    
    public Integer getAppMoreBassBoost() {
        return appMoreBassBoost;
    }

    public void setAppMoreBassBoost(Integer appMoreBassBoost) {
        this.appMoreBassBoost = appMoreBassBoost;
    }

    /**
     * Get oTATriggered
     * @return oTATriggered
     */
    
    public Integer getOTATriggered() {
        // The accessor pair uses the capitalized OTA prefix, so a bean-style tool would derive a
        // different property name from these methods than from the field.
        return oTATriggered;
    }

    public void setOTATriggered(Integer oTATriggered) {
        this.oTATriggered = oTATriggered;
    }

    /**
     * Get oTASuccess
     * @return oTASuccess
     */
    
    public Integer getOTASuccess() {
        return oTASuccess;
    }

    public void setOTASuccess(Integer oTASuccess) {
        this.oTASuccess = oTASuccess;
    }

    /**
     * Get oTAInterrupt
     * @return oTAInterrupt
     */
    
    public Integer getOTAInterrupt() {
        return oTAInterrupt;
    }

    public void setOTAInterrupt(Integer oTAInterrupt) {
        this.oTAInterrupt = oTAInterrupt;
    }

    /**
     * Get oTAConnectBackFail
     * @return oTAConnectBackFail
     */
    
    public Integer getOTAConnectBackFail() {
        return oTAConnectBackFail;
    }

    public void setOTAConnectBackFail(Integer oTAConnectBackFail) {
        this.oTAConnectBackFail = oTAConnectBackFail;
    }

    /**
     * Get oTASuccessSize
     * @return oTASuccessSize
     */
    
    public Integer getOTASuccessSize() {
        return oTASuccessSize;
    }

    public void setOTASuccessSize(Integer oTASuccessSize) {
        this.oTASuccessSize = oTASuccessSize;
    }

    /**
     * Get oTASuccessDuration
     * @return oTASuccessDuration
     */
    
    public Integer getOTASuccessDuration() {
        return oTASuccessDuration;
    }

    /**
     * Nothing ties this field to the other OTA fields; each is set independently, and the class
     * never checks that they agree.
     */
    public void setOTASuccessDuration(Integer oTASuccessDuration) {
        this.oTASuccessDuration = oTASuccessDuration;
    }

    /**
     * Get appPlatform
     * @return appPlatform
     */
    
    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    /**
     * Get appPlatVer
     * @return appPlatVer
     */
    
    public String getAppPlatVer() {
        return appPlatVer;
    }

    public void setAppPlatVer(String appPlatVer) {
        this.appPlatVer = appPlatVer;
    }

    /**
     * Get mobDevBrand
     * @return mobDevBrand
     */
    
    public String getMobDevBrand() {
        return mobDevBrand;
    }

    public void setMobDevBrand(String mobDevBrand) {
        this.mobDevBrand = mobDevBrand;
    }

    /**
     * Get mobModel
     * @return mobModel
     */
    
    public String getMobModel() {
        // The String getters, like the Integer ones, return the stored reference as is, null
        // included.
        return mobModel;
    }

    /**
     * Like every setter here, this stores its argument directly, so the last call before
     * serialization decides what is written.
     */
    public void setMobModel(String mobModel) {
        this.mobModel = mobModel;
    }

}
