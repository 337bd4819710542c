/*
 * Feeds hand-built device frames, parsed by SdkTestConfig.frame, to single command objects and
 * checks three things: the MessageID that onReceive returns, whether the command counts as
 * finished, and what it writes to a fresh HmDevice. It covers a failing ack, an unsupported reply
 * and frames whose command takes two length bytes.
 */
package com.quavorio.sdk.command;

import static com.quavorio.sdk.SdkTestConfig.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavorio.sdk.Command;
import com.quavorio.sdk.SdkTestConfig;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.MessageID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Replies a command must not take as success, and the long frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandErrorPathsTest {
    private final HmDevice device = new HmDevice();

    @Before
    public void setUp() {
        // Fills DeviceUtils with the bundled product list and light-show package config before any
        // frame is read.
        SdkTestConfig.load(RuntimeEnvironment.getApplication());
        device.setDevicePid("204f");
    }

    @Test
    public void ackWithNonZeroStatusLeavesTheSetPending() {
        SetChannelCommand channel = new SetChannelCommand(0, AudioChannel.STEREO_LEFT);
        // The ack names the set command 0x15, the byte SetChannelCommand's frame starts with after
        // AA, and gives status 01. A non-zero status returns UNKNOWN, keeps the command pending
        // and leaves the channel at its default.
        assertEquals(MessageID.UNKNOWN, channel.onReceive(device, frame("aa0002 1501")).getMsgID());
        assertFalse(channel.isFinished());
        assertEquals(AudioChannel.NONE_CHANNEL, device.getChannel());

        SetDeviceNameCommand rename = new SetDeviceNameCommand(0, "Den");
        assertEquals(MessageID.UNKNOWN, rename.onReceive(device, frame("aa0002 1502")).getMsgID());
        assertFalse(rename.isFinished());
    }

    @Test
    public void unsupportedReplyEndsTheRequest() {
        ReqSerialNumberCommand serial = new ReqSerialNumberCommand();
        // An 0xee reply returns UNSUPPORTED and, unlike a failed ack, ends the request.
        assertEquals(MessageID.UNSUPPORTED, serial.onReceive(device, frame("aaee01 7a")).getMsgID());
        assertTrue(serial.isFinished());
    }

    @Test
    public void longFramesCarryTwoLengthBytes() {
        for (String cmd : new String[]{"94", "96", "99"}) {
            // Each of 0x94, 0x96 and 0x99 is read with a two-byte length, 0x0003, so the payload
            // is exactly the three bytes 010203.
            Command received = frame("aa" + cmd + "0003 010203");
            assertEquals((byte) Integer.parseInt(cmd, 16), received.getCommand());
            assertArrayEquals(SdkTestConfig.hex("010203"), received.getPayload());
        }
        ReqAnalyticsBrEdrCommand analytics = new ReqAnalyticsBrEdrCommand();
        assertEquals(MessageID.ANALYTICS_INFO_DATA_BR_EDR, analytics.onReceive(device, frame("aa940003 010203")).getMsgID());
        assertTrue(analytics.isFinished());
        // a 0x99 EQ reply shorter than the 98 bytes of 7 bands is not read
        ReqAdvancedEQCommand eq = new ReqAdvancedEQCommand();
        // The length 0x000e gives only 14 zero bytes, so the reply returns UNKNOWN.
        assertEquals(MessageID.UNKNOWN, eq.onReceive(device, frame("aa99000e 0000000000000000000000000000")).getMsgID());
    }
}
