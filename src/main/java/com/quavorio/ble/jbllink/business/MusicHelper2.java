/*
 * Plays one looping effect sound through a SoundPool held in static fields. startMusic first tears
 * down any previous pool. It builds a new pool only when no other music is active and the effect's
 * MP3 exists, and playback starts asynchronously once the load listener fires. stopMusic stops,
 * unloads and releases the pool and clears the field.
 */
package com.quavorio.ble.jbllink.business;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quavorio.ble.jbllink.AppConfigHelper;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.utils.StringHelper;

public class MusicHelper2
{ 
	private static int stream_id = -1;
	private static SoundPool sp = null;

	
	public static void startMusic(Activity activity, String effectName)
	{
		stopMusic();
		
		if (StringHelper.IsNullOrEmpty(effectName))
			return;
		
		if (isBackgroundMusicActive(activity) == true)
			return;
		
		// The check ignores case, so "Stars", "STARS" and "stars" all load star.mp3.
		if (effectName.equalsIgnoreCase("stars"))
			effectName = "star";
		
		String musicUrl = AppConfigHelper.AppMusicPath + "/" + effectName.toLowerCase() + ".mp3";
		
		if (FileHelper.IsFileExit(musicUrl))
		{
			// The pool allows at most one stream. Playing is deferred to onLoadComplete because
			// load returns before the file is decoded.
			sp =  new SoundPool(1, AudioManager.STREAM_MUSIC, 0);  
	        stream_id = sp.load(musicUrl, 1);  		        
	        sp.setLoop(stream_id, -1);
	        
	        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
	        {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					// A loop value of -1 repeats the sound until it is stopped, and volumes and
					// rate of 1 play it unchanged. stream_id here holds the sample ID that load
					// returned.
					sp.play(stream_id, 1, 1, 1, -1, 1);	
				}
			});
		}
	}
	
	public static boolean isMusicPlaying()
	{
		// Returns true as soon as a pool exists, including while the sample is still loading.
		return (sp == null) ? false : true;
	}
	
	public static void stopMusic()
	{
		if (sp != null)
		{
			sp.stop(stream_id);
			sp.unload(stream_id);
			sp.release();
			sp = null;
		}
	}
	
	public static boolean isBackgroundMusicActive(Context context)
    {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        return am.isMusicActive();
    }
}
