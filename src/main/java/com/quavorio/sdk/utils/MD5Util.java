/*
 * Hashes a file's bytes or a string with MD5 and returns the digest as 32 hex characters, or null
 * on any failure.
 */
package com.quavorio.sdk.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 获取文件MD5值
     *
     * @param fileName 文件绝对路径
     * @return MD5
     */
    public static String md5ForFile(String fileName) {
        try {
            InputStream inputStream = new FileInputStream(fileName);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, length);
            }
            inputStream.close();
            byte[] bytes = md5.digest();
            return toHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取字符串MD5值
     *
     * @param origin 字符串
     * @return MD5
     */
    public static String md5ForString(String origin) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The input is upper-cased before hashing and the hex is lowercased afterwards, so
            // "abc" and "ABC" give the same digest. A null origin throws inside the try and gives
            // null.
            byte[] bytes = md5.digest(origin.toUpperCase().getBytes(StandardCharsets.UTF_8));
            return toHexString(bytes).toLowerCase();
        } catch (Exception e) {
        }
        return null;
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (final byte element : b) {
            // Masking with 0xf0 before the unsigned shift keeps the high nibble in 0..15 even for
            // negative bytes, so byte -1 yields "FF".
            sb.append(HEX_DIGITS[(element & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[element & 0x0f]);
        }
        return sb.toString();
    }
}
