/*
 * Builds a frame as one byte array: the 0xAA marker, the command, the payload length, then the
 * payload bytes.
 */
package com.quavorio.jblconnectplus.utils;

import com.quavorio.sdk.utils.PacketFormat;

/** Classic speaker frames: 0xAA, command, payload length (one byte, or two when long), payload. */
public class PacketBuilder {
    public static final byte REQ_FIRMWARE_VERSION = PacketFormat.REQ_VER;

    /**
     * The payload must not be null, because its length is read first.
     */
    public static byte[] buildPacket(byte command, byte[] payload, boolean longLength) {
        int head = longLength ? 4 : 3;
        byte[] frame = new byte[head + payload.length];
        frame[0] = (byte) 0xAA;
        frame[1] = command;
        if (longLength) {
            // The long form writes the length high byte first: 300 gives 0x01, 0x2C.
            frame[2] = (byte) (payload.length >> 8);
            frame[3] = (byte) payload.length;
        } else {
            // The short form keeps only the low byte, so 300 would be written as 0x2C; it fits
            // payloads of up to 255 bytes.
            frame[2] = (byte) payload.length;
        }
        System.arraycopy(payload, 0, frame, head, payload.length);
        return frame;
    }
}
