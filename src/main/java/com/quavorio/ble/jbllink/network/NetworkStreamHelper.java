/*
 * Downloads a URL into a local file in 10 KB chunks, reporting progress through a callback and
 * firing a completion callback once the download ends. The connection and the cancel flag are
 * static, so only one download can be tracked at a time. Another thread can stop the transfer by
 * setting the cancel flag or by calling disconnect.
 */
package com.quavorio.ble.jbllink.network;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.io.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStreamHelper {
	/**
	 * Holds the connection of the download in progress, or null; DownloadFile sets it and
	 * disconnect clears it.
	 */
	public static HttpURLConnection con = null;
	public static void disconnect(){
		if(con!=null){
			con.disconnect();
			con=null;
		}
	}
	/**
	 * Checked after each read; setting it to true ends the loop early and suppresses the
	 * completion callback.
	 */
	public static boolean bCancelDownloadFile=false;
	/**
	 * 下载文件
	 * @param address
	 *            文件的地址
	 * @param fileName
	 *            文件的路线地址
	 * @throws Exception
	 */
	public static void DownloadFile(String address,
			String fileName, MyAction downloadProgressChangedAction,
			MyAction downloadCompletedAction)
			throws Exception {
		// Cleared at the start so that a cancel left over from an earlier download does not stop
		// this one.
		bCancelDownloadFile=false;
		URL url = new URL(address);
		con = (HttpURLConnection) url.openConnection();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
		is = con.getInputStream();
		File file = FileHelper.CreateFile(fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		// getContentLength gives -1 when the server sends no length, so the progress callback may
		// receive -1 as the total.
		long totalLen = con.getContentLength();
		long curLen = 0;
		fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024*10];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			// The flag is tested after a read, so the chunk just read is dropped and not written
			// when a cancel is seen.
			if (bCancelDownloadFile)break;
			fos.write(buffer, 0, len);
			curLen += len;
			if (downloadProgressChangedAction != null) {
				downloadProgressChangedAction.OnAction(totalLen, curLen);
			}
		}
		fos.flush();
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} finally {
				// Runs even if closing a stream throws, so the shared connection is always
				// released and reset to null.
				disconnect();
			}
		}
		// A cancelled download skips the completion callback and resets the flag. If an exception
		// was thrown earlier, neither branch runs.
		if (!bCancelDownloadFile) {
			if (downloadCompletedAction != null) 
				downloadCompletedAction.OnAction();
		} else bCancelDownloadFile = false;
	}
}
