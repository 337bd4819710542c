/*
 * Holds one speaker's addresses, identity, firmware and every status read from it, mostly as plain
 * fields whose setters store values unchecked. Commands write into it as replies arrive:
 * SetDeviceNameCommand sets the name once acked, and SetAdvancedEQCommand rebuilds
 * advancedEQSettings from advancedNewEQSettings. equals and hashCode rest on deviceMAC alone,
 * ignoring case, while hasSameAddressWith also accepts a matching BLE address. copyProperties and
 * copy move values by reflection over the declared fields, so a newly added field is carried along
 * without editing either method. extraInfo holds free-form keyed values and is the one field
 * copyProperties handles by hand.
 */
package com.quavorio.sdk.device;

import android.text.TextUtils;

import com.quavorio.sdk.message.AdvancedEQSettings;
import com.quavorio.sdk.message.AdvancedNewEQSettings;
import com.quavorio.sdk.message.BatteryInfo;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowNew;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.message.PresetStation;
import com.quavorio.sdk.message.RadioInfo;
import com.quavorio.sdk.message.SimpleEQSettings;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.AudioSource;
import com.quavorio.sdk.utils.AuraCastGroupInfo;
import com.quavorio.sdk.utils.AuraCastStatus;
import com.quavorio.sdk.utils.AuraCastSupportType;
import com.quavorio.sdk.utils.AuthenticationResult;
import com.quavorio.sdk.utils.BassBoostStatus;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.LLSSupportType;
import com.quavorio.sdk.utils.LLStereoConnectedType;
import com.quavorio.sdk.utils.LowEnergyMode;
import com.quavorio.sdk.utils.LowEnergyStatus;
import com.quavorio.sdk.utils.PartyConnectStatus;
import com.quavorio.sdk.utils.ScreenDisplay;
import com.quavorio.sdk.utils.SpotifyQuickAccessStatus;
import com.quavorio.sdk.utils.StereoPartnerStatus;
import com.quavorio.sdk.utils.StreamingStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A speaker found by the scan or the A2DP profile, and everything read from it since.
 */
public class HmDevice {
    /**
     * Identity and version strings are null until the scan or a reply sets them; nothing here
     * validates or normalises them, so case and format are whatever the setter received.
     */
    private String deviceName;
    private String devicePid;
    private String deviceMid;
    private String deviceVid;
    private String deviceMAC;
    private String bleAddress;
    /**
     * deviceMACFromDevice and secMacAddress are kept apart from deviceMAC: equals, hashCode,
     * hasSameAddressWith and getConnectAddress read only deviceMAC and bleAddress.
     */
    private String deviceMACFromDevice;
    private String secMacAddress;
    private String secDevMid;
    private String serialNumber;
    private String secSerialNumber;
    private String firmwareVer;
    private String secFwVersion;
    private String dabFirmwareVer;
    private String dfuVersion;
    /**
     * platform, playBackTime and powerOnTime start empty rather than null, so their getters return
     * a non-null string until a caller sets null.
     */
    private String platform = "";
    private String batteryStatus;
    private String crc;
    private String receivedContent;
    private String playBackTime = "";
    private String powerOnTime = "";
    /**
     * stereoGroupId, stereoGroup and groupIdExists are separate fields; nothing here keeps them in
     * step, so a group id can be set while stereoGroup is false.
     */
    private String stereoGroupId;
    /**
     * -1 until an index is assigned; SetDeviceNameCommand sends -1 as index 0.
     */
    private int deviceIndex = -1;
    private int mtu;
    private int bassVolume;
    private int brightness;
    private int standbyStatus;
    private int lightShowColorMode;
    private int lightTempoSpeed;
    private int lightBrightness;
    private int lightTemperature;
    private int volume;
    private int viewType;
    private long firstTouchTime;
    private long lastTouchTime;
    /** -1 until the speaker reports it (the dashboards read it, and hide its card, as unknown). */
    private byte mfbStatus = -1;
    private byte lightStatus;
    /**
     * eqMode, feedbackToneStatus and hfpStatus also start at -1, not the byte default 0, so a
     * status never reported can be told apart from a reported 0.
     */
    private byte eqMode = -1;
    private byte feedbackToneStatus = -1;
    private byte hfpStatus = -1;
    private byte sqStatus;
    private byte playtimeBoostStatus;
    private byte micConnectionStatus;
    /**
     * isLeAudioConnected reads this field, and only the value 1 counts as connected.
     */
    private byte leAudioStatus;
    /** -1 until the speaker reports them (the connecting page and dashboard ask for them then). */
    private byte projectStatus = -1;
    private byte lightSpeed = -1;
    private boolean connected;
    private boolean connecting;
    private boolean a2dpConnected;
    /**
     * authVerified and authenticationResult are set independently; neither is derived from the
     * other here.
     */
    private boolean authVerified;
    private boolean stereoGroup;
    private boolean castSelected;
    private boolean selected;
    private boolean bassBoostEnabled;
    private boolean bassBoostLightEnabled;
    private boolean airTouchStereoConnected;
    private boolean musicPlaying;
    private boolean lightBrightnessStatus;
    private boolean lightState;
    private boolean switchBLEToBrEdr;
    private boolean hasDisabledFeature;
    private boolean allowParty;
    private boolean connectable;
    private boolean linkableOnMobile;
    private boolean groupIdExists;
    /**
     * role, channel, audioSource, audioSourceFromDevInfo, preferredProtocol and
     * screenDisplayStatus start at named defaults, while the other enum-typed fields below stay
     * null until something sets them.
     */
    private DeviceRole role = DeviceRole.NORMAL;
    private AudioChannel channel = AudioChannel.NONE_CHANNEL;
    private AudioSource audioSource = AudioSource.UNKNOWN;
    /**
     * Kept apart from audioSource, and nothing here copies one into the other, so the two can
     * disagree. auraCastSupportFromDevInfo and auraCastSupportType are paired the same way.
     */
    private AudioSource audioSourceFromDevInfo = AudioSource.UNKNOWN;
    /**
     * With this default, getConnectAddress returns bleAddress whenever one is set.
     */
    private DeviceProtocol preferredProtocol = DeviceProtocol.PROTOCOL_BLE;
    private BassBoostStatus bassBoostStatus;
    private AuraCastStatus auraCastStatus;
    private AuraCastSupportType auraCastSupportType;
    private AuraCastSupportType auraCastSupportFromDevInfo;
    private LLSSupportType supportLLS;
    private LLStereoConnectedType llStereoGroupConnected;
    private PartyConnectStatus partyConnectMode;
    private LowEnergyMode lowEnergyMode;
    private LowEnergyStatus lowEnergyStatus;
    private SpotifyQuickAccessStatus spotifyQuickAccessStatus;
    private StreamingStatus streamingStatus;
    private StereoPartnerStatus stereoPartnerStatus;
    private AuthenticationResult authenticationResult;
    private ScreenDisplay screenDisplayStatus = ScreenDisplay.UNKNOWN;
    private BatteryInfo batteryInfo;
    private BatteryInfo secondaryBatteryInfo;
    private RemoteOTAConfig remoteOTAConfig;
    private RadioInfo radioInfo;
    /**
     * Starts with six slots; setPresetStationList replaces the list, after which the slot count is
     * whatever the caller passed.
     */
    private List<PresetStation> presetStationList = presetSlots();
    private RadioInfo.Station currentStation;
    private RadioInfo.Type currentRadioType;
    private LightShowSettings lightShowSettings;
    private LightShowPackage lightShowPackage;
    private LightPackageItem lightPackageItem;
    private LightShowNew lightShowId;
    /**
     * Insertion-ordered, so iterating it yields the light shows in the order they were put in.
     */
    private Map<LightShowNew, Boolean> lightShowShuffleData = new LinkedHashMap<>();
    private LinkedList<SimpleEQSettings> simpleEQSettings;
    /**
     * After an EQ status reply, SetAdvancedEQCommand reads the first element of this list and, on
     * products that are not 7-band, rebuilds advancedEQSettings from it.
     */
    private LinkedList<AdvancedNewEQSettings> advancedNewEQSettings;
    /**
     * SetAdvancedEQCommand writes this as a list of one element.
     */
    private List<AdvancedEQSettings> advancedEQSettings;
    private AuraCastGroupInfo stereoAuraCastGroupInfo;
    /**
     * Both arrays are null until set.
     */
    private byte[] vendorCodes;
    private byte[] disabledFeatures;

    /**
     * A ConcurrentHashMap, which throws on null keys and values; getExtraInfo and setExtraInfo
     * check both before touching it.
     */
    private final Map<String, Object> extraInfo = new ConcurrentHashMap<>();
    /** The last frame the device sent, as hex. */
    private String response;

    /** Six preset slots: the radio's preset indices 1..6 fill them in place. */
    private static List<PresetStation> presetSlots() {
        List<PresetStation> slots = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            slots.add(new PresetStation());
        }
        return slots;
    }

    /**
     * BLE and LE audio connect to the advertising address; GATT over BR/EDR and SPP to the classic
     * one. A device seen only through A2DP has just the classic address.
     */
    public String getConnectAddress() {
        // Example: bleAddress "B" with PROTOCOL_BLE returns "B". The same device with
        // PROTOCOL_SPP, or with bleAddress empty, returns deviceMAC, which may itself be null.
        if (TextUtils.isEmpty(bleAddress) || preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR
                || preferredProtocol == DeviceProtocol.PROTOCOL_SPP) {
            return deviceMAC;
        }
        return bleAddress;
    }

    /** The LE audio link is up, as the device's LE audio connection status (1) says. */
    public boolean isLeAudioConnected() {
        return leAudioStatus == 1;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Object getExtraInfo(String key) {
        // A null key returns null here instead of reaching the map, which would throw.
        return key == null ? null : extraInfo.get(key);
    }

    public void setExtraInfo(String key, Object info) {
        // Null keys are ignored, and a null value removes the key because the map cannot hold
        // null, so setExtraInfo(k, null) clears k.
        if (key == null) {
            return;
        }
        if (info == null) {
            extraInfo.remove(key);
        } else {
            extraInfo.put(key, info);
        }
    }

    public boolean hasSameAddressWith(HmDevice other) {
        // True when either the classic MACs or the BLE addresses match, ignoring case. For
        // example, "aa:bb" here and "AA:BB" on the other device match even if their BLE addresses
        // differ. A null other, or empty addresses on this side, never match.
        return other != null && (sameText(deviceMAC, other.deviceMAC) || sameText(bleAddress, other.bleAddress));
    }

    private static boolean sameText(String a, String b) {
        // An empty or null a never matches anything, not even another empty value; a null b makes
        // equalsIgnoreCase return false.
        return !TextUtils.isEmpty(a) && a.equalsIgnoreCase(b);
    }

    /** Takes over every property of the given device (the same speaker seen again). */
    public void copyProperties(HmDevice from) {
        // A null source leaves this device unchanged, and copying from itself is skipped.
        if (from == null || from == this) {
            return;
        }
        // getDeclaredFields lists only fields declared in HmDevice, in no guaranteed order, so a
        // field added to the class is copied without changes here. Values are assigned as they
        // are, so lists, maps and arrays end up shared with the source.
        for (Field field : HmDevice.class.getDeclaredFields()) {
            // extraInfo is final, and Field.set on a final field throws IllegalAccessException
            // when setAccessible was not called, so it is merged below instead.
            if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("extraInfo")) {
                continue;
            }
            try {
                // Works without setAccessible because the calling class is HmDevice itself, which
                // may reach its own private fields.
                field.set(this, field.get(from));
            } catch (IllegalAccessException e) {
                // An exception stops the loop part way, leaving this device with some fields from
                // the source and the rest its own.
                throw new IllegalStateException(e);
            }
        }
        // putAll merges rather than replaces: keys only this device had stay, and keys present in
        // both take the source's value.
        extraInfo.putAll(from.extraInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality rests on deviceMAC alone, ignoring case. Two devices with a null or empty MAC
        // are equal only when they are the same object, even if their BLE addresses match.
        return o instanceof HmDevice && sameText(deviceMAC, ((HmDevice) o).deviceMAC);
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps this in line with equals: "aa:bb" and "AA:BB" hash alike. A null MAC
        // hashes to 0.
        return deviceMAC == null ? 0 : deviceMAC.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        // Only name, pid, both addresses and the connected flag are printed, so devices with
        // different states can print the same line.
        return "HmDevice{name=" + deviceName + ", pid=" + devicePid + ", mac=" + deviceMAC + ", ble=" + bleAddress
                + ", connected=" + connected + "}";
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        // SetDeviceNameCommand calls this once the device acks a rename.
        this.deviceName = deviceName;
    }

    public String getDevicePid() {
        return devicePid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceMid() {
        return deviceMid;
    }

    public void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    public String getDeviceVid() {
        return deviceVid;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        // Changing the MAC changes equals and hashCode, so a device already held in a HashSet or
        // as a HashMap key is not found under its new hash afterwards.
        this.deviceMAC = deviceMAC;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public void setBleAddress(String bleAddress) {
        // Setting this to empty or null makes getConnectAddress fall back to deviceMAC whatever
        // the protocol.
        this.bleAddress = bleAddress;
    }

    public String getDeviceMACFromDevice() {
        return deviceMACFromDevice;
    }

    public void setDeviceMACFromDevice(String deviceMACFromDevice) {
        this.deviceMACFromDevice = deviceMACFromDevice;
    }

    public String getSecMacAddress() {
        return secMacAddress;
    }

    public void setSecMacAddress(String secMacAddress) {
        this.secMacAddress = secMacAddress;
    }

    public String getSecDevMid() {
        return secDevMid;
    }

    public void setSecDevMid(String secDevMid) {
        this.secDevMid = secDevMid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSecSerialNumber() {
        return secSerialNumber;
    }

    public void setSecSerialNumber(String secSerialNumber) {
        this.secSerialNumber = secSerialNumber;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getSecFwVersion() {
        return secFwVersion;
    }

    public void setSecFwVersion(String secFwVersion) {
        this.secFwVersion = secFwVersion;
    }

    public String getDabFirmwareVer() {
        return dabFirmwareVer;
    }

    public void setDabFirmwareVer(String dabFirmwareVer) {
        this.dabFirmwareVer = dabFirmwareVer;
    }

    public String getDfuVersion() {
        return dfuVersion;
    }

    public void setDfuVersion(String dfuVersion) {
        this.dfuVersion = dfuVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        // Passing null here ends the non-null value that the empty start value gives the getter.
        this.platform = platform;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getReceivedContent() {
        return receivedContent;
    }

    public void setReceivedContent(String receivedContent) {
        this.receivedContent = receivedContent;
    }

    public String getPlayBackTime() {
        return playBackTime;
    }

    public void setPlayBackTime(String playBackTime) {
        this.playBackTime = playBackTime;
    }

    public String getPowerOnTime() {
        return powerOnTime;
    }

    public void setPowerOnTime(String powerOnTime) {
        this.powerOnTime = powerOnTime;
    }

    public String getStereoGroupId() {
        return stereoGroupId;
    }

    public void setStereoGroupId(String stereoGroupId) {
        this.stereoGroupId = stereoGroupId;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        // Any int is stored, but SetDeviceNameCommand narrows it to one byte, so 256 goes out as 0
        // and 257 as 1.
        this.deviceIndex = deviceIndex;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public int getBassVolume() {
        return bassVolume;
    }

    public void setBassVolume(int bassVolume) {
        this.bassVolume = bassVolume;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getStandbyStatus() {
        return standbyStatus;
    }

    public void setStandbyStatus(int standbyStatus) {
        this.standbyStatus = standbyStatus;
    }

    public int getLightShowColorMode() {
        return lightShowColorMode;
    }

    public void setLightShowColorMode(int lightShowColorMode) {
        this.lightShowColorMode = lightShowColorMode;
    }

    public int getLightTempoSpeed() {
        return lightTempoSpeed;
    }

    public void setLightTempoSpeed(int lightTempoSpeed) {
        this.lightTempoSpeed = lightTempoSpeed;
    }

    public int getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public int getLightTemperature() {
        return lightTemperature;
    }

    public void setLightTemperature(int lightTemperature) {
        this.lightTemperature = lightTemperature;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getFirstTouchTime() {
        return firstTouchTime;
    }

    public void setFirstTouchTime(long firstTouchTime) {
        this.firstTouchTime = firstTouchTime;
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    public void setLastTouchTime(long lastTouchTime) {
        // Nothing here keeps lastTouchTime at or after firstTouchTime; both are plain longs that
        // start at 0.
        this.lastTouchTime = lastTouchTime;
    }

    public byte getMfbStatus() {
        return mfbStatus;
    }

    public void setMfbStatus(byte mfbStatus) {
        // Any byte is kept. -1 is the start value, so setting it back to -1 makes the status read
        // as not yet reported again.
        this.mfbStatus = mfbStatus;
    }

    public byte getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(byte lightStatus) {
        this.lightStatus = lightStatus;
    }

    public byte getEqMode() {
        return eqMode;
    }

    public void setEqMode(byte eqMode) {
        this.eqMode = eqMode;
    }

    public byte getFeedbackToneStatus() {
        return feedbackToneStatus;
    }

    public void setFeedbackToneStatus(byte feedbackToneStatus) {
        this.feedbackToneStatus = feedbackToneStatus;
    }

    public byte getHfpStatus() {
        return hfpStatus;
    }

    public void setHfpStatus(byte hfpStatus) {
        this.hfpStatus = hfpStatus;
    }

    public byte getSqStatus() {
        return sqStatus;
    }

    public void setSqStatus(byte sqStatus) {
        this.sqStatus = sqStatus;
    }

    public byte getPlaytimeBoostStatus() {
        return playtimeBoostStatus;
    }

    public void setPlaytimeBoostStatus(byte playtimeBoostStatus) {
        this.playtimeBoostStatus = playtimeBoostStatus;
    }

    public byte getMicConnectionStatus() {
        return micConnectionStatus;
    }

    public void setMicConnectionStatus(byte micConnectionStatus) {
        this.micConnectionStatus = micConnectionStatus;
    }

    public byte getLeAudioStatus() {
        return leAudioStatus;
    }

    public void setLeAudioStatus(byte leAudioStatus) {
        // Only 1 makes isLeAudioConnected true; any other value, 0 or 2 alike, reads as not
        // connected.
        this.leAudioStatus = leAudioStatus;
    }

    public byte getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(byte projectStatus) {
        this.projectStatus = projectStatus;
    }

    public byte getLightSpeed() {
        return lightSpeed;
    }

    public void setLightSpeed(byte lightSpeed) {
        this.lightSpeed = lightSpeed;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        // connected and connecting are separate flags, and nothing here clears one when the other
        // is set.
        this.connected = connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isA2dpConnected() {
        return a2dpConnected;
    }

    public void setA2dpConnected(boolean a2dpConnected) {
        this.a2dpConnected = a2dpConnected;
    }

    public boolean isAuthVerified() {
        return authVerified;
    }

    public void setAuthVerified(boolean authVerified) {
        this.authVerified = authVerified;
    }

    public boolean isStereoGroup() {
        return stereoGroup;
    }

    public void setStereoGroup(boolean stereoGroup) {
        this.stereoGroup = stereoGroup;
    }

    public boolean isCastSelected() {
        return castSelected;
    }

    public void setCastSelected(boolean castSelected) {
        this.castSelected = castSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the same field as isSelected. The get/is pairs below for bassBoostEnabled,
     * bassBoostLightEnabled, allowParty, connectable, linkableOnMobile and groupIdExists work the
     * same way.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBassBoostEnabled() {
        return bassBoostEnabled;
    }

    public boolean getBassBoostEnabled() {
        return bassBoostEnabled;
    }

    public void setBassBoostEnabled(boolean bassBoostEnabled) {
        this.bassBoostEnabled = bassBoostEnabled;
    }

    public boolean isBassBoostLightEnabled() {
        return bassBoostLightEnabled;
    }

    public boolean getBassBoostLightEnabled() {
        return bassBoostLightEnabled;
    }

    public void setBassBoostLightEnabled(boolean bassBoostLightEnabled) {
        this.bassBoostLightEnabled = bassBoostLightEnabled;
    }

    public boolean isAirTouchStereoConnected() {
        return airTouchStereoConnected;
    }

    public void setAirTouchStereoConnected(boolean airTouchStereoConnected) {
        this.airTouchStereoConnected = airTouchStereoConnected;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        this.musicPlaying = musicPlaying;
    }

    public boolean getLightBrightnessStatus() {
        return lightBrightnessStatus;
    }

    public void setLightBrightnessStatus(boolean lightBrightnessStatus) {
        this.lightBrightnessStatus = lightBrightnessStatus;
    }

    public boolean getLightState() {
        return lightState;
    }

    public void setLightState(boolean lightState) {
        this.lightState = lightState;
    }

    public boolean getSwitchBLEToBrEdr() {
        return switchBLEToBrEdr;
    }

    public void setSwitchBLEToBrEdr(boolean switchBLEToBrEdr) {
        this.switchBLEToBrEdr = switchBLEToBrEdr;
    }

    public boolean getHasDisabledFeature() {
        return hasDisabledFeature;
    }

    public void setHasDisabledFeature(boolean hasDisabledFeature) {
        this.hasDisabledFeature = hasDisabledFeature;
    }

    public boolean isAllowParty() {
        return allowParty;
    }

    public boolean getAllowParty() {
        return allowParty;
    }

    public void setAllowParty(boolean allowParty) {
        this.allowParty = allowParty;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public boolean getConnectable() {
        return connectable;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public boolean isLinkableOnMobile() {
        return linkableOnMobile;
    }

    public boolean getLinkableOnMobile() {
        return linkableOnMobile;
    }

    public void setLinkableOnMobile(boolean linkableOnMobile) {
        this.linkableOnMobile = linkableOnMobile;
    }

    public boolean isGroupIdExists() {
        return groupIdExists;
    }

    public boolean getGroupIdExists() {
        return groupIdExists;
    }

    public void setGroupIdExists(boolean groupIdExists) {
        this.groupIdExists = groupIdExists;
    }

    public DeviceRole getRole() {
        return role;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public AudioChannel getChannel() {
        return channel;
    }

    public void setChannel(AudioChannel channel) {
        // channel starts at NONE_CHANNEL; setting null here makes it null like the enum fields
        // that have no default.
        this.channel = channel;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public AudioSource getAudioSourceFromDevInfo() {
        return audioSourceFromDevInfo;
    }

    public void setAudioSourceFromDevInfo(AudioSource audioSourceFromDevInfo) {
        this.audioSourceFromDevInfo = audioSourceFromDevInfo;
    }

    public DeviceProtocol getPreferredProtocol() {
        return preferredProtocol;
    }

    public void setPreferredProtocol(DeviceProtocol preferredProtocol) {
        // PROTOCOL_GATT_BR_EDR or PROTOCOL_SPP makes getConnectAddress return deviceMAC even when
        // a BLE address is known.
        this.preferredProtocol = preferredProtocol;
    }

    public BassBoostStatus getBassBoostStatus() {
        return bassBoostStatus;
    }

    public void setBassBoostStatus(BassBoostStatus bassBoostStatus) {
        this.bassBoostStatus = bassBoostStatus;
    }

    public AuraCastStatus getAuraCastStatus() {
        return auraCastStatus;
    }

    public void setAuraCastStatus(AuraCastStatus auraCastStatus) {
        this.auraCastStatus = auraCastStatus;
    }

    public AuraCastSupportType getAuraCastSupportType() {
        return auraCastSupportType;
    }

    public void setAuraCastSupportType(AuraCastSupportType auraCastSupportType) {
        this.auraCastSupportType = auraCastSupportType;
    }

    public AuraCastSupportType getAuraCastSupportFromDevInfo() {
        return auraCastSupportFromDevInfo;
    }

    public void setAuraCastSupportFromDevInfo(AuraCastSupportType auraCastSupportFromDevInfo) {
        this.auraCastSupportFromDevInfo = auraCastSupportFromDevInfo;
    }

    public LLSSupportType getSupportLLS() {
        return supportLLS;
    }

    public void setSupportLLS(LLSSupportType supportLLS) {
        this.supportLLS = supportLLS;
    }

    /**
     * Despite the is prefix, this returns the LLStereoConnectedType value, which is null until
     * set.
     */
    public LLStereoConnectedType isLLStereoGroupConnected() {
        return llStereoGroupConnected;
    }

    public void setLLStereoGroupConnected(LLStereoConnectedType llStereoGroupConnected) {
        this.llStereoGroupConnected = llStereoGroupConnected;
    }

    public PartyConnectStatus getPartyConnectMode() {
        return partyConnectMode;
    }

    public void setPartyConnectMode(PartyConnectStatus partyConnectMode) {
        this.partyConnectMode = partyConnectMode;
    }

    public LowEnergyMode getLowEnergyMode() {
        return lowEnergyMode;
    }

    public void setLowEnergyMode(LowEnergyMode lowEnergyMode) {
        this.lowEnergyMode = lowEnergyMode;
    }

    public LowEnergyStatus getLowEnergyStatus() {
        return lowEnergyStatus;
    }

    public void setLowEnergyStatus(LowEnergyStatus lowEnergyStatus) {
        this.lowEnergyStatus = lowEnergyStatus;
    }

    public SpotifyQuickAccessStatus getSpotifyQuickAccessStatus() {
        return spotifyQuickAccessStatus;
    }

    public void setSpotifyQuickAccessStatus(SpotifyQuickAccessStatus spotifyQuickAccessStatus) {
        this.spotifyQuickAccessStatus = spotifyQuickAccessStatus;
    }

    public StreamingStatus getStreamingStatus() {
        return streamingStatus;
    }

    public void setStreamingStatus(StreamingStatus streamingStatus) {
        this.streamingStatus = streamingStatus;
    }

    public StereoPartnerStatus getStereoPartnerStatus() {
        return stereoPartnerStatus;
    }

    public void setStereoPartnerStatus(StereoPartnerStatus stereoPartnerStatus) {
        this.stereoPartnerStatus = stereoPartnerStatus;
    }

    public AuthenticationResult getAuthenticationResult() {
        return authenticationResult;
    }

    public void setAuthenticationResult(AuthenticationResult authenticationResult) {
        this.authenticationResult = authenticationResult;
    }

    public ScreenDisplay getScreenDisplayStatus() {
        return screenDisplayStatus;
    }

    public void setScreenDisplayStatus(ScreenDisplay screenDisplayStatus) {
        this.screenDisplayStatus = screenDisplayStatus;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public BatteryInfo getSecondaryBatteryInfo() {
        return secondaryBatteryInfo;
    }

    public void setSecondaryBatteryInfo(BatteryInfo secondaryBatteryInfo) {
        this.secondaryBatteryInfo = secondaryBatteryInfo;
    }

    public RemoteOTAConfig getRemoteOTAConfig() {
        return remoteOTAConfig;
    }

    public void setRemoteOTAConfig(RemoteOTAConfig remoteOTAConfig) {
        this.remoteOTAConfig = remoteOTAConfig;
    }

    public RadioInfo getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfo(RadioInfo radioInfo) {
        this.radioInfo = radioInfo;
    }

    public List<PresetStation> getPresetStationList() {
        return presetStationList;
    }

    public void setPresetStationList(List<PresetStation> presetStationList) {
        // Replaces the six preset slots outright; the list is stored as given, so null or a
        // shorter list is kept as it is.
        this.presetStationList = presetStationList;
    }

    public RadioInfo.Station getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(RadioInfo.Station currentStation) {
        this.currentStation = currentStation;
    }

    public RadioInfo.Type getCurrentRadioType() {
        return currentRadioType;
    }

    public void setCurrentRadioType(RadioInfo.Type currentRadioType) {
        this.currentRadioType = currentRadioType;
    }

    public LightShowSettings getLightShowSettings() {
        return lightShowSettings;
    }

    public void setLightShowSettings(LightShowSettings lightShowSettings) {
        this.lightShowSettings = lightShowSettings;
    }

    public LightShowPackage getLightShowPackage() {
        return lightShowPackage;
    }

    public void setLightShowPackage(LightShowPackage lightShowPackage) {
        this.lightShowPackage = lightShowPackage;
    }

    public LightPackageItem getLightPackageItem() {
        return lightPackageItem;
    }

    public void setLightPackageItem(LightPackageItem lightPackageItem) {
        this.lightPackageItem = lightPackageItem;
    }

    public LightShowNew getLightShowId() {
        return lightShowId;
    }

    public void setLightShowId(LightShowNew lightShowId) {
        this.lightShowId = lightShowId;
    }

    public Map<LightShowNew, Boolean> getLightShowShuffleData() {
        // Returns the live map, so a caller's changes reach this device directly.
        return lightShowShuffleData;
    }

    public void setLightShowShuffleData(Map<LightShowNew, Boolean> lightShowShuffleData) {
        // A replacement map that is not a LinkedHashMap drops the insertion order the start value
        // keeps.
        this.lightShowShuffleData = lightShowShuffleData;
    }

    public LinkedList<SimpleEQSettings> getSimpleEQSettings() {
        return simpleEQSettings;
    }

    public void setSimpleEQSettings(LinkedList<SimpleEQSettings> simpleEQSettings) {
        this.simpleEQSettings = simpleEQSettings;
    }

    public LinkedList<AdvancedNewEQSettings> getAdvancedNewEQSettings() {
        // Returns the live list, which is null until set; SetAdvancedEQCommand reads it with a
        // null-safe call.
        return advancedNewEQSettings;
    }

    public void setAdvancedNewEQSettings(LinkedList<AdvancedNewEQSettings> advancedNewEQSettings) {
        this.advancedNewEQSettings = advancedNewEQSettings;
    }

    public List<AdvancedEQSettings> getAdvancedEQSettings() {
        return advancedEQSettings;
    }

    public void setAdvancedEQSettings(List<AdvancedEQSettings> advancedEQSettings) {
        // SetAdvancedEQCommand overwrites this outright on each EQ status reply from a product
        // that is not 7-band.
        this.advancedEQSettings = advancedEQSettings;
    }

    public AuraCastGroupInfo getStereoAuraCastGroupInfo() {
        return stereoAuraCastGroupInfo;
    }

    public void setStereoAuraCastGroupInfo(AuraCastGroupInfo stereoAuraCastGroupInfo) {
        this.stereoAuraCastGroupInfo = stereoAuraCastGroupInfo;
    }

    public byte[] getVendorCodes() {
        // Returns the stored array itself, not a copy, so writes to it change what this device
        // holds; getDisabledFeatures does the same.
        return vendorCodes;
    }

    public void setVendorCodes(byte[] vendorCodes) {
        this.vendorCodes = vendorCodes;
    }

    public byte[] getDisabledFeatures() {
        return disabledFeatures;
    }

    public void setDisabledFeatures(byte[] disabledFeatures) {
        this.disabledFeatures = disabledFeatures;
    }

    /**
     * A snapshot of this device: a new HmDevice holding the same field values (the fields' objects
     * are shared, not copied).
     */
    public HmDevice copy() {
        // new HmDevice() first runs the field initialisers, including a fresh six-slot preset
        // list, and then the loop overwrites each field with this device's value.
        HmDevice copy = new HmDevice();
        try {
            // This loop skips only static fields, unlike copyProperties, which also skips
            // extraInfo and merges it separately.
            for (java.lang.reflect.Field f : HmDevice.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(copy, f.get(this));
            }
        } catch (IllegalAccessException e) {
            // On failure the half-filled copy is dropped, and the caller gets the exception
            // instead of a partial snapshot.
            throw new IllegalStateException(e);
        }
        return copy;
    }
}
