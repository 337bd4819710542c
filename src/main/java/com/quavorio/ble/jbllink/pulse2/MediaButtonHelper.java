/*
 * Registers MediaButtonReceiver with AudioManager as the app's media-button target and unregisters
 * it again. The registered component is kept in a static field, so unregistering passes the same
 * component and a second unregister returns early.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.quavorio.ble.jbllink.MyAction;

public class MediaButtonHelper {
    static ComponentName mediaButtonComponent ;

    public static MyAction a2dpPlayingStateChangedAction ;
    public static void registerMediaButtonReceier(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(context, MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
    }

    public static void unRegisterMediaButtonReceier(Context context) {
        if (mediaButtonComponent == null)
            return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        mediaButtonComponent = null;
    }
}
