/*
 * Registers and unregisters MediaButtonReceiver with the AudioManager as the media button event
 * receiver. The component is kept in a static field so that unregistering uses the same one. A
 * second unregister, or one with no prior register, does nothing.
 */
package com.quavorio.ble.jbllink.business;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.receivers.MediaButtonReceiver;

public class MediaButtonHelper {
	static ComponentName mediaButtonComponent = null;

	public static void registerMediaButtonReceier(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonComponent = new ComponentName(context,
				MediaButtonReceiver.class.getName());
		am.registerMediaButtonEventReceiver(mediaButtonComponent);
	}

	public static void unRegisterMediaButtonReceier(Context context) {
		if (mediaButtonComponent != null) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			am.unregisterMediaButtonEventReceiver(mediaButtonComponent);
			mediaButtonComponent = null;
		}
	}

	/**
	 * Static action slot; nothing in this class assigns or fires it.
	 */
	public static MyAction a2dpPlayingStateChangedAction;
}
