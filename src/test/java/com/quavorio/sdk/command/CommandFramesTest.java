/*
 * Builds each classic command and compares the hex of the frame it would send. It then feeds a
 * device reply through onReceive or CommandProcessor and checks the MessageID and the fields
 * written to a fresh HmDevice with product ID 204f. As these frames read, a classic frame is AA,
 * the command byte, one length byte and the payload; long-frame commands such as 0x97 and 0x99
 * take two length bytes. The radio tests also check equality and deep copies of RadioInfo and its
 * stations.
 */
package com.quavorio.sdk.command;

import android.app.Application;
import static com.quavorio.sdk.SdkTestConfig.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavorio.sdk.SdkTestConfig;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.AdvancedNewEQSettings;
import com.quavorio.sdk.message.AdvancedPresetEQPayload;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.DefaultPresetEQPayload;
import com.quavorio.sdk.message.EQBandType;
import com.quavorio.sdk.message.EQCategory;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.RadioInfo;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.AuraCastGroupType;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.MessageID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Each classic command family: the frame its class sends, and the device's reply read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandFramesTest {
    private final HmDevice device = new HmDevice();

    @Before
    public void setUp() {
        // Fills DeviceUtils with the bundled product list and light-show package config; the
        // light-show test reads the latter back through getLightShowPackageConfig.
        SdkTestConfig.load(RuntimeEnvironment.getApplication());
        device.setDevicePid("204f");
        device.setPlatform(DeviceUtils.getPlatformConfig("204f"));
    }

    @Test
    public void deviceInfoTokensOneFrameEach() {
        GetDevInfoCommand command = new GetDevInfoCommand();
        assertEquals("aa1100", command.dataHexString());
        // Seven replies, one token each, and every one returns DEVICE_INFO. Each length byte
        // counts the bytes after it: 06 covers 00c1 03 44656e, where 03 is the length of the name
        // "Den".
        for (String token : new String[]{"aa1206 00c1 03 44656e", "aa1204 0042 204f", "aa1203 0043 01", "aa1203 0044 d0",
                "aa1203 0046 01", "aa1203 0047 01", "aa1208 0048 112233445566"}) {
            assertEquals(MessageID.DEVICE_INFO, command.onReceive(device, frame(token)).getMsgID());
        }
        // Finished is checked only after all seven tokens. The name, battery and channel match the
        // 00c1, 0044 and 0046 tokens, the same keys the rename, battery and channel frames use.
        assertTrue(command.isFinished());
        assertEquals("Den", device.getDeviceName());
        assertEquals(80, device.getBatteryInfo().getMasterLevel());
        assertTrue(device.getBatteryInfo().isMasterCharging());
        assertEquals(AudioChannel.STEREO_LEFT, device.getChannel());
    }

    @Test
    public void batteryAndFirmwareVersion() {
        ReqBatteryCommand battery = new ReqBatteryCommand(0);
        assertEquals("aa13020044", battery.dataHexString());
        // 0x3c is 60 and reads as level 60, not charging, where the d0 token above gave 80 and
        // charging.
        assertEquals(MessageID.BATTERY_STATUS, battery.onReceive(device, frame("aa1203 0044 3c")).getMsgID());
        assertEquals(60, device.getBatteryInfo().getMasterLevel());
        assertFalse(device.getBatteryInfo().isMasterCharging());

        ReqVerCommand version = new ReqVerCommand();
        assertEquals("aa4100", version.dataHexString());
        // The version bytes 01 02 10 read as "1.2.10", so 0x10 shows as 10 rather than 16.
        assertEquals(MessageID.FIRMWARE_STATUS, version.onReceive(device, frame("aa4203 010210")).getMsgID());
        assertEquals("1.2.10", device.getFirmwareVer());
    }

    @Test
    public void renameChannelAndToneAreAckedSets() {
        SetDeviceNameCommand rename = new SetDeviceNameCommand(0, "Den");
        assertEquals("aa150600c10344656e", rename.dataHexString());
        // The ack is a 0x00 frame naming command 0x15 with status 00; on it the name is stored on
        // the device and DEVICE_NAME is returned.
        assertEquals(MessageID.DEVICE_NAME, rename.onReceive(device, frame("aa0002 1500")).getMsgID());
        assertEquals("Den", device.getDeviceName());

        SetChannelCommand channel = new SetChannelCommand(0, AudioChannel.STEREO_RIGHT);
        // STEREO_RIGHT goes out as 02 after 0046, where 01 after 0046 read as STEREO_LEFT in the
        // device-info test.
        assertEquals("aa1503004602", channel.dataHexString());
        assertEquals(MessageID.AUDIO_CHANNEL_STATUS, channel.onReceive(device, frame("aa0002 1500")).getMsgID());
        assertEquals(AudioChannel.STEREO_RIGHT, device.getChannel());
        SetFeedbackToneCommand tone = new SetFeedbackToneCommand((byte) 1);
        // The tone set is acked the same way, by an ack naming 0x67, and stores 1 as the feedback
        // tone status.
        assertEquals(MessageID.FEEDBACK_TONE_STATUS, tone.onReceive(device, frame("aa0002 6700")).getMsgID());
        assertEquals(1, device.getFeedbackToneStatus());
        // All three are finished after one ack each, and rename reports itself as a change
        // command.
        assertTrue(rename.isFinished() && channel.isFinished() && tone.isFinished() && rename.isChangeCommand());
    }

    @Test
    public void simpleEq() {
        ReqSimpleEqCommand command = new ReqSimpleEqCommand();
        assertEquals("aa6c0100", command.dataHexString());
        // Length 08 covers eight payload bytes; the last one, 0xfb, is read as a signed byte, -5,
        // for the second parameter of the first setting.
        BaseMessage message = command.onReceive(device, frame("aa6d08 02 06 06 02 0105 02fb"));
        assertEquals(MessageID.EQ_STATUS, message.getMsgID());
        assertEquals(6, device.getSimpleEQSettings().get(0).getCategoryId());
        assertEquals(1, device.getSimpleEQSettings().get(0).getStatus());
        assertEquals(-5, device.getSimpleEQSettings().get(0).getParam().get(1).getValue());
    }

    @Test
    public void sevenBandEqGoesOutLongAndComesBackAsTheDeviceHoldsIt() {
        DefaultPresetEQPayload preset = new DefaultPresetEQPayload();
        for (int i = 0; i < 7; i++) {
            AdvancedPresetEQPayload.Parameter band = new AdvancedPresetEQPayload.Parameter();
            band.setType(i == 0 ? EQBandType.LOW_SHELF_FILTER : EQBandType.PEAKING_EQ);
            band.setGain(i - 3);
            band.setFrequency(100f * (i + 1));
            band.setQValue(0.7f);
            preset.getParams().add(band);
        }
        AdvancedNewEQSettings settings = new AdvancedNewEQSettings();
        settings.setPresetEQPayload(preset);
        // CUSTOM_C2's type goes out with seven bands whose gains run from -3 to 3 and frequencies
        // from 100 to 700.
        byte[] sent = new SetAdvancedNewEQCommand(EQCategory.CUSTOM_C2.getType(), settings).data();
        // long frame: AA 97, two length bytes (98), the payload
        assertEquals("aa970062", HexUtil.encodeHexStr(Arrays.copyOf(sent, 4)));

        ReqAdvancedEQCommand request = new ReqAdvancedEQCommand();
        assertEquals("aa9800", request.dataHexString());
        // Changing only the command byte to 0x99 turns the sent set frame into the reply the
        // request reads. The same payload bytes come back in and must parse to what went out.
        sent[1] = (byte) 0x99;
        BaseMessage message = request.onReceive(device, frame(HexUtil.encodeHexStr(sent)));
        assertEquals(MessageID.RET_ADVANCED_EQ_STATUS, message.getMsgID());
        AdvancedNewEQSettings read = device.getAdvancedNewEQSettings().get(0);
        // The bands read back sit in the custom payload, though they went out as the preset
        // payload. Band 6 has gain 6 - 3 = 3, and band 0 keeps its low-shelf type.
        assertEquals(EQCategory.CUSTOM_C2, read.getActiveCategoryId());
        assertEquals(7, read.getCustomEQPayload().getParams().size());
        assertEquals(3f, read.getCustomEQPayload().getParams().get(6).getGain(), 0f);
        assertEquals(EQBandType.LOW_SHELF_FILTER, read.getCustomEQPayload().getParams().get(0).getType());
        assertTrue(request.isFinished());
    }

    @Test
    public void lightShowPackages() {
        // The package and pattern lists for product 2050 are set on the LightShowPackage and
        // LightPackageItem companions, static state that outlives this test.
        LightShowPackage.Companion.setAllPackages(DeviceUtils.getLightShowPackageConfig().findPackageListByPid("2050"));
        LightPackageItem.Companion.setAllPatterns(DeviceUtils.getLightShowPackageConfig().findPatternListByPid("2050"));
        ReqLedPackageInfoCommand command = new ReqLedPackageInfoCommand();
        assertEquals("aa8300", command.dataHexString());
        // two packages, 01 active: 01 with 2 of 3 patterns on, effect 00, colour ff0000; 02 with 1 of 1
        BaseMessage message = command.onReceive(device, frame("aa8414 0201 010203 010203 00 ff0000 020101 04 01 00ff00"));
        assertEquals(MessageID.RET_LED_PACKAGE_INFO_STATUS, message.getMsgID());
        LightShowPackage packages = device.getLightShowPackage();
        assertEquals(2, packages.getPackageList().size());
        // Length 0x14 counts the 20 payload bytes of both packages.
        assertEquals("01", packages.getActivePackageItem().getPackageId());
        assertEquals(2, packages.getActivePackageItem().getActivePatterns().size());
        assertEquals("ff0000", packages.getActivePackageItem().getCustomColor());
    }

    @Test
    public void auracastGroupTlv() {
        ReqAuracastGroupCommand command = new ReqAuracastGroupCommand();
        assertEquals("aaa100", command.dataHexString());
        // Tag, length and value items: 06 03 44656e gives the group name "Den" and 07 06
        // aabbccddeeff the partner address, both read into the stereo group info.
        BaseMessage message = command.onReceive(device,
                frame("aaa21e 020101 040101 050411223344 060344656e 0706aabbccddeeff"));
        assertEquals(MessageID.AURA_CAST_GROUP_STATUS, message.getMsgID());
        assertEquals(AuraCastGroupType.STEREO, device.getStereoAuraCastGroupInfo().getType());
        assertEquals(AudioChannel.STEREO_LEFT, device.getStereoAuraCastGroupInfo().getChannel());
        assertEquals("Den", device.getStereoAuraCastGroupInfo().getStereoGroupName());
        assertArrayEquals(SdkTestConfig.hex("aabbccddeeff"), device.getStereoAuraCastGroupInfo().getStereoPartnerAddress());
    }

    @Test
    public void radioLastStation() {
        assertEquals("aab40104", new ReqRadioInfoCommand(RadioInfo.RequestType.LastStation).dataHexString());
        // last station: FM, 98.5 MHz (98500 little-endian), active
        BaseMessage message = new CommandProcessor().processCommand(device, frame("aab50e 04 0c bb0104 bc04c4800100 c30101"), null);
        assertEquals(MessageID.RET_RADIO_INFO, message.getMsgID());
        // Passed through CommandProcessor with null in place of a pending command, the reply is
        // marked as a push, and the station lands first in the device's list.
        assertTrue(message.getPush());
        RadioInfo.Station station = device.getRadioInfo().getStationList().get(0);
        assertEquals(98.5f, station.getFrequency(), 0.001f);
        assertEquals(RadioInfo.Type.FMRadio, station.getRadioType());
    }

    @Test
    public void fmStationsOnOneFrequencyAreOneInASet() {
        RadioInfo.Station first = new RadioInfo.Station();
        first.mock();
        RadioInfo.Station renamed = first.deepCopy();
        renamed.setStationName("station 2");
        // The HashSet keeps one of them, so Station's equals and hashCode do not tell apart these
        // two copies that differ only in name.
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(first, renamed)).size());
    }

    @Test
    public void radioInfoCopyHasItsOwnStationsAndRequest() {
        RadioInfo info = new RadioInfo();
        RadioInfo.Station station = new RadioInfo.Station();
        station.mock();
        info.getStationList().add(station);
        info.setRequestType(RadioInfo.RequestType.LastStation);
        // The copy's station is its own object: renaming it leaves the original's mock name
        // "station 1", and the request type is carried over.
        RadioInfo copy = info.deepCopy();
        copy.getStationList().get(0).setStationName("station 2");
        assertEquals("station 1", info.getStationList().get(0).getStationName());
        assertEquals(RadioInfo.RequestType.LastStation, copy.getRequestType());
    }

    @Test
    public void analytics() {
        ReqAnalyticsCommand command = new ReqAnalyticsCommand();
        assertEquals("aa8100", command.dataHexString());
        // Six payload bytes read as three two-byte big-endian values: 0001, 0002 and 0010 become
        // 1, 2 and 16.
        BaseMessage message = command.onReceive(device, frame("aa8206 0001 0002 0010"));
        assertEquals(MessageID.ANALYTICS_INFO_DATA, message.getMsgID());
        assertEquals(Arrays.asList(1, 2, 16), message.getMsgContent());
    }
}
