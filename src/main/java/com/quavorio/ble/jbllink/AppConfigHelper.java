package com.quavorio.ble.jbllink;

import android.content.Context;

import com.quavorio.ble.jbllink.io.DirectoryHelper;

/**
 * APP配置文件路径
 */
public class AppConfigHelper {

	 
	public static String AppName = "JBL Connect";
	
	public static String AppLogPath = "";
	
	public static String AppUpdatePath = "";
	
	public static String AppMusicPath = "";
	
	/**
	 * Create the app path 
	 */
	public static void CreateAppPath(){
		// This reads MyApplication.Instance, so it must run only after MyApplication.onCreate has
		// assigned it. Until then all three paths stay empty strings.
		AppLogPath = MyApplication.Instance.getDir("Log", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppLogPath);
		
		AppUpdatePath = MyApplication.Instance.getDir("Update", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppUpdatePath);
		
		AppMusicPath = MyApplication.Instance.getDir("Music", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppMusicPath);
	}
}
