/*
 * Models the app analytics block as flat counters, ten numbered light values, a nested
 * speaker-mode object and four strings. Each field maps to one JSON key through its annotation.
 * The accessors only read or replace a value, with no counting logic here. Counters are boxed
 * Integers, so null stands apart from 0, and a key absent from parsed JSON reads back as null. The
 * nested speaker-mode type is Serializable too, so the whole block can travel through Java
 * serialization as well as Gson.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * App usage counters. Every field starts as null, and Gson leaves null fields out of the JSON.
 */
public class RequestPayloadDataAppAnalytics implements Serializable {

    /**
     * Gson reads and writes this field under the annotated key appDeviceDiscovered, not under the
     * field name, so keep that key if the field or accessors are renamed.
     */
    @SerializedName("appDeviceDiscovered")
    private Integer appDeviceDisovered = null;

    /**
     * Null leaves the key out of the JSON, while 0 is sent as an explicit 0, so readers can tell
     * unset from zero.
     */
    @SerializedName("appANC")
    private Integer appANC = null;

    @SerializedName("appAmbientAware")
    private Integer appAmbientAware = null;

    @SerializedName("appTalkThru")
    private Integer appTalkThru = null;

    /**
     * appSmartButton, appSmartAmbient and appSmartAssistant are separate keys, each null until its
     * own setter runs.
     */
    @SerializedName("appSmartButton")
    private Integer appSmartButton = null;

    @SerializedName("appSmartAmbient")
    private Integer appSmartAmbient = null;

    @SerializedName("appSmartAssistant")
    private Integer appSmartAssistant = null;

    /**
     * Any Integer is accepted, including 0 and negatives; the class checks no range for any field.
     */
    @SerializedName("appAutoOff")
    private Integer appAutoOff = null;

    @SerializedName("appAwareness")
    private Integer appAwareness = null;

    /**
     * appEQ, appEQMode and appEQChange are three independent keys; setting one never updates the
     * others.
     */
    @SerializedName("appEQ")
    private Integer appEQ = null;

    @SerializedName("appEQMode")
    private Integer appEQMode = null;

    @SerializedName("appEQChange")
    private Integer appEQChange = null;

    /**
     * The stage value and its change count are separate keys, and nothing links one to the other.
     */
    @SerializedName("appDJStage")
    private Integer appDJStage = null;

    @SerializedName("appDJStageChange")
    private Integer appDJStageChange = null;

    @SerializedName("appAutoCalibration")
    private Integer appAutoCalibration = null;

    @SerializedName("appFindMyBuds")
    private Integer appFindMyBuds = null;

    @SerializedName("appVoicePrompt")
    private Integer appVoicePrompt = null;

    /**
     * This key and the two setup keys below differ in prefix and case; JSON keys are
     * case-sensitive, so each is a distinct entry.
     */
    @SerializedName("appPersoniFi")
    private Integer appPersoniFi = null;

    @SerializedName("appPersoniFiSetup")
    private Integer appPersoniFiSetup = null;

    @SerializedName("personifiStartSetup")
    private Integer personifiStartSetup = null;

    /**
     * Started, completed and canceled are separate counts. Nothing here requires completed plus
     * canceled to equal started: 3 started may sit beside 1 completed and 0 canceled.
     */
    @SerializedName("profileStarted")
    private Integer profileStarted = null;

    @SerializedName("profileCompleted")
    private Integer profileCompleted = null;

    @SerializedName("profileCanceled")
    private Integer profileCanceled = null;

    /**
     * The hearing-test counts follow the same pattern as the profile counts, with no rule tying
     * them together.
     */
    @SerializedName("hearingTestStarted")
    private Integer hearingTestStarted = null;

    @SerializedName("hearingTestCompleted")
    private Integer hearingTestCompleted = null;

    @SerializedName("hearingTestCanceled")
    private Integer hearingTestCanceled = null;

    /**
     * Triggered, success and fail counts are independent, so a reader cannot assume toneSuccess
     * plus toneFail equals toneTriggered.
     */
    @SerializedName("toneTriggered")
    private Integer toneTriggered = null;

    @SerializedName("toneSuccess")
    private Integer toneSuccess = null;

    /**
     * Size and duration are plain Integers with no unit fixed by this class; the stored number is
     * whatever the caller set.
     */
    @SerializedName("toneSuccessSize")
    private Integer toneSuccessSize = null;

    @SerializedName("toneSuccessDuration")
    private Integer toneSuccessDuration = null;

    @SerializedName("toneFail")
    private Integer toneFail = null;

    /**
     * The OTA keys include both otaSuccess and otaSuccessful, and both otaFail and
     * otaUnsuccessful; the class keeps no link between these pairs, so each is set on its own.
     */
    @SerializedName("otaTriggered")
    private Integer otaTriggered = null;

    @SerializedName("otaSuccess")
    private Integer otaSuccess = null;

    @SerializedName("otaSuccessSize")
    private Integer otaSuccessSize = null;

    @SerializedName("otaSuccessDuration")
    private Integer otaSuccessDuration = null;

    @SerializedName("otaFail")
    private Integer otaFail = null;

    @SerializedName("otaSuccessful")
    private Integer otaSuccessful = null;

    @SerializedName("otaUnsuccessful")
    private Integer otaUnsuccessful = null;

    /**
     * An Integer holds at most 2147483647. int arithmetic past that wraps negative, so a sum such
     * as 2147483647 + 1 would be stored as -2147483648.
     */
    @SerializedName("otaDuration")
    private Integer otaDuration = null;

    /**
     * A toggle kept as an Integer rather than a Boolean, so it serializes as a JSON number.
     */
    @SerializedName("appToneToggle")
    private Integer appToneToggle = null;

    /**
     * appMFBMode and appHFPToggle are Integers like the counters; any value, including a negative
     * one, is stored and sent as given.
     */
    @SerializedName("appMFBMode")
    private Integer appMFBMode = null;

    @SerializedName("appHFPToggle")
    private Integer appHFPToggle = null;

    @SerializedName("appVolume")
    private Integer appVolume = null;

    @SerializedName("appDurationJBLConnect")
    private Integer appDurationJBLConnect = null;

    /**
     * This key has no app prefix; its JSON name is exactly customizeEQ.
     */
    @SerializedName("customizeEQ")
    private Integer customizeEQ = null;

    /**
     * Ten numbered light keys with no array behind them; supporting an eleventh takes a new field,
     * annotation and accessor pair.
     */
    @SerializedName("appLightT1")
    private Integer appLightT1 = null;

    @SerializedName("appLightT2")
    private Integer appLightT2 = null;

    @SerializedName("appLightT3")
    private Integer appLightT3 = null;

    @SerializedName("appLightT4")
    private Integer appLightT4 = null;

    @SerializedName("appLightT5")
    private Integer appLightT5 = null;

    @SerializedName("appLightT6")
    private Integer appLightT6 = null;

    @SerializedName("appLightT7")
    private Integer appLightT7 = null;

    @SerializedName("appLightT8")
    private Integer appLightT8 = null;

    @SerializedName("appLightT9")
    private Integer appLightT9 = null;

    @SerializedName("appLightT10")
    private Integer appLightT10 = null;

    /**
     * Written as a nested JSON object under speakerMode. While it is null the whole object is
     * omitted, so it must be created and set before its stereo, party or single counts appear.
     */
    @SerializedName("speakerMode")
    private RequestPayloadDataAppAnalyticsSpeakerMode speakerMode = null;

    /**
     * Unlike the counters above, these four fields are strings and are serialized as JSON strings.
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
     * Returns the value stored under appDeviceDiscovered, or null when it was never set or the key
     * was missing from parsed JSON.
     */
    public Integer getAppDeviceDisovered() {
        return appDeviceDisovered;
    }

    public void setAppDeviceDisovered(Integer appDeviceDisovered) {
        this.appDeviceDisovered = appDeviceDisovered;
    }

    /**
     * May return null; unboxing it in arithmetic, as in getAppANC() + 1, throws
     * NullPointerException, so check for null first.
     */
    public Integer getAppANC() {
        return appANC;
    }

    /**
     * Passing null drops the key from the next JSON output; passing 0 keeps it with the value 0.
     */
    public void setAppANC(Integer appANC) {
        this.appANC = appANC;
    }

    public Integer getAppAmbientAware() {
        return appAmbientAware;
    }

    public void setAppAmbientAware(Integer appAmbientAware) {
        this.appAmbientAware = appAmbientAware;
    }

    public Integer getAppTalkThru() {
        return appTalkThru;
    }

    public void setAppTalkThru(Integer appTalkThru) {
        this.appTalkThru = appTalkThru;
    }

    public Integer getAppSmartButton() {
        return appSmartButton;
    }

    public void setAppSmartButton(Integer appSmartButton) {
        this.appSmartButton = appSmartButton;
    }

    public Integer getAppSmartAmbient() {
        return appSmartAmbient;
    }

    public void setAppSmartAmbient(Integer appSmartAmbient) {
        this.appSmartAmbient = appSmartAmbient;
    }

    public Integer getAppSmartAssistant() {
        return appSmartAssistant;
    }

    public void setAppSmartAssistant(Integer appSmartAssistant) {
        this.appSmartAssistant = appSmartAssistant;
    }

    public Integer getAppAutoOff() {
        return appAutoOff;
    }

    public void setAppAutoOff(Integer appAutoOff) {
        this.appAutoOff = appAutoOff;
    }

    public Integer getAppAwareness() {
        return appAwareness;
    }

    public void setAppAwareness(Integer appAwareness) {
        this.appAwareness = appAwareness;
    }

    public Integer getAppEQ() {
        return appEQ;
    }

    /**
     * Replaces the value outright. Adding to a count takes a getter read, a null check and a set:
     * null becomes 1, and 4 becomes 5.
     */
    public void setAppEQ(Integer appEQ) {
        this.appEQ = appEQ;
    }

    public Integer getAppEQMode() {
        return appEQMode;
    }

    public void setAppEQMode(Integer appEQMode) {
        this.appEQMode = appEQMode;
    }

    public Integer getAppEQChange() {
        return appEQChange;
    }

    public void setAppEQChange(Integer appEQChange) {
        this.appEQChange = appEQChange;
    }

    public Integer getAppDJStage() {
        return appDJStage;
    }

    public void setAppDJStage(Integer appDJStage) {
        this.appDJStage = appDJStage;
    }

    public Integer getAppDJStageChange() {
        return appDJStageChange;
    }

    public void setAppDJStageChange(Integer appDJStageChange) {
        this.appDJStageChange = appDJStageChange;
    }

    public Integer getAppAutoCalibration() {
        return appAutoCalibration;
    }

    public void setAppAutoCalibration(Integer appAutoCalibration) {
        this.appAutoCalibration = appAutoCalibration;
    }

    public Integer getAppFindMyBuds() {
        return appFindMyBuds;
    }

    public void setAppFindMyBuds(Integer appFindMyBuds) {
        this.appFindMyBuds = appFindMyBuds;
    }

    public Integer getAppVoicePrompt() {
        return appVoicePrompt;
    }

    public void setAppVoicePrompt(Integer appVoicePrompt) {
        this.appVoicePrompt = appVoicePrompt;
    }

    public Integer getAppPersoniFi() {
        return appPersoniFi;
    }

    public void setAppPersoniFi(Integer appPersoniFi) {
        this.appPersoniFi = appPersoniFi;
    }

    public Integer getAppPersoniFiSetup() {
        return appPersoniFiSetup;
    }

    public void setAppPersoniFiSetup(Integer appPersoniFiSetup) {
        this.appPersoniFiSetup = appPersoniFiSetup;
    }

    public Integer getPersonifiStartSetup() {
        return personifiStartSetup;
    }

    public void setPersonifiStartSetup(Integer personifiStartSetup) {
        this.personifiStartSetup = personifiStartSetup;
    }

    /**
     * Like every getter here, it returns the stored object, so an unset count reads as null rather
     * than 0.
     */
    public Integer getProfileStarted() {
        return profileStarted;
    }

    public void setProfileStarted(Integer profileStarted) {
        this.profileStarted = profileStarted;
    }

    public Integer getProfileCompleted() {
        return profileCompleted;
    }

    public void setProfileCompleted(Integer profileCompleted) {
        this.profileCompleted = profileCompleted;
    }

    public Integer getProfileCanceled() {
        return profileCanceled;
    }

    public void setProfileCanceled(Integer profileCanceled) {
        this.profileCanceled = profileCanceled;
    }

    public Integer getHearingTestStarted() {
        return hearingTestStarted;
    }

    public void setHearingTestStarted(Integer hearingTestStarted) {
        this.hearingTestStarted = hearingTestStarted;
    }

    public Integer getHearingTestCompleted() {
        return hearingTestCompleted;
    }

    public void setHearingTestCompleted(Integer hearingTestCompleted) {
        this.hearingTestCompleted = hearingTestCompleted;
    }

    public Integer getHearingTestCanceled() {
        return hearingTestCanceled;
    }

    public void setHearingTestCanceled(Integer hearingTestCanceled) {
        this.hearingTestCanceled = hearingTestCanceled;
    }

    /**
     * Returns whatever the last setter stored, with no check against toneSuccess or toneFail.
     */
    public Integer getToneTriggered() {
        return toneTriggered;
    }

    public void setToneTriggered(Integer toneTriggered) {
        this.toneTriggered = toneTriggered;
    }

    public Integer getToneSuccess() {
        return toneSuccess;
    }

    public void setToneSuccess(Integer toneSuccess) {
        this.toneSuccess = toneSuccess;
    }

    public Integer getToneSuccessSize() {
        return toneSuccessSize;
    }

    public void setToneSuccessSize(Integer toneSuccessSize) {
        this.toneSuccessSize = toneSuccessSize;
    }

    public Integer getToneSuccessDuration() {
        return toneSuccessDuration;
    }

    public void setToneSuccessDuration(Integer toneSuccessDuration) {
        this.toneSuccessDuration = toneSuccessDuration;
    }

    public Integer getToneFail() {
        return toneFail;
    }

    public void setToneFail(Integer toneFail) {
        this.toneFail = toneFail;
    }

    public Integer getOtaTriggered() {
        return otaTriggered;
    }

    public void setOtaTriggered(Integer otaTriggered) {
        this.otaTriggered = otaTriggered;
    }

    public Integer getOtaSuccess() {
        return otaSuccess;
    }

    public void setOtaSuccess(Integer otaSuccess) {
        this.otaSuccess = otaSuccess;
    }

    /**
     * The unit of this size is not set here; the getter returns the raw stored number or null.
     */
    public Integer getOtaSuccessSize() {
        return otaSuccessSize;
    }

    public void setOtaSuccessSize(Integer otaSuccessSize) {
        this.otaSuccessSize = otaSuccessSize;
    }

    public Integer getOtaSuccessDuration() {
        return otaSuccessDuration;
    }

    public void setOtaSuccessDuration(Integer otaSuccessDuration) {
        this.otaSuccessDuration = otaSuccessDuration;
    }

    public Integer getOtaFail() {
        return otaFail;
    }

    public void setOtaFail(Integer otaFail) {
        this.otaFail = otaFail;
    }

    public Integer getOtaSuccessful() {
        return otaSuccessful;
    }

    public void setOtaSuccessful(Integer otaSuccessful) {
        this.otaSuccessful = otaSuccessful;
    }

    public Integer getOtaUnsuccessful() {
        return otaUnsuccessful;
    }

    public void setOtaUnsuccessful(Integer otaUnsuccessful) {
        this.otaUnsuccessful = otaUnsuccessful;
    }

    /**
     * Separate from otaSuccessDuration; reading one never falls back to the other when it is null.
     */
    public Integer getOtaDuration() {
        return otaDuration;
    }

    public void setOtaDuration(Integer otaDuration) {
        this.otaDuration = otaDuration;
    }

    public Integer getAppToneToggle() {
        return appToneToggle;
    }

    public void setAppToneToggle(Integer appToneToggle) {
        this.appToneToggle = appToneToggle;
    }

    public Integer getAppMFBMode() {
        return appMFBMode;
    }

    public void setAppMFBMode(Integer appMFBMode) {
        this.appMFBMode = appMFBMode;
    }

    public Integer getAppHFPToggle() {
        return appHFPToggle;
    }

    public void setAppHFPToggle(Integer appHFPToggle) {
        this.appHFPToggle = appHFPToggle;
    }

    public Integer getAppVolume() {
        return appVolume;
    }

    public void setAppVolume(Integer appVolume) {
        this.appVolume = appVolume;
    }

    /**
     * A duration held as a whole Integer; the class does no unit conversion on read or write.
     */
    public Integer getAppDurationJBLConnect() {
        return appDurationJBLConnect;
    }

    public void setAppDurationJBLConnect(Integer appDurationJBLConnect) {
        this.appDurationJBLConnect = appDurationJBLConnect;
    }

    public Integer getCustomizeEQ() {
        return customizeEQ;
    }

    public void setCustomizeEQ(Integer customizeEQ) {
        this.customizeEQ = customizeEQ;
    }

    /**
     * Each numbered light getter returns only its own key's value; T1 and T10 are unrelated
     * fields.
     */
    public Integer getAppLightT1() {
        return appLightT1;
    }

    public void setAppLightT1(Integer appLightT1) {
        this.appLightT1 = appLightT1;
    }

    public Integer getAppLightT2() {
        return appLightT2;
    }

    public void setAppLightT2(Integer appLightT2) {
        this.appLightT2 = appLightT2;
    }

    public Integer getAppLightT3() {
        return appLightT3;
    }

    public void setAppLightT3(Integer appLightT3) {
        this.appLightT3 = appLightT3;
    }

    public Integer getAppLightT4() {
        return appLightT4;
    }

    public void setAppLightT4(Integer appLightT4) {
        this.appLightT4 = appLightT4;
    }

    public Integer getAppLightT5() {
        return appLightT5;
    }

    public void setAppLightT5(Integer appLightT5) {
        this.appLightT5 = appLightT5;
    }

    public Integer getAppLightT6() {
        return appLightT6;
    }

    public void setAppLightT6(Integer appLightT6) {
        this.appLightT6 = appLightT6;
    }

    public Integer getAppLightT7() {
        return appLightT7;
    }

    public void setAppLightT7(Integer appLightT7) {
        this.appLightT7 = appLightT7;
    }

    public Integer getAppLightT8() {
        return appLightT8;
    }

    public void setAppLightT8(Integer appLightT8) {
        this.appLightT8 = appLightT8;
    }

    public Integer getAppLightT9() {
        return appLightT9;
    }

    public void setAppLightT9(Integer appLightT9) {
        this.appLightT9 = appLightT9;
    }

    public Integer getAppLightT10() {
        return appLightT10;
    }

    public void setAppLightT10(Integer appLightT10) {
        this.appLightT10 = appLightT10;
    }

    /**
     * Returns the nested object itself, so setting a count on it changes this block without
     * calling setSpeakerMode again; returns null when never set.
     */
    public RequestPayloadDataAppAnalyticsSpeakerMode getSpeakerMode() {
        return speakerMode;
    }

    /**
     * Replacing the object discards the previous stereo, party and single counts held in this
     * block.
     */
    public void setSpeakerMode(RequestPayloadDataAppAnalyticsSpeakerMode speakerMode) {
        this.speakerMode = speakerMode;
    }

    /**
     * Null when unset; callers that need text must check before use, since the class supplies no
     * default.
     */
    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public String getAppPlatVer() {
        return appPlatVer;
    }

    public void setAppPlatVer(String appPlatVer) {
        this.appPlatVer = appPlatVer;
    }

    public String getMobDevBrand() {
        return mobDevBrand;
    }

    public void setMobDevBrand(String mobDevBrand) {
        this.mobDevBrand = mobDevBrand;
    }

    public String getMobModel() {
        return mobModel;
    }

    /**
     * Stores the string as given; no trimming or length limit is applied here, unlike
     * LibUtils.getFilterDeviceName.
     */
    public void setMobModel(String mobModel) {
        this.mobModel = mobModel;
    }
}
