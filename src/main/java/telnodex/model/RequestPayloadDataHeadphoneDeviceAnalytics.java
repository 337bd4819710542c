/*
 * Holds one flat set of headphone usage figures as 75 nullable Integer fields, each with a
 * JavaBean getter and setter pair, and maps them to and from JSON keys through Gson's
 * @SerializedName. Callers fill an instance with setters before it is serialized, or let Gson
 * populate it from a payload and read the values back through getters. No method here computes,
 * validates or links one field to another. The fields fall into counters whose keys end in
 * "Times", durations with TWS, SingleL, SingleR and Headband variants or with mode variants, and
 * numbered EQ slots. Every field starts as null, and null stays distinct from zero throughout.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The class implements Serializable without declaring serialVersionUID, so Java serialization
 * derives one from the class's shape. Adding, removing or retyping a field, or changing a
 * non-private method signature, changes that value, and bytes written by the earlier shape then
 * fail to read with InvalidClassException. Gson ignores Serializable and reads and writes the
 * fields directly by reflection, so the getters and setters play no part in the JSON mapping.
 */
public class RequestPayloadDataHeadphoneDeviceAnalytics implements Serializable {

    //Analytics related information
    @SerializedName("gATimes")
    private Integer gATimes;

    @SerializedName("aMATimes")
    private Integer aMATimes;

    /**
     * Fields are boxed Integer rather than int so that a key absent from incoming JSON stays null
     * instead of reading as 0. Under Gson's default settings a null field is also left out of the
     * JSON it writes, so a payload built with only playPauseTimes set carries just that one key. A
     * number outside the 32-bit int range, or one with a fractional part such as 2.5, makes Gson
     * fail with JsonSyntaxException rather than truncate.
     */
    @SerializedName("xiaoweiTimes")
    private Integer xiaoweiTimes;

    @SerializedName("nativeVATimes")
    private Integer nativeVATimes;

    @SerializedName("playPauseTimes")
    private Integer playPauseTimes;

    @SerializedName("volumeChangeByGestureTimes")
    private Integer volumeChangeByGestureTimes;

    @SerializedName("volumeChangeByAvrcpTimes")
    private Integer volumeChangeByAvrcpTimes;

    @SerializedName("prevNextTimes")
    private Integer prevNextTimes;

    @SerializedName("vAActivityTimes")
    private Integer vAActivityTimes;

    @SerializedName("manualPairingTimes")
    private Integer manualPairingTimes;

    /**
     * The power-on, playtime and voice-call durations each come in four independently stored
     * variants: TWS, SingleL, SingleR and Headband. Nothing here sums them or checks that only one
     * variant is set. A reader that wants a total adds the four itself and skips nulls, so TWS 120
     * with the other three null gives 120, not an exception.
     */
    @SerializedName("powerOnDurationTWS")
    private Integer powerOnDurationTWS;

    @SerializedName("powerOnDurationSingleL")
    private Integer powerOnDurationSingleL;

    @SerializedName("powerOnDurationSingleR")
    private Integer powerOnDurationSingleR;

    @SerializedName("powerOnDurationHeadband")
    private Integer powerOnDurationHeadband;

    @SerializedName("playtimeDurationTWS")
    private Integer playtimeDurationTWS;

    @SerializedName("playtimeDurationSingleL")
    private Integer playtimeDurationSingleL;

    @SerializedName("playtimeDurationSingleR")
    private Integer playtimeDurationSingleR;

    @SerializedName("playtimeDurationHeadband")
    private Integer playtimeDurationHeadband;

    @SerializedName("voicecallDurationTWS")
    private Integer voicecallDurationTWS;

    @SerializedName("voicecallDurationSingleL")
    private Integer voicecallDurationSingleL;

    @SerializedName("voicecallDurationSingleR")
    private Integer voicecallDurationSingleR;

    @SerializedName("voicecallDurationHeadband")
    private Integer voicecallDurationHeadband;

    /**
     * The low-battery warning counters have L, R and Headband variants but no TWS one. Code that
     * walks the duration groups above with a four-entry suffix list cannot reuse that list here.
     */
    @SerializedName("lowBattWarningTimesL")
    private Integer lowBattWarningTimesL;

    @SerializedName("lowBattWarningTimesR")
    private Integer lowBattWarningTimesR;

    @SerializedName("lowBattWarningTimesHeadband")
    private Integer lowBattWarningTimesHeadband;

    @SerializedName("ambientSoundControlOffDuration")
    private Integer ambientSoundControlOffDuration;

    @SerializedName("ancDuration")
    private Integer ancDuration;

    @SerializedName("aaDuration")
    private Integer aaDuration;

    @SerializedName("ttDuration")
    private Integer ttDuration;

    /**
     * No duration field in this class carries a unit, and the setters store whatever integer they
     * are given, negatives included. Any unit or range rule belongs to the code that produces or
     * consumes the values.
     */
    @SerializedName("durationAudioMode")
    private Integer durationAudioMode;

    @SerializedName("durationVideoMode")
    private Integer durationVideoMode;

    @SerializedName("durationGameMode")
    private Integer durationGameMode;

    @SerializedName("durationNormalMode")
    private Integer durationNormalMode;

    /**
     * The four voice-aware durations (Off, High, Mid, Low) are separate fields rather than one
     * value with a level. Any combination of them may be set at once, and all four may be null.
     */
    @SerializedName("durationVoiceAwareOff")
    private Integer durationVoiceAwareOff;

    @SerializedName("durationVoiceAwareHigh")
    private Integer durationVoiceAwareHigh;

    @SerializedName("durationVoiceAwareMid")
    private Integer durationVoiceAwareMid;

    @SerializedName("durationVoiceAwareLow")
    private Integer durationVoiceAwareLow;

    /**
     * The counters from silentNowTimes through autoStandbyTimes have no increment method. A caller
     * tallying events must get, add and set, treating null as the start of the count. For example,
     * a null getAutoOffTimes() followed by one event should be stored as 1.
     */
    @SerializedName("silentNowTimes")
    private Integer silentNowTimes;

    @SerializedName("autoOffTimes")
    private Integer autoOffTimes;

    @SerializedName("autoWakeupTimes")
    private Integer autoWakeupTimes;

    @SerializedName("autoPlayPauseTimes")
    private Integer autoPlayPauseTimes;

    @SerializedName("aioTATimes")
    private Integer aioTATimes;

    @SerializedName("speakToChatTimes")
    private Integer speakToChatTimes;

    @SerializedName("autoStandbyTimes")
    private Integer autoStandbyTimes;

    @SerializedName("durationSpatialSoundOff")
    private Integer durationSpatialSoundOff;

    @SerializedName("durationSpatialSoundMusic")
    private Integer durationSpatialSoundMusic;

    @SerializedName("durationSpatialSoundMovie")
    private Integer durationSpatialSoundMovie;

    @SerializedName("durationSpatialSoundGame")
    private Integer durationSpatialSoundGame;

    /**
     * The EQ keys run 0 through 15, then 101 through 108, then 201, 202 and 230, which is
     * twenty-seven fields in all. A loop that builds names as "headphoneEQ" + i for i from 0 to 30
     * would produce keys such as "headphoneEQ16" that match no field. Gson skips such unknown keys
     * silently when deserializing.
     */
    @SerializedName("headphoneEQ0")
    private Integer headphoneEQ0;

    @SerializedName("headphoneEQ1")
    private Integer headphoneEQ1;

    @SerializedName("headphoneEQ2")
    private Integer headphoneEQ2;

    @SerializedName("headphoneEQ3")
    private Integer headphoneEQ3;

    @SerializedName("headphoneEQ4")
    private Integer headphoneEQ4;

    @SerializedName("headphoneEQ5")
    private Integer headphoneEQ5;

    @SerializedName("headphoneEQ6")
    private Integer headphoneEQ6;

    @SerializedName("headphoneEQ7")
    private Integer headphoneEQ7;

    @SerializedName("headphoneEQ8")
    private Integer headphoneEQ8;

    @SerializedName("headphoneEQ9")
    private Integer headphoneEQ9;

    @SerializedName("headphoneEQ10")
    private Integer headphoneEQ10;

    @SerializedName("headphoneEQ11")
    private Integer headphoneEQ11;

    @SerializedName("headphoneEQ12")
    private Integer headphoneEQ12;

    @SerializedName("headphoneEQ13")
    private Integer headphoneEQ13;

    @SerializedName("headphoneEQ14")
    private Integer headphoneEQ14;

    @SerializedName("headphoneEQ15")
    private Integer headphoneEQ15;

    /**
     * The numbering jumps from 15 straight to 101 here. Code that handles EQ slots by index needs
     * the explicit list of numbers used in this block.
     */
    @SerializedName("headphoneEQ101")
    private Integer headphoneEQ101;

    @SerializedName("headphoneEQ102")
    private Integer headphoneEQ102;

    @SerializedName("headphoneEQ103")
    private Integer headphoneEQ103;

    @SerializedName("headphoneEQ104")
    private Integer headphoneEQ104;

    @SerializedName("headphoneEQ105")
    private Integer headphoneEQ105;

    @SerializedName("headphoneEQ106")
    private Integer headphoneEQ106;

    @SerializedName("headphoneEQ107")
    private Integer headphoneEQ107;

    @SerializedName("headphoneEQ108")
    private Integer headphoneEQ108;

    @SerializedName("headphoneEQ201")
    private Integer headphoneEQ201;

    @SerializedName("headphoneEQ202")
    private Integer headphoneEQ202;

    @SerializedName("headphoneEQ230")
    private Integer headphoneEQ230;

    /**
     * The explicit no-argument constructor leaves all 75 fields null. Gson calls it to create
     * instances during deserialization, so any default assigned here would show up for every key
     * absent from the JSON. It also keeps the class constructible without arguments if another
     * constructor is added.
     */
    public RequestPayloadDataHeadphoneDeviceAnalytics() {}

    /**
     * Getters return the stored Integer unchanged, so a field that was never set or was absent
     * from the JSON comes back as null. Assigning it straight to an int, as in int n =
     * getGATimes(), throws NullPointerException on auto-unboxing, so check for null or substitute
     * a default first.
     */
    public Integer getGATimes() {
        return gATimes;
    }

    /**
     * Setters store the given reference without any check. Passing null returns the field to its
     * unreported state, and negative values are kept as they are. Calling a setter twice keeps
     * only the second value; nothing accumulates.
     */
    public void setGATimes(Integer gATimes) {
        this.gATimes = gATimes;
    }

    /**
     * JavaBeans introspection leaves a property name unchanged when its first two characters are
     * both uppercase. So getAMATimes and getGATimes expose bean properties named "AMATimes" and
     * "GATimes", not the field and JSON names "aMATimes" and "gATimes". A bean-based library or
     * expression language that addresses this class must use the capitalized forms, which Gson,
     * working on fields, never sees.
     */
    public Integer getAMATimes() {
        return aMATimes;
    }

    public void setAMATimes(Integer aMATimes) {
        this.aMATimes = aMATimes;
    }

    /**
     * Here the second character of "XiaoweiTimes" is lowercase, so introspection decapitalizes it
     * to "xiaoweiTimes" and the bean property, field and JSON key all agree.
     */
    public Integer getXiaoweiTimes() {
        return xiaoweiTimes;
    }

    public void setXiaoweiTimes(Integer xiaoweiTimes) {
        this.xiaoweiTimes = xiaoweiTimes;
    }

    public Integer getNativeVATimes() {
        return nativeVATimes;
    }

    public void setNativeVATimes(Integer nativeVATimes) {
        this.nativeVATimes = nativeVATimes;
    }

    public Integer getPlayPauseTimes() {
        return playPauseTimes;
    }

    public void setPlayPauseTimes(Integer playPauseTimes) {
        this.playPauseTimes = playPauseTimes;
    }

    public Integer getVolumeChangeByGestureTimes() {
        return volumeChangeByGestureTimes;
    }

    public void setVolumeChangeByGestureTimes(Integer volumeChangeByGestureTimes) {
        this.volumeChangeByGestureTimes = volumeChangeByGestureTimes;
    }

    public Integer getVolumeChangeByAvrcpTimes() {
        return volumeChangeByAvrcpTimes;
    }

    public void setVolumeChangeByAvrcpTimes(Integer volumeChangeByAvrcpTimes) {
        this.volumeChangeByAvrcpTimes = volumeChangeByAvrcpTimes;
    }

    public Integer getPrevNextTimes() {
        return prevNextTimes;
    }

    public void setPrevNextTimes(Integer prevNextTimes) {
        this.prevNextTimes = prevNextTimes;
    }

    /**
     * By the same rule getVAActivityTimes yields the bean property "VAActivityTimes", while the
     * field and JSON key stay "vAActivityTimes".
     */
    public Integer getVAActivityTimes() {
        return vAActivityTimes;
    }

    public void setVAActivityTimes(Integer vAActivityTimes) {
        this.vAActivityTimes = vAActivityTimes;
    }

    public Integer getManualPairingTimes() {
        return manualPairingTimes;
    }

    public void setManualPairingTimes(Integer manualPairingTimes) {
        this.manualPairingTimes = manualPairingTimes;
    }

    /**
     * The bean property from this getter is "powerOnDurationTWS", matching its key, because only
     * the leading characters decide decapitalization. The uppercase TWS suffix has no effect.
     */
    public Integer getPowerOnDurationTWS() {
        return powerOnDurationTWS;
    }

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

    public Integer getPowerOnDurationHeadband() {
        return powerOnDurationHeadband;
    }

    public void setPowerOnDurationHeadband(Integer powerOnDurationHeadband) {
        this.powerOnDurationHeadband = powerOnDurationHeadband;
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

    public Integer getPlaytimeDurationHeadband() {
        return playtimeDurationHeadband;
    }

    public void setPlaytimeDurationHeadband(Integer playtimeDurationHeadband) {
        this.playtimeDurationHeadband = playtimeDurationHeadband;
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

    public Integer getVoicecallDurationHeadband() {
        return voicecallDurationHeadband;
    }

    public void setVoicecallDurationHeadband(Integer voicecallDurationHeadband) {
        this.voicecallDurationHeadband = voicecallDurationHeadband;
    }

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

    public Integer getLowBattWarningTimesHeadband() {
        return lowBattWarningTimesHeadband;
    }

    public void setLowBattWarningTimesHeadband(Integer lowBattWarningTimesHeadband) {
        this.lowBattWarningTimesHeadband = lowBattWarningTimesHeadband;
    }

    public Integer getAmbientSoundControlOffDuration() {
        return ambientSoundControlOffDuration;
    }

    public void setAmbientSoundControlOffDuration(Integer ambientSoundControlOffDuration) {
        this.ambientSoundControlOffDuration = ambientSoundControlOffDuration;
    }

    public Integer getAncDuration() {
        return ancDuration;
    }

    public void setAncDuration(Integer ancDuration) {
        this.ancDuration = ancDuration;
    }

    public Integer getAaDuration() {
        return aaDuration;
    }

    public void setAaDuration(Integer aaDuration) {
        this.aaDuration = aaDuration;
    }

    public Integer getTtDuration() {
        return ttDuration;
    }

    public void setTtDuration(Integer ttDuration) {
        this.ttDuration = ttDuration;
    }

    public Integer getDurationAudioMode() {
        return durationAudioMode;
    }

    public void setDurationAudioMode(Integer durationAudioMode) {
        this.durationAudioMode = durationAudioMode;
    }

    public Integer getDurationVideoMode() {
        return durationVideoMode;
    }

    public void setDurationVideoMode(Integer durationVideoMode) {
        this.durationVideoMode = durationVideoMode;
    }

    public Integer getDurationGameMode() {
        return durationGameMode;
    }

    public void setDurationGameMode(Integer durationGameMode) {
        this.durationGameMode = durationGameMode;
    }

    public Integer getDurationNormalMode() {
        return durationNormalMode;
    }

    public void setDurationNormalMode(Integer durationNormalMode) {
        this.durationNormalMode = durationNormalMode;
    }

    public Integer getDurationVoiceAwareOff() {
        return durationVoiceAwareOff;
    }

    public void setDurationVoiceAwareOff(Integer durationVoiceAwareOff) {
        this.durationVoiceAwareOff = durationVoiceAwareOff;
    }

    public Integer getDurationVoiceAwareHigh() {
        return durationVoiceAwareHigh;
    }

    public void setDurationVoiceAwareHigh(Integer durationVoiceAwareHigh) {
        this.durationVoiceAwareHigh = durationVoiceAwareHigh;
    }

    public Integer getDurationVoiceAwareMid() {
        return durationVoiceAwareMid;
    }

    public void setDurationVoiceAwareMid(Integer durationVoiceAwareMid) {
        this.durationVoiceAwareMid = durationVoiceAwareMid;
    }

    public Integer getDurationVoiceAwareLow() {
        return durationVoiceAwareLow;
    }

    public void setDurationVoiceAwareLow(Integer durationVoiceAwareLow) {
        this.durationVoiceAwareLow = durationVoiceAwareLow;
    }

    public Integer getSilentNowTimes() {
        return silentNowTimes;
    }

    public void setSilentNowTimes(Integer silentNowTimes) {
        this.silentNowTimes = silentNowTimes;
    }

    public Integer getAutoOffTimes() {
        return autoOffTimes;
    }

    public void setAutoOffTimes(Integer autoOffTimes) {
        this.autoOffTimes = autoOffTimes;
    }

    public Integer getAutoWakeupTimes() {
        return autoWakeupTimes;
    }

    public void setAutoWakeupTimes(Integer autoWakeupTimes) {
        this.autoWakeupTimes = autoWakeupTimes;
    }

    public Integer getAutoPlayPauseTimes() {
        return autoPlayPauseTimes;
    }

    public void setAutoPlayPauseTimes(Integer autoPlayPauseTimes) {
        this.autoPlayPauseTimes = autoPlayPauseTimes;
    }

    /**
     * "AioTATimes" has a lowercase second letter, so its bean property decapitalizes to
     * "aioTATimes" and matches the JSON key, unlike the GA, AMA and VA accessors above.
     */
    public Integer getAioTATimes() {
        return aioTATimes;
    }

    public void setAioTATimes(Integer aioTATimes) {
        this.aioTATimes = aioTATimes;
    }

    public Integer getSpeakToChatTimes() {
        return speakToChatTimes;
    }

    public void setSpeakToChatTimes(Integer speakToChatTimes) {
        this.speakToChatTimes = speakToChatTimes;
    }

    public Integer getAutoStandbyTimes() {
        return autoStandbyTimes;
    }

    public void setAutoStandbyTimes(Integer autoStandbyTimes) {
        this.autoStandbyTimes = autoStandbyTimes;
    }

    public Integer getDurationSpatialSoundOff() {
        return durationSpatialSoundOff;
    }

    public void setDurationSpatialSoundOff(Integer durationSpatialSoundOff) {
        this.durationSpatialSoundOff = durationSpatialSoundOff;
    }

    public Integer getDurationSpatialSoundMusic() {
        return durationSpatialSoundMusic;
    }

    public void setDurationSpatialSoundMusic(Integer durationSpatialSoundMusic) {
        this.durationSpatialSoundMusic = durationSpatialSoundMusic;
    }

    public Integer getDurationSpatialSoundMovie() {
        return durationSpatialSoundMovie;
    }

    public void setDurationSpatialSoundMovie(Integer durationSpatialSoundMovie) {
        this.durationSpatialSoundMovie = durationSpatialSoundMovie;
    }

    public Integer getDurationSpatialSoundGame() {
        return durationSpatialSoundGame;
    }

    public void setDurationSpatialSoundGame(Integer durationSpatialSoundGame) {
        this.durationSpatialSoundGame = durationSpatialSoundGame;
    }

    /**
     * Each EQ slot has its own accessor pair rather than an indexed getter. Reading all
     * twenty-seven means naming every method, or reading fields reflectively with
     * getDeclaredField("headphoneEQ" + n), which works only for the numbers declared above.
     */
    public Integer getHeadphoneEQ0() {
        return headphoneEQ0;
    }

    public void setHeadphoneEQ0(Integer headphoneEQ0) {
        this.headphoneEQ0 = headphoneEQ0;
    }

    public Integer getHeadphoneEQ1() {
        return headphoneEQ1;
    }

    public void setHeadphoneEQ1(Integer headphoneEQ1) {
        this.headphoneEQ1 = headphoneEQ1;
    }

    public Integer getHeadphoneEQ2() {
        return headphoneEQ2;
    }

    public void setHeadphoneEQ2(Integer headphoneEQ2) {
        this.headphoneEQ2 = headphoneEQ2;
    }

    public Integer getHeadphoneEQ3() {
        return headphoneEQ3;
    }

    public void setHeadphoneEQ3(Integer headphoneEQ3) {
        this.headphoneEQ3 = headphoneEQ3;
    }

    public Integer getHeadphoneEQ4() {
        return headphoneEQ4;
    }

    public void setHeadphoneEQ4(Integer headphoneEQ4) {
        this.headphoneEQ4 = headphoneEQ4;
    }

    public Integer getHeadphoneEQ5() {
        return headphoneEQ5;
    }

    public void setHeadphoneEQ5(Integer headphoneEQ5) {
        this.headphoneEQ5 = headphoneEQ5;
    }

    public Integer getHeadphoneEQ6() {
        return headphoneEQ6;
    }

    public void setHeadphoneEQ6(Integer headphoneEQ6) {
        this.headphoneEQ6 = headphoneEQ6;
    }

    public Integer getHeadphoneEQ7() {
        return headphoneEQ7;
    }

    public void setHeadphoneEQ7(Integer headphoneEQ7) {
        this.headphoneEQ7 = headphoneEQ7;
    }

    public Integer getHeadphoneEQ8() {
        return headphoneEQ8;
    }

    public void setHeadphoneEQ8(Integer headphoneEQ8) {
        this.headphoneEQ8 = headphoneEQ8;
    }

    public Integer getHeadphoneEQ9() {
        return headphoneEQ9;
    }

    public void setHeadphoneEQ9(Integer headphoneEQ9) {
        this.headphoneEQ9 = headphoneEQ9;
    }

    public Integer getHeadphoneEQ10() {
        return headphoneEQ10;
    }

    public void setHeadphoneEQ10(Integer headphoneEQ10) {
        this.headphoneEQ10 = headphoneEQ10;
    }

    public Integer getHeadphoneEQ11() {
        return headphoneEQ11;
    }

    public void setHeadphoneEQ11(Integer headphoneEQ11) {
        this.headphoneEQ11 = headphoneEQ11;
    }

    public Integer getHeadphoneEQ12() {
        return headphoneEQ12;
    }

    public void setHeadphoneEQ12(Integer headphoneEQ12) {
        this.headphoneEQ12 = headphoneEQ12;
    }

    public Integer getHeadphoneEQ13() {
        return headphoneEQ13;
    }

    public void setHeadphoneEQ13(Integer headphoneEQ13) {
        this.headphoneEQ13 = headphoneEQ13;
    }

    public Integer getHeadphoneEQ14() {
        return headphoneEQ14;
    }

    public void setHeadphoneEQ14(Integer headphoneEQ14) {
        this.headphoneEQ14 = headphoneEQ14;
    }

    public Integer getHeadphoneEQ15() {
        return headphoneEQ15;
    }

    public void setHeadphoneEQ15(Integer headphoneEQ15) {
        this.headphoneEQ15 = headphoneEQ15;
    }

    /**
     * After headphoneEQ15 the accessors continue at 101, following the field numbering. There are
     * no methods for the numbers in between.
     */
    public Integer getHeadphoneEQ101() {
        return headphoneEQ101;
    }

    public void setHeadphoneEQ101(Integer headphoneEQ101) {
        this.headphoneEQ101 = headphoneEQ101;
    }

    public Integer getHeadphoneEQ102() {
        return headphoneEQ102;
    }

    public void setHeadphoneEQ102(Integer headphoneEQ102) {
        this.headphoneEQ102 = headphoneEQ102;
    }

    public Integer getHeadphoneEQ103() {
        return headphoneEQ103;
    }

    public void setHeadphoneEQ103(Integer headphoneEQ103) {
        this.headphoneEQ103 = headphoneEQ103;
    }

    public Integer getHeadphoneEQ104() {
        return headphoneEQ104;
    }

    public void setHeadphoneEQ104(Integer headphoneEQ104) {
        this.headphoneEQ104 = headphoneEQ104;
    }

    public Integer getHeadphoneEQ105() {
        return headphoneEQ105;
    }

    public void setHeadphoneEQ105(Integer headphoneEQ105) {
        this.headphoneEQ105 = headphoneEQ105;
    }

    public Integer getHeadphoneEQ106() {
        return headphoneEQ106;
    }

    public void setHeadphoneEQ106(Integer headphoneEQ106) {
        this.headphoneEQ106 = headphoneEQ106;
    }

    public Integer getHeadphoneEQ107() {
        return headphoneEQ107;
    }

    public void setHeadphoneEQ107(Integer headphoneEQ107) {
        this.headphoneEQ107 = headphoneEQ107;
    }

    public Integer getHeadphoneEQ108() {
        return headphoneEQ108;
    }

    public void setHeadphoneEQ108(Integer headphoneEQ108) {
        this.headphoneEQ108 = headphoneEQ108;
    }

    public Integer getHeadphoneEQ201() {
        return headphoneEQ201;
    }

    public void setHeadphoneEQ201(Integer headphoneEQ201) {
        this.headphoneEQ201 = headphoneEQ201;
    }

    public Integer getHeadphoneEQ202() {
        return headphoneEQ202;
    }

    public void setHeadphoneEQ202(Integer headphoneEQ202) {
        this.headphoneEQ202 = headphoneEQ202;
    }

    /**
     * Like the other getters, this one returns null until headphoneEQ230 is set or read from a
     * payload that contains the "headphoneEQ230" key.
     */
    public Integer getHeadphoneEQ230() {
        return headphoneEQ230;
    }

    /**
     * Every setter in the class returns void rather than this, so values are assigned one
     * statement at a time and cannot be chained.
     */
    public void setHeadphoneEQ230(Integer headphoneEQ230) {
        this.headphoneEQ230 = headphoneEQ230;
    }
}
