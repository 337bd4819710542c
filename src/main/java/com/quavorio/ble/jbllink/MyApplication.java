/*
 * Runs once per process at startup. It records the singleton and the version name, sets up the
 * private directories, a click timer and an uncaught-exception handler, then copies the saved log
 * files into a public Downloads folder.
 */
package com.quavorio.ble.jbllink;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.utils.DeviceClickHelper;
import com.quavorio.ble.jbllink.utils.MyUncaughtExceptionHandler;
import com.quavorio.ble.jbllink.utils.UIHelper;

import java.io.File;

/**
 * MyApplication 应用程序的入口
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate and null before then; copyLog2DownloadPath reads it.
	 */
	public static MyApplication Instance;
	
	public static Activity currentActivity = null;
	
	public String appVersion;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Instance is assigned before the calls below, which use it.
		Instance = this;
		appVersion = UIHelper.getAppVersionName(Instance);
		
		//创建应用程序缓存目录
		AppConfigHelper.CreateAppPath(Instance);
		
		//设置点击计时
		DeviceClickHelper.setTimer();
		
		MyUncaughtExceptionHandler.SetOnUncaughtExceptionHandler();
		
		//将Log目录的日志文件拷贝到下载目录下
		copyLog2DownloadPath();
	}
	
	/**
	 * 将Log目录的日志文件拷贝到下载目录下
	 */
	private void copyLog2DownloadPath(){
		//Log文件所在目录
		File logFile = Instance.getDir("Log", Context.MODE_PRIVATE);
		File[] logs = logFile.listFiles();
		
		String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		// For a log named x.log, the destination becomes <Downloads>/JBL Connect/Log/x.log,
		// because the trailing slash lets the file name be appended directly.
		filePath = filePath + "/JBL Connect/Log/";
		
		for (int i = 0; i < logs.length; i++) {
			File file = logs[i];
			
			String fileName = filePath + file.getName();
			FileHelper.CopyFile(file.getAbsolutePath(), fileName);
		}
		
	}
}
