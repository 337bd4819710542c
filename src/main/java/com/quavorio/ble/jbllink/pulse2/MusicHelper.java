/*
 * Static front end for looping background music. startMusic stops any current track, plays the
 * matching mp3 from the app music directory through one shared LoopMediaPlayer, and registers the
 * media-button receiver. The other methods forward to that player when one exists.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.quavorio.ble.jbllink.utils.StringHelper;
import com.quavorio.sdk.utils.FileUtil;

public class MusicHelper {
    private static LoopMediaPlayer loopMediaPlayer;


    public static void startMusic(Activity context, String name) {
        stopMusic();
        if (StringHelper.IsNullOrEmpty(name))
            return;
        // Names are lowercased into file names, e.g. "Rain" becomes AppMusicPath + "/rain.mp3".
        // When the file is missing, nothing plays and the receiver is not registered.
        String path = AppConfigHelper.AppMusicPath + "/" + name.toLowerCase() + ".mp3";
        if (FileUtil.isFileExist(path)) {
            loopMediaPlayer = new LoopMediaPlayer(path);
            MediaButtonHelper.registerMediaButtonReceier(context);
        }
    }
    public static boolean isMusicPlaying() {
        if(loopMediaPlayer==null) {
            return false;
        }
        return loopMediaPlayer.isPlaying();
    }

    public static void pauseMusic() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.pauseMusic();
        }
    }

    public static void resumeMusic() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.resumeMusic();
        }
    }

    public static void stopMusic() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.stopAndRelease();
            loopMediaPlayer = null;
        }
    }

    public static boolean isBackgroundMusicActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isMusicActive();
    }
}
