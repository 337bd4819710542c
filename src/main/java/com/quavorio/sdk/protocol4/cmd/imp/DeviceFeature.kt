package com.quavorio.sdk.protocol4.cmd.imp

/**
 * A protocol-4 feature: its id opens every GET entry and SET/reply TLV (2 bytes, little-endian).
 * Groups: 0x00xx device, 0x20xx party, 0x30xx light, 0x40xx EQ, 0x50xx OTA.
 */
enum class DeviceFeature(val featureId: Int) {
    ProductID(0x0001),
    DeviceName(0x0002),
    FirmwareVersion(0x0003),
    LeftDeviceSerialNumber(0x0004),
    DeviceMacAddress(0x0005),
    LeftDeviceBatteryStatus(0x0006),
    IdentifyDevice(0x0007),
    PlaybackTime(0x0008),
    PowerOnTime(0x0009),
    FeedbackToneStatus(0x000A),
    MicConnectionStatus(0x000B),
    AutoStandby(0x000C),
    LEAudioConnectionStatus(0x000D),
    PlayTimeBoostStatus(0x000E),
    BassBoostStatus(0x000F),
    BassBoostLightStatus(0x0010),
    PartyStatus(0x2001),
    PartyRole(0x2002),
    PartyGroupType(0x2003),
    AuraCastMode(0x2004),
    PartyChannelType(0x2005),
    PartyGroupID(0x2006),
    PartyGroupName(0x2007),
    PartyPartnerMacAddress(0x2008),
    PartyGroupAction(0x2009),
    LLSConnectionType(0x200A),
    LLSConnectionStatus(0x200B),
    AuraCastSQ(0x200C),
    LightShow(0x3001),
    LightBrightness(0x3002),
    LightState(0x3003),
    LightSpeed(0x3004),
    LightTemperature(0x3005),
    LightColorMode(0x3006),
    LightShowColorPresets(0x3007),
    LightShowShuffle(0x3008),
    EQInfoQuery(0x4001),
    EQInfo(0x4002),
    SetEQ(0x4003),
    CustomEQData(0x4004),
    OTAMaximumSize(0x5001),
    OTAPacketCountSize(0x5002),
    OTAPacketIntervalTime(0x5003);

    companion object {
        /** null for an id this app does not know. */
        @JvmStatic
        fun getFeatureId(featureId: Int): DeviceFeature? = entries.firstOrNull { it.featureId == featureId }
    }
}
