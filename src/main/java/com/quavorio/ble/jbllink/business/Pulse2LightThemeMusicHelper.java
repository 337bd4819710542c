/*
 * Downloads the zipped light-theme sound files into the app music folder through
 * NetworkStreamHelper, passing the progress and completion callbacks straight through. Exceptions
 * thrown by the call are printed and swallowed, so the caller gets no failure signal from this
 * method.
 */
package com.quavorio.ble.jbllink.business;

import com.quavorio.ble.jbllink.AppConfigHelper;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.network.NetworkStreamHelper;

public class Pulse2LightThemeMusicHelper
{
	public static final String pulse2_light_theme_music_url = "http://files.vendor.example/Pulse2/sound/files.zip";
	
	public static void downloadLightThemeMusic(MyAction downloadProgressChangedAction, 
			MyAction downloadCompletedAction)
	{
		try
		{
			NetworkStreamHelper.DownloadFile(pulse2_light_theme_music_url, 
							AppConfigHelper.AppMusicPath, 
							downloadProgressChangedAction, downloadCompletedAction);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
