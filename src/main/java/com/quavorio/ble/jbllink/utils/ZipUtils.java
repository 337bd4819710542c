/*
 * Unpacks a zip archive into a folder, walking its entries in order. Folder entries are created;
 * file entries get their parent folders created and are copied through an 8 KB buffer, overwriting
 * any existing file. The archive and each stream are closed by try-with-resources, even on
 * failure.
 */
package com.quavorio.ble.jbllink.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Extracts every entry of the zip file into dir, folders included. The callers check the
     * entry names against dir first.
     */
    public static void unzip(String zipFile, String dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip need not list folder entries, so each file's parent folders are made
                // before writing.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
