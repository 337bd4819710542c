/*
 * Resolves three private app directories, for logs, updates and music, and stores their absolute
 * paths in static strings that other code reads after startup.
 */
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
	public static void CreateAppPath(Context context){
		// Until this has run all three paths stay empty strings.
		AppLogPath = context.getDir("Log", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppLogPath);
		
		AppUpdatePath = context.getDir("Update", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppUpdatePath);
		
		AppMusicPath = context.getDir("Music", Context.MODE_PRIVATE).getAbsolutePath();
		DirectoryHelper.CreateDir(AppMusicPath);
	}
}
