/*
 * Produces the lowercase hex text of a string's SHA-256 digest. The public entry rejects null or
 * empty text, encodes it with the platform default charset, hashes it through hashTemplate, then
 * hex-encodes each digest byte.
 */
package com.quavorio.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {

    private static final String ALGORITHM_SHA_256 = "SHA-256";
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
                                                        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static String encryptSHA256ToString(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        return encryptSHA256ToString(data.getBytes());
    }

    private static String encryptSHA256ToString(byte[] data) {
        return toHexString(hashTemplate(data, ALGORITHM_SHA_256));
    }

    private static String toHexString(byte[] bytes) {
        // Each byte becomes two hex characters, so the capacity is double the byte count: a
        // 32-byte SHA-256 digest gives 64 characters.
        final StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            // Masking with 0xF0 before the unsigned shift keeps the index in 0..15 even for
            // negative bytes, so byte 0xAB yields 'a' and then 'b'.
            ret.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
            ret.append(HEX_DIGITS[b & 0x0F]);
        }

        return ret.toString();
    }

    /**
     * @param algorithm Encrypt algorithm
     * @return Encrypted bytes. null will be returned if bytes is null or empty.
     */
    static byte[] hashTemplate(byte[] bytes, String algorithm) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

}
