/*
 * Checks protocol-4 framing in two parts: the get and set frames AssembleCmd builds for one
 * feature, and CommandProcessor.processP4Command on replies, including ones split over packets and
 * one with a non-zero status. As these frames read, a packet is 00dd, two bytes, the packet count
 * and index, then a little-endian length of what follows. In a reply the rest is a little-endian
 * status and features as id, length and value. The packets of one reply are joined before its
 * features are read.
 */
package com.quavorio.sdk.protocol4.cmd;

import static com.quavorio.sdk.SdkTestConfig.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavorio.sdk.SdkTestConfig;
import com.quavorio.sdk.command.CommandProcessor;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.AdvancedPresetEQPayload;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.message.EQCategory;
import com.quavorio.sdk.protocol4.cmd.imp.DeviceFeature;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.MessageID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** Protocol-4 frames as PortableControl assembles them, and the device's replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Protocol4FramesTest {
    private final HmDevice device = new HmDevice();
    /**
     * JUnit makes a new test object for each test, so each test gets its own processor and none
     * sees another's half-joined packets.
     */
    private final CommandProcessor processor = new CommandProcessor();

    @Before
    public void setUp() {
        SdkTestConfig.load(RuntimeEnvironment.getApplication());
        device.setDevicePid("2107");
    }

    @Test
    public void getAndSetFrames() {
        List<byte[]> get = AssembleCmd.INSTANCE.get(Collections.singletonList(DeviceFeature.LeftDeviceBatteryStatus), false);
        // Length 0x0002 covers just the feature id 0006, the id the battery feature in the reply
        // test uses.
        assertEquals("00dd0100010002000600", HexUtil.encodeHexStr(get.get(0)));
        List<byte[]> set = AssembleCmd.INSTANCE.set(Collections.singletonMap(DeviceFeature.DeviceName, "Den".getBytes()), false);
        // Length 0x0007 covers feature id 0002, its length 3 and the three bytes of "Den".
        assertEquals("00dd02000100070002000300" + "44656e", HexUtil.encodeHexStr(set.get(0)));
    }

    @Test
    public void replyFeaturesSetTheDeviceAndTheLastIdWins() {
        // 0x000e covers 14 bytes: status 0000, feature 0006 with the one byte d0 (level 80,
        // charging), and feature 0003 with 01020a, read as "1.2.10", so 0x0a shows as 10. The
        // message takes the last feature's id.
        BaseMessage message = processor.processP4Command(device, hex("00dd 0100 01 00 0e00 0000 0600 0100 d0 0300 0300 01020a"));
        assertEquals(MessageID.FIRMWARE_STATUS, message.getMsgID());
        assertEquals("1.2.10", device.getFirmwareVer());
        assertEquals(80, device.getBatteryInfo().getMasterLevel());
        assertTrue(device.getBatteryInfo().isMasterCharging());
    }

    @Test
    public void eqInfoReply() {
        // The value is 3 header bytes and 16 zero bytes, then seven 13-byte bands, each a type
        // byte and three big-endian floats (frequency, gain, Q): 19 + 91 = 110 bytes.
        ByteBuffer eq = ByteBuffer.allocate(19 + 7 * 13).put(new byte[]{(byte) 0xc1, 1, 7}).put(new byte[16]);
        for (int band = 0; band < 7; band++) {
            eq.put((byte) 0).putFloat(100f * (band + 1)).putFloat(band - 3).putFloat(0.7f);
        }
        String value = HexUtil.encodeHexStr(eq.array());
        BaseMessage message = processor.processP4Command(device,
                hex("00dd 0100 01 00 7400 0000 0240 6e00" + value));
        assertEquals(MessageID.RET_ADVANCED_EQ_STATUS, message.getMsgID());
        AdvancedPresetEQPayload bands = device.getAdvancedNewEQSettings().get(0).getCustomEQPayload();
        assertEquals(7, bands.getParams().size());
        assertEquals(3f, bands.getParams().get(6).getGain(), 0f);
        assertEquals(700f, bands.getParams().get(6).getFrequency(), 0f);
        assertEquals(EQCategory.CUSTOM_C2, device.getAdvancedNewEQSettings().get(0).getActiveCategoryId());
    }

    @Test
    public void replySplitOverPacketsIsJoined() {
        // DeviceName "Speaker": packet 0 has the status and part of the value, packet 1 the rest
        assertNull(processor.processP4Command(device, hex("00dd 0100 02 00 0900 0000 0200 0700 537065")).getMsgID());
        BaseMessage message = processor.processP4Command(device, hex("00dd 0100 02 01 0400 616b6572"));
        // Only when packet 01 of 02 arrives is the reply whole; the joined value, 0x0007 bytes, is
        // "Speaker".
        assertEquals(MessageID.DEVICE_NAME, message.getMsgID());
        assertEquals("Speaker", device.getDeviceName());
    }

    @Test
    public void secondSplitReplyIsJoinedWithoutTheFirstOnesPackets() {
        // DeviceName "Speaker" in three packets, then "Boombox" in two
        processor.processP4Command(device, hex("00dd 0100 03 00 0700 0000 0200 0700 53"));
        processor.processP4Command(device, hex("00dd 0100 03 01 0200 7065"));
        processor.processP4Command(device, hex("00dd 0100 03 02 0400 616b6572"));
        assertEquals("Speaker", device.getDeviceName());
        // A new two-packet reply after a three-packet one starts clean: its first packet alone
        // still gives no id, and the join yields "Boombox" with no bytes of "Speaker" in it.
        assertNull(processor.processP4Command(device, hex("00dd 0100 02 00 0900 0000 0200 0700 426f6f")).getMsgID());
        BaseMessage message = processor.processP4Command(device, hex("00dd 0100 02 01 0400 6d626f78"));
        assertEquals(MessageID.DEVICE_NAME, message.getMsgID());
        assertEquals("Boombox", device.getDeviceName());
    }

    @Test
    public void replyWithNonZeroStatusIsDropped() {
        // Status 0x0001 drops the whole reply: the message has no id and the fresh device's
        // battery info stays null.
        BaseMessage message = processor.processP4Command(device, hex("00dd 0100 01 00 0700 0100 0600 0100 d0"));
        assertNull(message.getMsgID());
        assertNull(device.getBatteryInfo());
    }
}
