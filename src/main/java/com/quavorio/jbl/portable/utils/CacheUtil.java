/*
 * Stores each value by Java serialization in a file named by its key inside a subdirectory of the
 * app cache, and reads it back the same way. Failures are logged and never thrown.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;

import com.quavorio.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files under the app's cache directory, one file per key.
 */
public class CacheUtil {

    private static final String TAG = "CacheUtil";
    private final File dir;

    private CacheUtil(File dir) {
        this.dir = dir;
    }

    public static CacheUtil get(Context context) {
        // The directory is created on every call if it does not yet exist.
        File dir = new File(context.getCacheDir(), "CacheUtil");
        dir.mkdirs();
        return new CacheUtil(dir);
    }

    public void put(String key, Serializable value) {
        // The key is used directly as the file name, and writing replaces any earlier value for
        // that key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // The caller cannot tell a failed write from a successful one.
            Logger.e(TAG, "put " + key + " failed: " + e);
        }
    }

    /**
     * Null when nothing is stored under the key or it cannot be read.
     */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        // A missing key returns null without logging.
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The stored class must still deserialize, or the read fails and null is returned.
            return in.readObject();
        } catch (Exception e) {
            Logger.e(TAG, "getAsObject " + key + " failed: " + e);
            return null;
        }
    }
}
