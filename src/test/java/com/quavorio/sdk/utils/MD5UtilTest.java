/*
 * Hashes a temp file holding "firmware" with MD5Util.md5ForFile and compares the upper-case hex
 * digest; a path with no file gives null rather than an exception.
 */
package com.quavorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** The firmware download is checked against the MD5 that the OTA config gives. */
public class MD5UtilTest {
    @Test
    public void firmwareFileDigest() throws Exception {
        File f = File.createTempFile("firmware", ".bin");
        Files.write(f.toPath(), "firmware".getBytes(StandardCharsets.UTF_8));
        assertEquals("74B5B5E9570EFC5C0553BB327CD41940", MD5Util.md5ForFile(f.getPath()));
        // The "missing-" prefix names a file in the temp directory that is never created.
        assertNull(MD5Util.md5ForFile(new File(f.getParentFile(), "missing-" + f.getName()).getPath()));
    }
}
