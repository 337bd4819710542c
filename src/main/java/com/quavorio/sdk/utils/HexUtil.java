/*
 * Conversions between bytes and hex or binary text. The encoders build hex from one lowercase
 * digit table, while the decoders and the int parser use Integer.parseInt with radix 16.
 */
package com.quavorio.sdk.utils;

import com.quavorio.log.Logger;

import java.nio.charset.StandardCharsets;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lowercase hex of the bytes; "" for null. */
    public static String encodeHexStr(byte[] data) {
        return encodeHexStr(data, true);
    }

    public static String encodeHexStr(byte[] data, boolean toLowerCase) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking drops the sign bits of the shift: byte 0xAB is -85, >> 4 gives -6, and &
            // 0x0F gives 0x0A, the digit 'a'.
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return toLowerCase ? sb.toString() : sb.toString().toUpperCase();
    }

    public static String encodeHexStr(Byte[] data) {
        if (data == null) {
            return "";
        }
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = data[i];
        }
        return encodeHexStr(bytes);
    }

    public static byte[] decodeHex(char[] data) {
        // The output is half the input length, rounded down, so a trailing odd character is
        // ignored: "abc" gives one byte from "ab".
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair parses to 0..255 and the cast wraps: "ff" gives 255, stored as -1; a non-hex
            // pair throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(new String(data, i * 2, 2), 16);
        }
        return out;
    }

    public static byte[] hexStringToByteArray(String hex) {
        return decodeHex(hex.toCharArray());
    }

    /** Hex of UTF-8 bytes back to the text. */
    public static String hexStringToString(String hex) {
        return new String(hexStringToByteArray(hex), StandardCharsets.UTF_8);
    }

    /** The value of a token's hex text; 0 (logged with the token) when it is no hex number. */
    public static int parseHexStringToInt(String hex, String token) {
        try {
            // A value above the int range fails too: "ffffffff" is logged and gives 0.
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            Logger.e("HexUtil", "token " + token + ": not hex: " + hex);
            return 0;
        }
    }

    /** Eight characters a byte, most significant bit first: 0x05 gives "00000101". */
    public static String bytes2BinStr(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 8);
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                // & 1 keeps only the shifted bit, so negative bytes still print exactly eight
                // digits.
                sb.append((b >> bit) & 1);
            }
        }
        return sb.toString();
    }
}
