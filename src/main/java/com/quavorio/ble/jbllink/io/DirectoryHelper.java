/*
 * Wraps java.io.File to create a folder with its missing parents and to get a path's parent
 * folder, null if there is none.
 */
package com.quavorio.ble.jbllink.io;

import java.io.File;

public class DirectoryHelper {
    public static void CreateDir(String path) {
        new File(path).mkdirs();
    }

    public static String GetParentDir(String path) {
        return new File(path).getParent();
    }
}
