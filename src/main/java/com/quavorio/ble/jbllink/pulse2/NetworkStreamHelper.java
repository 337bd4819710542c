/*
 * Downloads a URL into a file in 10 KB chunks over one static HttpURLConnection. It reports
 * progress after each chunk and runs a completion action only when the download was not cancelled.
 * Cancelling is done through a static flag that is checked between chunks, and disconnect() can
 * drop the shared connection from outside.
 */
package com.quavorio.ble.jbllink.pulse2;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.sdk.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStreamHelper {
    /**
     * A single static connection shared by all callers; a second download started at the same time
     * replaces it.
     */
    public static HttpURLConnection con;

    public static void disconnect() {
        if (con != null) {
            con.disconnect();
            con = null;
        }
    }

    public static boolean bCancelDownloadFile = false;

    public static void DownloadFile(String urlString, String fileName,final MyAction progressAction, final MyAction completeAction) throws Exception {

        // Cleared at the start so that a cancel left over from earlier cannot stop this download.
        bCancelDownloadFile = false;

        URL myUrl = new URL(urlString);
        con = (HttpURLConnection) myUrl.openConnection();
        InputStream input = con.getInputStream();
        FileOutputStream output = null;
        try {

        File destinationFile = FileUtil.createFile(fileName);
        if (!destinationFile.exists()) {
            destinationFile.createNewFile();
        }

        // Holds -1 when the server sends no length, and progress receives that value unchanged.
        long fileSize = con.getContentLength();

        output = new FileOutputStream(destinationFile);

        byte[] data = new byte[10 * 1024];//the number of bytes to download each time 10k
        int bytesRead;//the number of bytes that had really been read
        long totalSize = 0;//the current download progress
        while ((bytesRead = input.read(data)) != -1) {
            // Checked after a read and before its write, so the chunk just read is dropped.
            if (bCancelDownloadFile)
                break;
            output.write(data, 0, bytesRead);
            totalSize += bytesRead;
            // Reports the expected size and the bytes written so far. For a 25,600-byte file read
            // in full chunks, the totals are 10240, 20480 and 25600.
            if (progressAction!=null)
                progressAction.OnAction(fileSize, totalSize);

        }
        output.flush();
        } finally {
            // Nested finally blocks close the output, then the input, then the connection, and
            // each runs even if the one before it throws.
            try {
                if (output != null)
                    output.close();
            } finally {
                try {
                    input.close();
                } finally {
                    if (con != null)
                        con.disconnect();
                    con = null;
                }
            }
        }

        // A cancelled download skips completeAction and clears the flag.
        if (!bCancelDownloadFile) {

            if (completeAction != null)
                completeAction.OnAction();
        } else {
            bCancelDownloadFile = false;

        }
    }
}
