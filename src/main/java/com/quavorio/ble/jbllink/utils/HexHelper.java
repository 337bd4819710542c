/*
 * Converts between bytes and hex text, two lower-case digits per byte with the high nibble first;
 * e.g. byte 0xAA encodes to aa and decodes back.
 */
package com.quavorio.ble.jbllink.utils;

/**
 * Lower-case hex text to and from bytes (the frame parser matches lower-case "aa..").
 */
public class HexHelper {
    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] decodeHex(char[] hex) {
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            // An odd trailing digit is ignored, since the output length is hex.length / 2.
            out[i] = (byte) (Character.digit(hex[2 * i], 16) << 4 | Character.digit(hex[2 * i + 1], 16));
        }
        return out;
    }
}
