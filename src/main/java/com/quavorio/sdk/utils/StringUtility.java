package com.quavorio.sdk.utils;

import android.content.Context;

import com.quavorio.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringUtility {
    /** Reverses the byte order of a hex string: "3412" gives "1234". */
    public static String changeToLittleEndian(String hex) {
        StringBuilder sb = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** The asset's text; null when it cannot be read. */
    public static String readAssetsFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e("StringUtility", "readAssetsFile " + name, e);
            return null;
        }
    }

    /** substring with both ends cut to the string's length. */
    public static String safeSubString(String s, int begin, int end) {
        int to = Math.min(end, s.length());
        return begin >= to ? "" : s.substring(begin, to);
    }
}
