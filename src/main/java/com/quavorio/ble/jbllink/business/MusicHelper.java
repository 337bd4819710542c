/*
 * Keeps at most one LoopMediaPlayer in a static field and drives it from static calls. startMusic
 * replaces any current player with one for the effect's MP3 under the app music folder, and the
 * pause and resume calls act on that player only while it exists.
 */
package com.quavorio.ble.jbllink.business;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.quavorio.ble.jbllink.AppConfigHelper;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.utils.StringHelper;

public class MusicHelper
{ 
	private static LoopMediaPlayer loopMediaPlayer = null;

	public static void startMusic(Activity activity, String effectName)
	{
		// Stopping first means that a call with an empty name or a missing file still ends earlier
		// playback and leaves no player behind.
		stopMusic();
		
		if (StringHelper.IsNullOrEmpty(effectName))
			return;
		
		// The name is lower-cased before use, so an effect "Rain" resolves to AppMusicPath +
		// "/rain.mp3".
		String musicUrl = AppConfigHelper.AppMusicPath + "/" + effectName.toLowerCase() + ".mp3";
		
		if (FileHelper.IsFileExit(musicUrl))
		{
			loopMediaPlayer = new LoopMediaPlayer(musicUrl);
			MediaButtonHelper.registerMediaButtonReceier(activity);
		}
	}
	
	public static boolean isMusicPlaying()
	{
		if (loopMediaPlayer == null)
			return false;
		else
			return loopMediaPlayer.isPlaying();
	}
	
	public static void pauseMusic()
	{
		if (loopMediaPlayer != null)
			loopMediaPlayer.pauseMusic();
	}
	
	public static void resumeMusic()
	{
		if (loopMediaPlayer != null)
			loopMediaPlayer.resumeMusic();
	}
	
	public static void stopMusic()
	{
		if (loopMediaPlayer != null)
		{
			loopMediaPlayer.stopAndRelease();
			// Clearing the field makes isMusicPlaying return false, and later stop, pause and
			// resume calls do nothing.
			loopMediaPlayer = null;
		}
	}
	
	public static boolean isBackgroundMusicActive(Context context)
    {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        return am.isMusicActive();
    }
}
