/*
 * Turns an int into its four big-endian bytes through a DataOutputStream; for example 258 gives
 * {0, 0, 1, 2} and -1 gives four 0xFF bytes. Each call builds its own streams and keeps no state.
 */
package com.quavorio.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class BinaryUtil {

    /**
     * to byte Array (big-endian), null on failure
     */
    public static byte[] int2ByteArray(int i) {
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(i);
            dos.flush();
            dos.close();
            result = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
