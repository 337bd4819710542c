/*
 * Installs a process-wide handler that writes each uncaught stack trace to a timestamped text file
 * under the app log path, then, for a thread named main, passes the crash to the earlier handler
 * or kills the process.
 */
package com.quavorio.ble.jbllink.utils;

import android.util.Log;

import com.quavorio.ble.jbllink.AppConfigHelper;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class MyUncaughtExceptionHandler {
	

	// 捕捉bug
	public static void SetOnUncaughtExceptionHandler() {
		// Read before replacing so main-thread crashes still reach it.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				String logfileName = DateTimeHelper.getCurrentDateTime2() + ".txt";
				String fullpath = AppConfigHelper.AppLogPath + "/" + logfileName;
				PrintWriter pw = null;
				try {
					pw = new PrintWriter(fullpath);
				    ex.printStackTrace(pw);
					pw.flush();
				} catch (FileNotFoundException e) {
					Log.i("hello",e.getMessage());
				}

				if (pw != null) pw.close();

				// Other threads end after logging; the process keeps running.
				if (thread.getName().compareToIgnoreCase("main") == 0) {
					if (defaultHandler != null) {
						defaultHandler.uncaughtException(thread, ex);
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(10);
					}
				}
			}
		});
	}
}
