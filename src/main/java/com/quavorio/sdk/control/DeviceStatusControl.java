/*
 * Status reads and setting writes for one device; several settings come as a get and a set pair,
 * while others, such as the name, identify, Auracast, link mode and channel lock, are set-only.
 * Every call takes a DeviceListener. Under DeviceConnectImpl's routing, answers to set commands
 * reach it as onChanged and answers to requests as onRead. Through BaseControl it also offers raw
 * sendCommand and global listeners that hear every message.
 */
package com.quavorio.sdk.control;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;

public interface DeviceStatusControl extends BaseControl {
    void getBatteryInfo(HmDevice device, DeviceListener listener);

    void getDeviceInfo(HmDevice device, DeviceListener listener);

    void getSingleDeviceInfo(HmDevice device, DeviceListener listener);

    void getFirmwareVer(HmDevice device, DeviceListener listener);

    void setDeviceName(HmDevice device, String deviceName, DeviceListener listener);

    void identifyDevice(HmDevice device, DeviceListener listener);

    void setMultiAIStatus(HmDevice device, int ai, DeviceListener listener);

    void getMultiAIStatus(HmDevice device, DeviceListener listener);

    void getPlaytimeBoostStatus(HmDevice device, DeviceListener listener);

    void setPlaytimeBoostStatus(HmDevice device, byte status, DeviceListener listener);

    void getAutoPowerOffStatus(HmDevice device, DeviceListener listener);

    void setAutoPowerOffStatus(HmDevice device, int autoPowerOff, DeviceListener listener);

    void getAutoPlayPauseStatus(HmDevice device, DeviceListener listener);

    void setAutoPlayPauseStatus(HmDevice device, boolean enableOrNot, DeviceListener listener);

    void getLeAudioStatus(HmDevice device, DeviceListener listener);

    void setLeAudioStatus(HmDevice device, byte status, DeviceListener listener);

    void getFeedbackToneStatus(HmDevice device, DeviceListener listener);

    void setFeedbackToneStatus(HmDevice device, byte status, DeviceListener listener);

    /**
     * On party-box products the Auracast switch goes out as a link-mode command carrying the same
     * status byte, as PartyBoxAuraCastCommand shows.
     */
    void setPartyBoxAuracastMode(HmDevice device, byte status, DeviceListener listener);

    void setProAuracastMode(HmDevice device, byte status, DeviceListener listener);

    void setProtocol4AuracastMode(HmDevice device, byte status, DeviceListener listener);

    void setAudioChannel(HmDevice device, AudioChannel channel, DeviceListener listener);

    void getAudioChannel(HmDevice device, DeviceListener listener);

    /**
     * The 0x99 EQ reply is read into the device's AdvancedNewEQSettings and, on 5-band products,
     * also into AdvancedEQSettings with one level byte a band.
     */
    void getAdvancedEQ(HmDevice device, DeviceListener listener);

    void setSQStatus(HmDevice device, byte status, DeviceListener listener);

    void setLinkMode(HmDevice device, byte status, DeviceListener listener);

    void setChannelLock(HmDevice device, byte status, DeviceListener listener);
}
