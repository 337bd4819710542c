package com.quavorio.ble.jbllink.bluetooth;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes the legacy speakers' serial frames: 0xAA, command, payload length, payload. The
 * replies (0x00 ack, 0x12 device info, 0x34 multi-function button, 0x42 version, 0x45 DFU status, 0x49 resume point) are
 * read by LinkedDeviceControl. bleCmdType names the set command whose ack is awaited.
 */
public class SppCmdHelper {
    public enum SppCmdType {cmd_none, cmd_set_device_name, cmd_set_left_channel, cmd_set_right_channel, cmd_set_stereo_channel}

    /** Firmware section of an upgrade; None marks "no second file". */
    public enum UpgradeSectionId {
        TRADITIONAL(0), BT(1), MCU(2), None(0xFF);
        final int id;

        UpgradeSectionId(int id) {
            this.id = id;
        }
    }

    static final int TOKEN_NAME = 0xC1;
    static final int TOKEN_BATTERY = 0x44;
    static final int TOKEN_CHANNEL = 0x46;
    public static SppCmdType bleCmdType = SppCmdType.cmd_none;
    static OutputStream out;

    public static void init(OutputStream os) {
        out = os;
    }

    static synchronized void send(int cmd, byte... payload) {
        if (out == null) {
            return;
        }
        byte[] frame = ByteBuffer.allocate(payload.length + 3).put((byte) 0xAA).put((byte) cmd).put((byte) payload.length).put(payload).array();
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Asks for the device info (0x12 reply); sent first after connecting. */
    public static void NewAppCmdForPulse2() {
        send(0x11);
    }

    public static void reqDeviceSoftwareVersion() {
        send(0x41);
    }

    public static void reqDfuResume() {
        send(0x48);
    }

    public static void getBatteryStatus(int devIndex) {
        send(0x13, (byte) devIndex, (byte) TOKEN_BATTERY);
    }

    public static void setDeviceChannel(int devIndex, int channel) {
        bleCmdType = channel == 1 ? SppCmdType.cmd_set_left_channel : channel == 2 ? SppCmdType.cmd_set_right_channel : SppCmdType.cmd_set_stereo_channel;
        send(0x15, (byte) devIndex, (byte) TOKEN_CHANNEL, (byte) channel);
    }

    public static void setDeviceName(int devIndex, byte[] name) {
        bleCmdType = SppCmdType.cmd_set_device_name;
        send(0x15, ByteBuffer.allocate(name.length + 3).put((byte) devIndex).put((byte) TOKEN_NAME).put((byte) name.length).put(name).array());
    }

    /** Drops the linked speaker devIndex from the link (acked "aa00022300"). */
    public static void dropDevice(int devIndex) {
        send(0x23, (byte) devIndex);
    }

    /** The multi-function button: 0 play/pause, 1 voice assistant. */
    public static void setVoiceFunction(int function) {
        send(0x32, (byte) function);
    }

    /** Asks for the multi-function button's setting (0x34 reply). */
    public static void reqVoiceFunction() {
        send(0x33);
    }

    /** The image's CRC (bytes 2, 3, 0, 1), 0, and its length (3 bytes). */
    public static void reqDfuStart(int crc, int len) {
        byte[] c = ByteBuffer.allocate(4).putInt(crc).array();
        byte[] l = ByteBuffer.allocate(4).putInt(len).array();
        send(0x43, c[2], c[3], c[0], c[1], (byte) 0, l[1], l[2], l[3]);
    }

    public static void reqDfuStart(int crc, UpgradeSectionId sec, int len, int crc2, UpgradeSectionId sec2, int len2) {
        send(0x43, ByteBuffer.allocate(18).put((byte) sec.id).putInt(crc).putInt(len).put((byte) sec2.id).putInt(crc2).putInt(len2).array());
    }

    public static void notifySecStart(int crc, UpgradeSectionId sec, int len) {
        send(0x46, ByteBuffer.allocate(9).put((byte) sec.id).putInt(crc).putInt(len).array());
    }

    /** Packet number index of the image; the speaker takes the packets in order. */
    public static void setDfuData(int index, byte[] data) {
        send(0x44, data);
    }

    public static void notifyDfuCancel() {
        send(0x47, (byte) 0x01);
    }

    public static void SetBrightness(int level) {
        send(0x58, (byte) level);
    }

    public static void reqLEDAndSoundFeedback(int deviceType) {
        send(0x24, (byte) deviceType);
    }
}
