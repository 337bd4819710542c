/*
 * Holds one device's analytics readings as a flat set of nullable Integer counters and durations,
 * plus a list of custom string parameters. Each field is bound by a Gson @SerializedName
 * annotation to a fixed JSON key. Gson fills and reads the private fields directly by reflection,
 * so the getters and setters serve Java callers and play no part in the JSON mapping. Every field
 * starts as null, meaning no reading was supplied. The one derived value, playtimeInPower, is
 * filled by the no-argument setPlaytimeInPower, which must run after playtime and
 * playtimeInBattery are set.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * DeviceAnalytics
 */
public class RequestPayloadDataDeviceAnalytics implements Serializable {
    /**
     * Each key is the exact string in its annotation, capitals included, and Gson matches keys
     * case-sensitively. Editing an annotation changes the JSON this class reads and writes, while
     * renaming only the Java field leaves the wire format as it is.
     */
    @SerializedName("jblConnect")
    private Integer jblConnect = null;

    /**
     * Like every Integer field here, this holds -2147483648 to 2147483647. A JSON number outside
     * that range, or one with a fractional part such as 1.5, makes Gson reject the parse rather
     * than store a rounded value.
     */
    @SerializedName("durationJBLConnect")
    private Integer durationJBLConnect = null;

    /**
     * A JSON null and a missing key both leave this field null, so after parsing a caller cannot
     * tell which of the two the input had.
     */
    @SerializedName("criticalTemperature")
    private Integer criticalTemperature = null;

    /**
     * No field in this class is range-checked: Gson and the setters store any int, zero and
     * negatives included, so any validation belongs to the caller.
     */
    @SerializedName("powerBank")
    private Integer powerBank = null;

    /**
     * First input to setPlaytimeInPower, which subtracts playtimeInBattery from it; setting this
     * field does not by itself refresh the derived value.
     */
    @SerializedName("playtime")
    private Integer playtime = null;

    /**
     * Second input to setPlaytimeInPower; it is the amount taken away from playtime.
     */
    @SerializedName("playtimeInBattery")
    private Integer playtimeInBattery = null;

    /**
     * Derived field with no value-taking setter: apart from setPlaytimeInPower, only Gson can fill
     * it. A value arriving in JSON therefore stays until a later setPlaytimeInPower call with both
     * inputs present overwrites it.
     */
    @SerializedName("playtimeInPower")
    private Integer playtimeInPower = null;

    /**
     * Kept apart from pdChargingTime further down; neither field is computed from the other.
     */
    @SerializedName("chargingTime")
    private Integer chargingTime = null;

    /**
     * Counts and durations in this group are independent values; no method here keeps powerONCount
     * and durationPowerONOFF consistent with each other.
     */
    @SerializedName("powerONCount")
    private Integer powerONCount = null;

    @SerializedName("durationPowerONOFF")
    private Integer durationPowerONOFF = null;

    @SerializedName("speakerphone")
    private Integer speakerphone = null;

    /**
     * Stored as a bare number; the class holds no table of allowed codes, so any int passes
     * through unchanged in both directions.
     */
    @SerializedName("eqMode")
    private Integer eqMode = null;

    @SerializedName("playPause")
    private Integer playPause = null;

    @SerializedName("jblConnectMaster")
    private Integer jblConnectMaster = null;

    /**
     * lightT1 to lightT10 are ten separate keys rather than one array. Each has its own accessor
     * pair, so one more slot means a new field, annotation, getter and setter.
     */
    @SerializedName("lightT1")
    private Integer lightT1 = null;

    @SerializedName("lightT2")
    private Integer lightT2 = null;

    @SerializedName("lightT3")
    private Integer lightT3 = null;

    @SerializedName("lightT4")
    private Integer lightT4 = null;

    @SerializedName("lightT5")
    private Integer lightT5 = null;

    @SerializedName("lightT6")
    private Integer lightT6 = null;

    @SerializedName("lightT7")
    private Integer lightT7 = null;

    @SerializedName("lightT8")
    private Integer lightT8 = null;

    @SerializedName("lightT9")
    private Integer lightT9 = null;

    @SerializedName("lightT10")
    private Integer lightT10 = null;

    /**
     * Not used by setPlaytimeInPower, which looks only at playtime and playtimeInBattery.
     */
    @SerializedName("playtimeInAux")
    private Integer playtimeInAux = null;

    /**
     * Typed Integer, not Boolean, so the JSON must carry a number here; a JSON true or false
     * cannot be read into this field and fails the parse.
     */
    @SerializedName("isTWS")
    private Integer isTWS = null;

    @SerializedName("roleSwitchEnabled")
    private Integer roleSwitchEnabled = null;

    /**
     * Plain numeric code with no enum behind it in this class; the getter returns exactly what was
     * stored.
     */
    @SerializedName("state")
    private Integer state = null;

    @SerializedName("voiceAssistant")
    private Integer voiceAssistant = null;

    /**
     * In keys of this form a single lowercase letter precedes capitals, and the accessors
     * capitalize it (getGATimes for gATimes). The JSON key follows the annotation, not the
     * accessor name.
     */
    @SerializedName("gATimes")
    private Integer gATimes = null;

    @SerializedName("aMATimes")
    private Integer aMATimes = null;

    @SerializedName("xiaoweiTimes")
    private Integer xiaoweiTimes = null;

    @SerializedName("playPauseTimes")
    private Integer playPauseTimes = null;

    @SerializedName("prevNextTimes")
    private Integer prevNextTimes = null;

    @SerializedName("vAActivityTimes")
    private Integer vAActivityTimes = null;

    @SerializedName("manualPairingTimes")
    private Integer manualPairingTimes = null;

    @SerializedName("aAActiveTimes")
    private Integer aAActiveTimes = null;

    @SerializedName("tTActiveTimes")
    private Integer tTActiveTimes = null;

    @SerializedName("aNCTimes")
    private Integer aNCTimes = null;

    /**
     * From here measures come in triples ending TWS, SingleL and SingleR, each stored on its own;
     * nothing in the class sums or compares the three.
     */
    @SerializedName("powerOnDurationTWS")
    private Integer powerOnDurationTWS = null;

    @SerializedName("powerOnDurationSingleL")
    private Integer powerOnDurationSingleL = null;

    @SerializedName("powerOnDurationSingleR")
    private Integer powerOnDurationSingleR = null;

    @SerializedName("playtimeDurationTWS")
    private Integer playtimeDurationTWS = null;

    @SerializedName("playtimeDurationSingleL")
    private Integer playtimeDurationSingleL = null;

    @SerializedName("playtimeDurationSingleR")
    private Integer playtimeDurationSingleR = null;

    @SerializedName("bTConnectionDurationTWS")
    private Integer bTConnectionDurationTWS = null;

    @SerializedName("bTConnectionDurationSingleL")
    private Integer bTConnectionDurationSingleL = null;

    @SerializedName("bTConnectionDurationSingleR")
    private Integer bTConnectionDurationSingleR = null;

    @SerializedName("voicecallDurationTWS")
    private Integer voicecallDurationTWS = null;

    @SerializedName("voicecallDurationSingleL")
    private Integer voicecallDurationSingleL = null;

    @SerializedName("voicecallDurationSingleR")
    private Integer voicecallDurationSingleR = null;

    /**
     * Left and right warning counts are separate fields, and no combined count is derived from
     * them.
     */
    @SerializedName("lowBattWarningTimesL")
    private Integer lowBattWarningTimesL = null;

    @SerializedName("lowBattWarningTimesR")
    private Integer lowBattWarningTimesR = null;

    /**
     * Each of these three is set and read independently; none is derived from the counters earlier
     * in the class.
     */
    @SerializedName("ancOnTime")
    private Integer ancOnTime = null;

    @SerializedName("ttOnTime")
    private Integer ttOnTime = null;

    @SerializedName("btOnTime")
    private Integer btOnTime = null;

    @SerializedName("avgQEngineTime")
    private Integer avgQEngineTime = null;

    @SerializedName("qeForegroundTime")
    private Integer qeForegroundTime = null;

    /**
     * Key and field both spell TIme with a capital I. Because Gson matches the key exactly,
     * changing the spelling in the annotation would stop it from reading data sent under this key.
     */
    @SerializedName("qeBackgroundTIme")
    private Integer qeBackgroundTIme = null;

    @SerializedName("q300ConnectTime")
    private Integer q300ConnectTime = null;

    @SerializedName("q400ConnectTime")
    private Integer q400ConnectTime = null;

    @SerializedName("turnOnProjector")
    private Integer turnOnProjector = null;

    /**
     * These counters take whatever int the source sends; zero is a real reading and is distinct
     * from null, which means the key was absent.
     */
    @SerializedName("smartControlTriggered")
    private Integer smartControlTriggered = null;

    @SerializedName("usbWaterproofTriggered")
    private Integer usbWaterproofTriggered = null;

    /**
     * Two separate counters for two ways of changing volume. No total field exists, so a caller
     * wanting one must add them and handle either being null.
     */
    @SerializedName("adjustVolumeByButton")
    private Integer adjustVolumeByButton = null;

    @SerializedName("adjustVolumeByAVRCP")
    private Integer adjustVolumeByAVRCP = null;

    /**
     * Independent of popularVolumeLevel and popularVolumeUsage below; setting one leaves the
     * others unchanged.
     */
    @SerializedName("volumeLevel")
    private Integer volumeLevel = null;

    @SerializedName("pdChargingTime")
    private Integer pdChargingTime = null;

    @SerializedName("popularVolumeLevel")
    private Integer popularVolumeLevel = null;

    @SerializedName("popularVolumeUsage")
    private Integer popularVolumeUsage = null;

    /**
     * The only non-Integer field: Gson builds a list of strings from a JSON array, while a JSON
     * null or a missing key leaves the field null rather than an empty list. Java serialization of
     * this object works only if the stored list's own class is serializable.
     */
    @SerializedName("deviceAnalyticsCustomParams")
    private List<String> deviceAnalyticsCustomParams = null;

    /**
     * Fields from here on drop the "= null" initializer, which changes nothing, since an Integer
     * field starts as null either way.
     */
    @SerializedName("durationAllLightOn")
    private Integer durationAllLightOn;

    @SerializedName("durationAllLightOff")
    private Integer durationAllLightOff;

    @SerializedName("durationBodyLightOn")
    private Integer durationBodyLightOn;

    @SerializedName("durationProjectionLightOn")
    private Integer durationProjectionLightOn;

    /**
     * The key's spelling "Actived" is part of the wire format and is mirrored in the accessor
     * names.
     */
    @SerializedName("lightProtectionActivedSinceBootup")
    private Integer lightProtectionActivedSinceBootup;

    /**
     * From here each light effect has two keys, one ending PlayingWithMusic and one ending
     * Playing, held as separate fields; the class keeps no total across a pair.
     */
    @SerializedName("durationCampfirePlayingWithMusic")
    private Integer durationCampfirePlayingWithMusic;

    @SerializedName("durationCampfirePlaying")
    private Integer durationCampfirePlaying;

    @SerializedName("durationNorthNightPlayingWithMusic")
    private Integer durationNorthNightPlayingWithMusic;

    @SerializedName("durationNorthNightPlaying")
    private Integer durationNorthNightPlaying;

    @SerializedName("durationSeaWavePlayingWithMusic")
    private Integer durationSeaWavePlayingWithMusic;

    @SerializedName("durationSeaWavePlaying")
    private Integer durationSeaWavePlaying;

    @SerializedName("durationUniversePlayingWithMusic")
    private Integer durationUniversePlayingWithMusic;

    @SerializedName("durationUniversePlaying")
    private Integer durationUniversePlaying;

    @SerializedName("durationStrobePlayingWithMusic")
    private Integer durationStrobePlayingWithMusic;

    @SerializedName("durationStrobePlaying")
    private Integer durationStrobePlaying;

    @SerializedName("durationEqualizerPlayingWithMusic")
    private Integer durationEqualizerPlayingWithMusic;

    @SerializedName("durationEqualizerPlaying")
    private Integer durationEqualizerPlaying;

    @SerializedName("durationGeometryPlayingWithMusic")
    private Integer durationGeometryPlayingWithMusic;

    @SerializedName("durationGeometryPlaying")
    private Integer durationGeometryPlaying;

    @SerializedName("durationSpinPlayingWithMusic")
    private Integer durationSpinPlayingWithMusic;

    @SerializedName("durationSpinPlaying")
    private Integer durationSpinPlaying;

    @SerializedName("durationRainbowPlayingWithMusic")
    private Integer durationRainbowPlayingWithMusic;

    @SerializedName("durationRainbowPlaying")
    private Integer durationRainbowPlaying;

    @SerializedName("durationDynamicWavePlayingWithMusic")
    private Integer durationDynamicWavePlayingWithMusic;

    @SerializedName("durationDynamicWavePlaying")
    private Integer durationDynamicWavePlaying;

    @SerializedName("durationLavaPlayingWithMusic")
    private Integer durationLavaPlayingWithMusic;

    /**
     * This key reads Lave while its partner above reads Lava. The annotation string is what Gson
     * matches, so both must keep their spelling for the pair to keep mapping.
     */
    @SerializedName("durationLavePlaying")
    private Integer durationLavePlaying;

    @SerializedName("durationFocusPlayingWithMusic")
    private Integer durationFocusPlayingWithMusic;

    @SerializedName("durationFocusPlaying")
    private Integer durationFocusPlaying;

    @SerializedName("durationSkyPlayingWithMusic")
    private Integer durationSkyPlayingWithMusic;

    @SerializedName("durationSkyPlaying")
    private Integer durationSkyPlaying;

    @SerializedName("durationRainPlayingWithMusic")
    private Integer durationRainPlayingWithMusic;

    @SerializedName("durationRainPlaying")
    private Integer durationRainPlaying;

    @SerializedName("durationSnowPlayingWithMusic")
    private Integer durationSnowPlayingWithMusic;

    @SerializedName("durationSnowPlaying")
    private Integer durationSnowPlaying;

    @SerializedName("durationStormPlayingWithMusic")
    private Integer durationStormPlayingWithMusic;

    @SerializedName("durationStormPlaying")
    private Integer durationStormPlaying;

    @SerializedName("durationCloudPlayingWithMusic")
    private Integer durationCloudPlayingWithMusic;

    @SerializedName("durationCloudPlaying")
    private Integer durationCloudPlaying;

    @SerializedName("durationThunderPlayingWithMusic")
    private Integer durationThunderPlayingWithMusic;

    @SerializedName("durationThunderPlaying")
    private Integer durationThunderPlaying;

    @SerializedName("durationFruitGinPlayingWithMusic")
    private Integer durationFruitGinPlayingWithMusic;

    @SerializedName("durationFruitGinPlaying")
    private Integer durationFruitGinPlaying;

    @SerializedName("durationMojitoPlayingWithMusic")
    private Integer durationMojitoPlayingWithMusic;

    @SerializedName("durationMojitoPlaying")
    private Integer durationMojitoPlaying;

    /**
     * Effect names such as this one are used verbatim in keys and accessors, with no alias for
     * another form, so a caller must use the same spelling.
     */
    @SerializedName("durationTakilaSunrisePlayingWithMusic")
    private Integer durationTakilaSunrisePlayingWithMusic;

    @SerializedName("durationTakilaSunrisePlaying")
    private Integer durationTakilaSunrisePlaying;

    @SerializedName("durationCherryMargaritaPlayingWithMusic")
    private Integer durationCherryMargaritaPlayingWithMusic;

    @SerializedName("durationCherryMargaritaPlaying")
    private Integer durationCherryMargaritaPlaying;

    /**
     * The Canvas keys follow the same pair pattern as the effects above, one WithMusic field and
     * one plain field per name.
     */
    @SerializedName("durationCanvasPoetryPlayingWithMusic")
    private Integer durationCanvasPoetryPlayingWithMusic;

    @SerializedName("durationCanvasPoetryPlaying")
    private Integer durationCanvasPoetryPlaying;

    @SerializedName("durationCanvasNebulaPlayingWithMusic")
    private Integer durationCanvasNebulaPlayingWithMusic;

    @SerializedName("durationCanvasNebulaPlaying")
    private Integer durationCanvasNebulaPlaying;

    @SerializedName("durationCanvasLullabyPlayingWithMusic")
    private Integer durationCanvasLullabyPlayingWithMusic;

    @SerializedName("durationCanvasLullabyPlaying")
    private Integer durationCanvasLullabyPlaying;

    @SerializedName("durationCanvasMeadowPlayingWithMusic")
    private Integer durationCanvasMeadowPlayingWithMusic;

    @SerializedName("durationCanvasMeadowPlaying")
    private Integer durationCanvasMeadowPlaying;

    @SerializedName("durationCanvasMashmallowPlayingWithMusic")
    private Integer durationCanvasMashmallowPlayingWithMusic;

    @SerializedName("durationCanvasMashmallowPlaying")
    private Integer durationCanvasMashmallowPlaying;

    /**
     * The lowercase "of" in this key and the next is part of the JSON name, and the accessors keep
     * it (getDurationofStereoON).
     */
    @SerializedName("durationofAuracastPartyON")
    private Integer durationofAuracastPartyON;

    @SerializedName("durationofStereoON")
    private Integer durationofStereoON;

    /**
     * Returns the boxed field as stored, which is null when nothing was set or parsed. Assigning
     * the result to an int unboxes it and throws NullPointerException in that case.
     */
    public Integer getJblConnect() {
        return jblConnect;
    }

    /**
     * Accepts null, which returns the reading to the unset state; a Gson instance built without
     * serializeNulls then leaves the key out of its output.
     */
    public void setJblConnect(Integer jblConnect) {
        this.jblConnect = jblConnect;
    }

    public Integer getDurationJBLConnect() {
        return durationJBLConnect;
    }

    public void setDurationJBLConnect(Integer durationJBLConnect) {
        this.durationJBLConnect = durationJBLConnect;
    }

    public Integer getCriticalTemperature() {
        return criticalTemperature;
    }

    public void setCriticalTemperature(Integer criticalTemperature) {
        this.criticalTemperature = criticalTemperature;
    }

    public Integer getPowerBank() {
        return powerBank;
    }

    public void setPowerBank(Integer powerBank) {
        this.powerBank = powerBank;
    }

    /**
     * Reading playtime says nothing about whether playtimeInPower is current; that field reflects
     * the inputs as they were at the last successful setPlaytimeInPower call.
     */
    public Integer getPlaytime() {
        return playtime;
    }

    /**
     * Changing playtime after the derivation leaves playtimeInPower stale. With 120 and 45 it
     * holds 75, and setting playtime to 150 keeps 75 until setPlaytimeInPower runs again and
     * stores 105.
     */
    public void setPlaytime(Integer playtime) {
        this.playtime = playtime;
    }

    /**
     * Derives the value as playtime minus playtimeInBattery, e.g. 120 and 45 give 75. If either
     * input is null it returns without writing, so any earlier value survives. No bounds are
     * applied: 30 and 50 give -20, and int subtraction wraps around on overflow rather than
     * throwing.
     */
    public void setPlaytimeInPower() {
        // Both checks are needed because the subtraction unboxes both Integers; a null input would
        // otherwise throw NullPointerException.
        if (playtime != null && playtimeInBattery != null) {
            // Equal inputs, such as 200 and 200, store 0, which is a real value and differs from
            // the null left when an input is missing.
            playtimeInPower = playtime - playtimeInBattery;
        }
    }

    /**
     * Null until either JSON supplied the key or setPlaytimeInPower ran with both inputs present;
     * calling it before the derivation gives no computed value.
     */
    public Integer getPlaytimeInPower() {
        return playtimeInPower;
    }

    public Integer getPlaytimeInBattery() {
        return playtimeInBattery;
    }

    /**
     * Same staleness rule as setPlaytime: with playtime 120, moving this from 45 to 60 keeps
     * playtimeInPower at 75 until it is re-derived to 60.
     */
    public void setPlaytimeInBattery(Integer playtimeInBattery) {
        this.playtimeInBattery = playtimeInBattery;
    }

    public Integer getChargingTime() {
        return chargingTime;
    }

    public void setChargingTime(Integer chargingTime) {
        this.chargingTime = chargingTime;
    }

    public Integer getPowerONCount() {
        return powerONCount;
    }

    public void setPowerONCount(Integer powerONCount) {
        this.powerONCount = powerONCount;
    }

    public Integer getDurationPowerONOFF() {
        return durationPowerONOFF;
    }

    public void setDurationPowerONOFF(Integer durationPowerONOFF) {
        this.durationPowerONOFF = durationPowerONOFF;
    }

    public Integer getSpeakerphone() {
        return speakerphone;
    }

    public void setSpeakerphone(Integer speakerphone) {
        this.speakerphone = speakerphone;
    }

    public Integer getEqMode() {
        return eqMode;
    }

    public void setEqMode(Integer eqMode) {
        this.eqMode = eqMode;
    }

    public Integer getPlayPause() {
        return playPause;
    }

    public void setPlayPause(Integer playPause) {
        this.playPause = playPause;
    }

    public Integer getJblConnectMaster() {
        return jblConnectMaster;
    }

    public void setJblConnectMaster(Integer jblConnectMaster) {
        this.jblConnectMaster = jblConnectMaster;
    }

    /**
     * Each light getter returns only its own slot. There is no indexed access, so code looping
     * over the ten slots must call each getter by name.
     */
    public Integer getLightT1() {
        return lightT1;
    }

    public void setLightT1(Integer lightT1) {
        this.lightT1 = lightT1;
    }

    public Integer getLightT2() {
        return lightT2;
    }

    public void setLightT2(Integer lightT2) {
        this.lightT2 = lightT2;
    }

    public Integer getLightT3() {
        return lightT3;
    }

    public void setLightT3(Integer lightT3) {
        this.lightT3 = lightT3;
    }

    public Integer getLightT4() {
        return lightT4;
    }

    public void setLightT4(Integer lightT4) {
        this.lightT4 = lightT4;
    }

    public Integer getLightT5() {
        return lightT5;
    }

    public void setLightT5(Integer lightT5) {
        this.lightT5 = lightT5;
    }

    public Integer getLightT6() {
        return lightT6;
    }

    public void setLightT6(Integer lightT6) {
        this.lightT6 = lightT6;
    }

    public Integer getLightT7() {
        return lightT7;
    }

    public void setLightT7(Integer lightT7) {
        this.lightT7 = lightT7;
    }

    public Integer getLightT8() {
        return lightT8;
    }

    public void setLightT8(Integer lightT8) {
        this.lightT8 = lightT8;
    }

    public Integer getLightT9() {
        return lightT9;
    }

    public void setLightT9(Integer lightT9) {
        this.lightT9 = lightT9;
    }

    public Integer getLightT10() {
        return lightT10;
    }

    public void setLightT10(Integer lightT10) {
        this.lightT10 = lightT10;
    }

    public Integer getPlaytimeInAux() {
        return playtimeInAux;
    }

    public void setPlaytimeInAux(Integer playtimeInAux) {
        this.playtimeInAux = playtimeInAux;
    }

    /**
     * Bean-style tools read this as a property named isTWS of type Integer, not as a boolean "is"
     * getter.
     */
    public Integer getIsTWS() {
        return isTWS;
    }

    /**
     * The parameter is named TWS, so the assignment needs no "this.". Renaming the parameter to
     * isTWS would make the bare assignment copy the parameter onto itself and leave the field
     * unchanged.
     */
    public void setIsTWS(Integer TWS) {
        isTWS = TWS;
    }

    public Integer getRoleSwitchEnabled() {
        return roleSwitchEnabled;
    }

    public void setRoleSwitchEnabled(Integer roleSwitchEnabled) {
        this.roleSwitchEnabled = roleSwitchEnabled;
    }

    /**
     * Returns the stored code unchanged; the class assigns no meaning to particular numbers.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getVoiceAssistant() {
        return voiceAssistant;
    }

    public void setVoiceAssistant(Integer voiceAssistant) {
        this.voiceAssistant = voiceAssistant;
    }

    public Integer getGATimes() {
        return gATimes;
    }

    public void setGATimes(Integer gATimes) {
        this.gATimes = gATimes;
    }

    public Integer getAMATimes() {
        return aMATimes;
    }

    public void setAMATimes(Integer aMATimes) {
        this.aMATimes = aMATimes;
    }

    public Integer getXiaoweiTimes() {
        return xiaoweiTimes;
    }

    public void setXiaoweiTimes(Integer xiaoweiTimes) {
        this.xiaoweiTimes = xiaoweiTimes;
    }

    public Integer getPlayPauseTimes() {
        return playPauseTimes;
    }

    public void setPlayPauseTimes(Integer playPauseTimes) {
        this.playPauseTimes = playPauseTimes;
    }

    public Integer getPrevNextTimes() {
        return prevNextTimes;
    }

    public void setPrevNextTimes(Integer prevNextTimes) {
        this.prevNextTimes = prevNextTimes;
    }

    public Integer getVAActivityTimes() {
        return vAActivityTimes;
    }

    /**
     * Parameter VAActivityTimes differs from field vAActivityTimes only in the case of its first
     * letter. Java names are case-sensitive, so the field is not shadowed and the bare assignment
     * reaches it.
     */
    public void setVAActivityTimes(Integer VAActivityTimes) {
        vAActivityTimes = VAActivityTimes;
    }

    public Integer getManualPairingTimes() {
        return manualPairingTimes;
    }

    public void setManualPairingTimes(Integer manualPairingTimes) {
        this.manualPairingTimes = manualPairingTimes;
    }

    public Integer getAAActiveTimes() {
        return aAActiveTimes;
    }

    public void setAAActiveTimes(Integer aAActiveTimes) {
        this.aAActiveTimes = aAActiveTimes;
    }

    public Integer getTTActiveTimes() {
        return tTActiveTimes;
    }

    public void setTTActiveTimes(Integer tTActiveTimes) {
        this.tTActiveTimes = tTActiveTimes;
    }

    public Integer getANCTimes() {
        return aNCTimes;
    }

    public void setANCTimes(Integer aNCTimes) {
        this.aNCTimes = aNCTimes;
    }

    public Integer getPowerOnDurationTWS() {
        return powerOnDurationTWS;
    }

    /**
     * Sets only the TWS member of its triple; the SingleL and SingleR fields stay as they were and
     * may remain null while this one holds a value.
     */
    public void setPowerOnDurationTWS(Integer powerOnDurationTWS) {
        this.powerOnDurationTWS = powerOnDurationTWS;
    }

    public Integer getPowerOnDurationSingleL() {
        return powerOnDurationSingleL;
    }

    public void setPowerOnDurationSingleL(Integer powerOnDurationSingleL) {
        this.powerOnDurationSingleL = powerOnDurationSingleL;
    }

    public Integer getPowerOnDurationSingleR() {
        return powerOnDurationSingleR;
    }

    public void setPowerOnDurationSingleR(Integer powerOnDurationSingleR) {
        this.powerOnDurationSingleR = powerOnDurationSingleR;
    }

    public Integer getPlaytimeDurationTWS() {
        return playtimeDurationTWS;
    }

    public void setPlaytimeDurationTWS(Integer playtimeDurationTWS) {
        this.playtimeDurationTWS = playtimeDurationTWS;
    }

    public Integer getPlaytimeDurationSingleL() {
        return playtimeDurationSingleL;
    }

    public void setPlaytimeDurationSingleL(Integer playtimeDurationSingleL) {
        this.playtimeDurationSingleL = playtimeDurationSingleL;
    }

    public Integer getPlaytimeDurationSingleR() {
        return playtimeDurationSingleR;
    }

    public void setPlaytimeDurationSingleR(Integer playtimeDurationSingleR) {
        this.playtimeDurationSingleR = playtimeDurationSingleR;
    }

    public Integer getBTConnectionDurationTWS() {
        return bTConnectionDurationTWS;
    }

    public void setBTConnectionDurationTWS(Integer bTConnectionDurationTWS) {
        this.bTConnectionDurationTWS = bTConnectionDurationTWS;
    }

    public Integer getBTConnectionDurationSingleL() {
        return bTConnectionDurationSingleL;
    }

    public void setBTConnectionDurationSingleL(Integer bTConnectionDurationSingleL) {
        this.bTConnectionDurationSingleL = bTConnectionDurationSingleL;
    }

    public Integer getBTConnectionDurationSingleR() {
        return bTConnectionDurationSingleR;
    }

    public void setBTConnectionDurationSingleR(Integer bTConnectionDurationSingleR) {
        this.bTConnectionDurationSingleR = bTConnectionDurationSingleR;
    }

    public Integer getVoicecallDurationTWS() {
        return voicecallDurationTWS;
    }

    public void setVoicecallDurationTWS(Integer voicecallDurationTWS) {
        this.voicecallDurationTWS = voicecallDurationTWS;
    }

    public Integer getVoicecallDurationSingleL() {
        return voicecallDurationSingleL;
    }

    public void setVoicecallDurationSingleL(Integer voicecallDurationSingleL) {
        this.voicecallDurationSingleL = voicecallDurationSingleL;
    }

    public Integer getVoicecallDurationSingleR() {
        return voicecallDurationSingleR;
    }

    public void setVoicecallDurationSingleR(Integer voicecallDurationSingleR) {
        this.voicecallDurationSingleR = voicecallDurationSingleR;
    }

    /**
     * Returns only the left count; a caller wanting both sides reads the R getter too and must
     * handle either being null.
     */
    public Integer getLowBattWarningTimesL() {
        return lowBattWarningTimesL;
    }

    public void setLowBattWarningTimesL(Integer lowBattWarningTimesL) {
        this.lowBattWarningTimesL = lowBattWarningTimesL;
    }

    public Integer getLowBattWarningTimesR() {
        return lowBattWarningTimesR;
    }

    public void setLowBattWarningTimesR(Integer lowBattWarningTimesR) {
        this.lowBattWarningTimesR = lowBattWarningTimesR;
    }

    public Integer getAncOnTime() {
        return ancOnTime;
    }

    public void setAncOnTime(Integer ancOnTime) {
        this.ancOnTime = ancOnTime;
    }

    public Integer getTtOnTime() {
        return ttOnTime;
    }

    public void setTtOnTime(Integer ttOnTime) {
        this.ttOnTime = ttOnTime;
    }

    public Integer getBtOnTime() {
        return btOnTime;
    }

    public void setBtOnTime(Integer btOnTime) {
        this.btOnTime = btOnTime;
    }

    public Integer getAvgQEngineTime() {
        return avgQEngineTime;
    }

    public void setAvgQEngineTime(Integer avgQEngineTime) {
        this.avgQEngineTime = avgQEngineTime;
    }

    public Integer getQeForegroundTime() {
        return qeForegroundTime;
    }

    public void setQeForegroundTime(Integer qeForegroundTime) {
        this.qeForegroundTime = qeForegroundTime;
    }

    /**
     * Accessor names keep the field's TIme spelling, so callers must write them that way.
     */
    public Integer getQeBackgroundTIme() {
        return qeBackgroundTIme;
    }

    public void setQeBackgroundTIme(Integer qeBackgroundTIme) {
        this.qeBackgroundTIme = qeBackgroundTIme;
    }

    public Integer getQ300ConnectTime() {
        return q300ConnectTime;
    }

    public void setQ300ConnectTime(Integer q300ConnectTime) {
        this.q300ConnectTime = q300ConnectTime;
    }

    public Integer getQ400ConnectTime() {
        return q400ConnectTime;
    }

    public void setQ400ConnectTime(Integer q400ConnectTime) {
        this.q400ConnectTime = q400ConnectTime;
    }

    public Integer getTurnOnProjector() {
        return turnOnProjector;
    }

    public void setTurnOnProjector(Integer turnOnProjector) {
        this.turnOnProjector = turnOnProjector;
    }

    /**
     * Instances have no synchronization, so a thread reading counters while another thread calls
     * setters may see some fields old and some new.
     */
    public Integer getSmartControlTriggered() {
        return smartControlTriggered;
    }

    public void setSmartControlTriggered(Integer smartControlTriggered) {
        this.smartControlTriggered = smartControlTriggered;
    }

    public Integer getUsbWaterproofTriggered() {
        return usbWaterproofTriggered;
    }

    public void setUsbWaterproofTriggered(Integer usbWaterproofTriggered) {
        this.usbWaterproofTriggered = usbWaterproofTriggered;
    }

    public Integer getAdjustVolumeByButton() {
        return adjustVolumeByButton;
    }

    public void setAdjustVolumeByButton(Integer adjustVolumeByButton) {
        this.adjustVolumeByButton = adjustVolumeByButton;
    }

    public Integer getAdjustVolumeByAVRCP() {
        return adjustVolumeByAVRCP;
    }

    public void setAdjustVolumeByAVRCP(Integer adjustVolumeByAVRCP) {
        this.adjustVolumeByAVRCP = adjustVolumeByAVRCP;
    }

    /**
     * Returns the stored level only; it does not fall back to popularVolumeLevel when null.
     */
    public Integer getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(Integer volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public Integer getPdChargingTime() {
        return pdChargingTime;
    }

    public void setPdChargingTime(Integer pdChargingTime) {
        this.pdChargingTime = pdChargingTime;
    }

    public Integer getPopularVolumeLevel() {
        return popularVolumeLevel;
    }

    public void setPopularVolumeLevel(Integer popularVolumeLevel) {
        this.popularVolumeLevel = popularVolumeLevel;
    }

    public Integer getPopularVolumeUsage() {
        return popularVolumeUsage;
    }

    public void setPopularVolumeUsage(Integer popularVolumeUsage) {
        this.popularVolumeUsage = popularVolumeUsage;
    }

    /**
     * Get deviceAnalyticsCustomParams
     *
     * @return deviceAnalyticsCustomParams
     **/
    public List<String> getDeviceAnalyticsCustomParams() {
        // Hands out the stored list itself, so a caller adding to or removing from it changes this
        // object and any JSON written afterward.
        return deviceAnalyticsCustomParams;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show through here; null is stored as given.
     */
    public void setDeviceAnalyticsCustomParams(List<String> deviceAnalyticsCustomParams) {
        this.deviceAnalyticsCustomParams = deviceAnalyticsCustomParams;
    }

    /**
     * Like the other light getters, returns null rather than 0 when no duration was reported; a
     * caller summing durations must substitute a default first.
     */
    public Integer getDurationAllLightOn() {
        return durationAllLightOn;
    }

    public void setDurationAllLightOn(Integer durationAllLightOn) {
        this.durationAllLightOn = durationAllLightOn;
    }

    public Integer getDurationAllLightOff() {
        return durationAllLightOff;
    }

    public void setDurationAllLightOff(Integer durationAllLightOff) {
        this.durationAllLightOff = durationAllLightOff;
    }

    public Integer getDurationBodyLightOn() {
        return durationBodyLightOn;
    }

    public void setDurationBodyLightOn(Integer durationBodyLightOn) {
        this.durationBodyLightOn = durationBodyLightOn;
    }

    public Integer getDurationProjectionLightOn() {
        return durationProjectionLightOn;
    }

    public void setDurationProjectionLightOn(Integer durationProjectionLightOn) {
        this.durationProjectionLightOn = durationProjectionLightOn;
    }

    public Integer getLightProtectionActivedSinceBootup() {
        return lightProtectionActivedSinceBootup;
    }

    public void setLightProtectionActivedSinceBootup(Integer lightProtectionActivedSinceBootup) {
        this.lightProtectionActivedSinceBootup = lightProtectionActivedSinceBootup;
    }

    /**
     * Returns only the WithMusic figure; a combined time for the effect needs the matching Playing
     * getter added in, with each side checked for null.
     */
    public Integer getDurationCampfirePlayingWithMusic() {
        return durationCampfirePlayingWithMusic;
    }

    public void setDurationCampfirePlayingWithMusic(Integer durationCampfirePlayingWithMusic) {
        this.durationCampfirePlayingWithMusic = durationCampfirePlayingWithMusic;
    }

    public Integer getDurationCampfirePlaying() {
        return durationCampfirePlaying;
    }

    /**
     * Sets only the plain Playing field; its WithMusic partner keeps its value.
     */
    public void setDurationCampfirePlaying(Integer durationCampfirePlaying) {
        this.durationCampfirePlaying = durationCampfirePlaying;
    }

    public Integer getDurationNorthNightPlayingWithMusic() {
        return durationNorthNightPlayingWithMusic;
    }

    public void setDurationNorthNightPlayingWithMusic(Integer durationNorthNightPlayingWithMusic) {
        this.durationNorthNightPlayingWithMusic = durationNorthNightPlayingWithMusic;
    }

    public Integer getDurationNorthNightPlaying() {
        return durationNorthNightPlaying;
    }

    public void setDurationNorthNightPlaying(Integer durationNorthNightPlaying) {
        this.durationNorthNightPlaying = durationNorthNightPlaying;
    }

    public Integer getDurationSeaWavePlayingWithMusic() {
        return durationSeaWavePlayingWithMusic;
    }

    public void setDurationSeaWavePlayingWithMusic(Integer durationSeaWavePlayingWithMusic) {
        this.durationSeaWavePlayingWithMusic = durationSeaWavePlayingWithMusic;
    }

    public Integer getDurationSeaWavePlaying() {
        return durationSeaWavePlaying;
    }

    public void setDurationSeaWavePlaying(Integer durationSeaWavePlaying) {
        this.durationSeaWavePlaying = durationSeaWavePlaying;
    }

    public Integer getDurationUniversePlayingWithMusic() {
        return durationUniversePlayingWithMusic;
    }

    public void setDurationUniversePlayingWithMusic(Integer durationUniversePlayingWithMusic) {
        this.durationUniversePlayingWithMusic = durationUniversePlayingWithMusic;
    }

    public Integer getDurationUniversePlaying() {
        return durationUniversePlaying;
    }

    public void setDurationUniversePlaying(Integer durationUniversePlaying) {
        this.durationUniversePlaying = durationUniversePlaying;
    }

    public Integer getDurationStrobePlayingWithMusic() {
        return durationStrobePlayingWithMusic;
    }

    public void setDurationStrobePlayingWithMusic(Integer durationStrobePlayingWithMusic) {
        this.durationStrobePlayingWithMusic = durationStrobePlayingWithMusic;
    }

    public Integer getDurationStrobePlaying() {
        return durationStrobePlaying;
    }

    public void setDurationStrobePlaying(Integer durationStrobePlaying) {
        this.durationStrobePlaying = durationStrobePlaying;
    }

    public Integer getDurationEqualizerPlayingWithMusic() {
        return durationEqualizerPlayingWithMusic;
    }

    public void setDurationEqualizerPlayingWithMusic(Integer durationEqualizerPlayingWithMusic) {
        this.durationEqualizerPlayingWithMusic = durationEqualizerPlayingWithMusic;
    }

    public Integer getDurationEqualizerPlaying() {
        return durationEqualizerPlaying;
    }

    public void setDurationEqualizerPlaying(Integer durationEqualizerPlaying) {
        this.durationEqualizerPlaying = durationEqualizerPlaying;
    }

    public Integer getDurationGeometryPlayingWithMusic() {
        return durationGeometryPlayingWithMusic;
    }

    public void setDurationGeometryPlayingWithMusic(Integer durationGeometryPlayingWithMusic) {
        this.durationGeometryPlayingWithMusic = durationGeometryPlayingWithMusic;
    }

    public Integer getDurationGeometryPlaying() {
        return durationGeometryPlaying;
    }

    public void setDurationGeometryPlaying(Integer durationGeometryPlaying) {
        this.durationGeometryPlaying = durationGeometryPlaying;
    }

    public Integer getDurationSpinPlayingWithMusic() {
        return durationSpinPlayingWithMusic;
    }

    public void setDurationSpinPlayingWithMusic(Integer durationSpinPlayingWithMusic) {
        this.durationSpinPlayingWithMusic = durationSpinPlayingWithMusic;
    }

    public Integer getDurationSpinPlaying() {
        return durationSpinPlaying;
    }

    public void setDurationSpinPlaying(Integer durationSpinPlaying) {
        this.durationSpinPlaying = durationSpinPlaying;
    }

    public Integer getDurationRainbowPlayingWithMusic() {
        return durationRainbowPlayingWithMusic;
    }

    public void setDurationRainbowPlayingWithMusic(Integer durationRainbowPlayingWithMusic) {
        this.durationRainbowPlayingWithMusic = durationRainbowPlayingWithMusic;
    }

    public Integer getDurationRainbowPlaying() {
        return durationRainbowPlaying;
    }

    public void setDurationRainbowPlaying(Integer durationRainbowPlaying) {
        this.durationRainbowPlaying = durationRainbowPlaying;
    }

    public Integer getDurationDynamicWavePlayingWithMusic() {
        return durationDynamicWavePlayingWithMusic;
    }

    public void setDurationDynamicWavePlayingWithMusic(Integer durationDynamicWavePlayingWithMusic) {
        this.durationDynamicWavePlayingWithMusic = durationDynamicWavePlayingWithMusic;
    }

    public Integer getDurationDynamicWavePlaying() {
        return durationDynamicWavePlaying;
    }

    public void setDurationDynamicWavePlaying(Integer durationDynamicWavePlaying) {
        this.durationDynamicWavePlaying = durationDynamicWavePlaying;
    }

    public Integer getDurationLavaPlayingWithMusic() {
        return durationLavaPlayingWithMusic;
    }

    public void setDurationLavaPlayingWithMusic(Integer durationLavaPlayingWithMusic) {
        this.durationLavaPlayingWithMusic = durationLavaPlayingWithMusic;
    }

    /**
     * The accessor follows the field's Lave spelling, so no getDurationLavaPlaying method exists;
     * the Lava name belongs only to the WithMusic accessors.
     */
    public Integer getDurationLavePlaying() {
        return durationLavePlaying;
    }

    public void setDurationLavePlaying(Integer durationLavePlaying) {
        this.durationLavePlaying = durationLavePlaying;
    }

    public Integer getDurationFocusPlayingWithMusic() {
        return durationFocusPlayingWithMusic;
    }

    public void setDurationFocusPlayingWithMusic(Integer durationFocusPlayingWithMusic) {
        this.durationFocusPlayingWithMusic = durationFocusPlayingWithMusic;
    }

    public Integer getDurationFocusPlaying() {
        return durationFocusPlaying;
    }

    public void setDurationFocusPlaying(Integer durationFocusPlaying) {
        this.durationFocusPlaying = durationFocusPlaying;
    }

    public Integer getDurationSkyPlayingWithMusic() {
        return durationSkyPlayingWithMusic;
    }

    public void setDurationSkyPlayingWithMusic(Integer durationSkyPlayingWithMusic) {
        this.durationSkyPlayingWithMusic = durationSkyPlayingWithMusic;
    }

    public Integer getDurationSkyPlaying() {
        return durationSkyPlaying;
    }

    public void setDurationSkyPlaying(Integer durationSkyPlaying) {
        this.durationSkyPlaying = durationSkyPlaying;
    }

    public Integer getDurationRainPlayingWithMusic() {
        return durationRainPlayingWithMusic;
    }

    public void setDurationRainPlayingWithMusic(Integer durationRainPlayingWithMusic) {
        this.durationRainPlayingWithMusic = durationRainPlayingWithMusic;
    }

    public Integer getDurationRainPlaying() {
        return durationRainPlaying;
    }

    public void setDurationRainPlaying(Integer durationRainPlaying) {
        this.durationRainPlaying = durationRainPlaying;
    }

    public Integer getDurationSnowPlayingWithMusic() {
        return durationSnowPlayingWithMusic;
    }

    public void setDurationSnowPlayingWithMusic(Integer durationSnowPlayingWithMusic) {
        this.durationSnowPlayingWithMusic = durationSnowPlayingWithMusic;
    }

    public Integer getDurationSnowPlaying() {
        return durationSnowPlaying;
    }

    public void setDurationSnowPlaying(Integer durationSnowPlaying) {
        this.durationSnowPlaying = durationSnowPlaying;
    }

    public Integer getDurationStormPlayingWithMusic() {
        return durationStormPlayingWithMusic;
    }

    public void setDurationStormPlayingWithMusic(Integer durationStormPlayingWithMusic) {
        this.durationStormPlayingWithMusic = durationStormPlayingWithMusic;
    }

    public Integer getDurationStormPlaying() {
        return durationStormPlaying;
    }

    public void setDurationStormPlaying(Integer durationStormPlaying) {
        this.durationStormPlaying = durationStormPlaying;
    }

    public Integer getDurationCloudPlayingWithMusic() {
        return durationCloudPlayingWithMusic;
    }

    public void setDurationCloudPlayingWithMusic(Integer durationCloudPlayingWithMusic) {
        this.durationCloudPlayingWithMusic = durationCloudPlayingWithMusic;
    }

    public Integer getDurationCloudPlaying() {
        return durationCloudPlaying;
    }

    public void setDurationCloudPlaying(Integer durationCloudPlaying) {
        this.durationCloudPlaying = durationCloudPlaying;
    }

    public Integer getDurationThunderPlayingWithMusic() {
        return durationThunderPlayingWithMusic;
    }

    public void setDurationThunderPlayingWithMusic(Integer durationThunderPlayingWithMusic) {
        this.durationThunderPlayingWithMusic = durationThunderPlayingWithMusic;
    }

    public Integer getDurationThunderPlaying() {
        return durationThunderPlaying;
    }

    public void setDurationThunderPlaying(Integer durationThunderPlaying) {
        this.durationThunderPlaying = durationThunderPlaying;
    }

    public Integer getDurationFruitGinPlayingWithMusic() {
        return durationFruitGinPlayingWithMusic;
    }

    public void setDurationFruitGinPlayingWithMusic(Integer durationFruitGinPlayingWithMusic) {
        this.durationFruitGinPlayingWithMusic = durationFruitGinPlayingWithMusic;
    }

    public Integer getDurationFruitGinPlaying() {
        return durationFruitGinPlaying;
    }

    public void setDurationFruitGinPlaying(Integer durationFruitGinPlaying) {
        this.durationFruitGinPlaying = durationFruitGinPlaying;
    }

    public Integer getDurationMojitoPlayingWithMusic() {
        return durationMojitoPlayingWithMusic;
    }

    public void setDurationMojitoPlayingWithMusic(Integer durationMojitoPlayingWithMusic) {
        this.durationMojitoPlayingWithMusic = durationMojitoPlayingWithMusic;
    }

    public Integer getDurationMojitoPlaying() {
        return durationMojitoPlaying;
    }

    public void setDurationMojitoPlaying(Integer durationMojitoPlaying) {
        this.durationMojitoPlaying = durationMojitoPlaying;
    }

    public Integer getDurationTakilaSunrisePlayingWithMusic() {
        return durationTakilaSunrisePlayingWithMusic;
    }

    public void setDurationTakilaSunrisePlayingWithMusic(Integer durationTakilaSunrisePlayingWithMusic) {
        this.durationTakilaSunrisePlayingWithMusic = durationTakilaSunrisePlayingWithMusic;
    }

    /**
     * The Playing and WithMusic getters for one effect are independent reads; either may be null
     * while the other holds a value.
     */
    public Integer getDurationTakilaSunrisePlaying() {
        return durationTakilaSunrisePlaying;
    }

    public void setDurationTakilaSunrisePlaying(Integer durationTakilaSunrisePlaying) {
        this.durationTakilaSunrisePlaying = durationTakilaSunrisePlaying;
    }

    public Integer getDurationCherryMargaritaPlayingWithMusic() {
        return durationCherryMargaritaPlayingWithMusic;
    }

    public void setDurationCherryMargaritaPlayingWithMusic(Integer durationCherryMargaritaPlayingWithMusic) {
        this.durationCherryMargaritaPlayingWithMusic = durationCherryMargaritaPlayingWithMusic;
    }

    public Integer getDurationCherryMargaritaPlaying() {
        return durationCherryMargaritaPlaying;
    }

    public void setDurationCherryMargaritaPlaying(Integer durationCherryMargaritaPlaying) {
        this.durationCherryMargaritaPlaying = durationCherryMargaritaPlaying;
    }

    public Integer getDurationCanvasPoetryPlayingWithMusic() {
        return durationCanvasPoetryPlayingWithMusic;
    }

    public void setDurationCanvasPoetryPlayingWithMusic(Integer durationCanvasPoetryPlayingWithMusic) {
        this.durationCanvasPoetryPlayingWithMusic = durationCanvasPoetryPlayingWithMusic;
    }

    public Integer getDurationCanvasPoetryPlaying() {
        return durationCanvasPoetryPlaying;
    }

    public void setDurationCanvasPoetryPlaying(Integer durationCanvasPoetryPlaying) {
        this.durationCanvasPoetryPlaying = durationCanvasPoetryPlaying;
    }

    public Integer getDurationCanvasNebulaPlayingWithMusic() {
        return durationCanvasNebulaPlayingWithMusic;
    }

    public void setDurationCanvasNebulaPlayingWithMusic(Integer durationCanvasNebulaPlayingWithMusic) {
        this.durationCanvasNebulaPlayingWithMusic = durationCanvasNebulaPlayingWithMusic;
    }

    public Integer getDurationCanvasNebulaPlaying() {
        return durationCanvasNebulaPlaying;
    }

    public void setDurationCanvasNebulaPlaying(Integer durationCanvasNebulaPlaying) {
        this.durationCanvasNebulaPlaying = durationCanvasNebulaPlaying;
    }

    public Integer getDurationCanvasLullabyPlayingWithMusic() {
        return durationCanvasLullabyPlayingWithMusic;
    }

    public void setDurationCanvasLullabyPlayingWithMusic(Integer durationCanvasLullabyPlayingWithMusic) {
        this.durationCanvasLullabyPlayingWithMusic = durationCanvasLullabyPlayingWithMusic;
    }

    public Integer getDurationCanvasLullabyPlaying() {
        return durationCanvasLullabyPlaying;
    }

    public void setDurationCanvasLullabyPlaying(Integer durationCanvasLullabyPlaying) {
        this.durationCanvasLullabyPlaying = durationCanvasLullabyPlaying;
    }

    public Integer getDurationCanvasMeadowPlayingWithMusic() {
        return durationCanvasMeadowPlayingWithMusic;
    }

    public void setDurationCanvasMeadowPlayingWithMusic(Integer durationCanvasMeadowPlayingWithMusic) {
        this.durationCanvasMeadowPlayingWithMusic = durationCanvasMeadowPlayingWithMusic;
    }

    public Integer getDurationCanvasMeadowPlaying() {
        return durationCanvasMeadowPlaying;
    }

    public void setDurationCanvasMeadowPlaying(Integer durationCanvasMeadowPlaying) {
        this.durationCanvasMeadowPlaying = durationCanvasMeadowPlaying;
    }

    public Integer getDurationCanvasMashmallowPlayingWithMusic() {
        return durationCanvasMashmallowPlayingWithMusic;
    }

    public void setDurationCanvasMashmallowPlayingWithMusic(Integer durationCanvasMashmallowPlayingWithMusic) {
        this.durationCanvasMashmallowPlayingWithMusic = durationCanvasMashmallowPlayingWithMusic;
    }

    public Integer getDurationCanvasMashmallowPlaying() {
        return durationCanvasMashmallowPlaying;
    }

    public void setDurationCanvasMashmallowPlaying(Integer durationCanvasMashmallowPlaying) {
        this.durationCanvasMashmallowPlaying = durationCanvasMashmallowPlaying;
    }

    /**
     * Returns the stored value unchanged with no defaulting, which is null when the key was
     * absent.
     */
    public Integer getDurationofAuracastPartyON() {
        return durationofAuracastPartyON;
    }

    /**
     * Sets only this field; the value below is stored separately, and neither is cleared when the
     * other is set.
     */
    public void setDurationofAuracastPartyON(Integer durationofAuracastPartyON) {
        this.durationofAuracastPartyON = durationofAuracastPartyON;
    }

    public Integer getDurationofStereoON() {
        return durationofStereoON;
    }

    public void setDurationofStereoON(Integer durationofStereoON) {
        this.durationofStereoON = durationofStereoON;
    }
}
