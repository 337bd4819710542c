/*
 * Turns a media-button broadcast into a play or pause request for the static playbackController,
 * then aborts the broadcast. Presses less than two seconds apart are dropped. The static lastPlay
 * keeps the toggle state from one broadcast to the next.
 */
package com.quavorio.ble.jbllink.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.jblconnectplus.logging.AppLogger;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = MediaButtonReceiver.class.getSimpleName();
    /**
     * Assigned from outside this class. While it is null, presses are still debounced and logged,
     * but nothing acts on them.
     */
    public static ClickAction playbackController;
    /**
     * Starts at class load, so a press within two seconds of that moment is dropped as well.
     */
    static long lastKeyTime = System.currentTimeMillis();
    static boolean lastPlay = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignore presses that arrive within two seconds of the previous one
        if (System.currentTimeMillis() - lastKeyTime < 2000) {
            // A dropped press also moves the timestamp forward. Presses spaced 1.5 s apart
            // therefore keep being dropped until a gap of two seconds comes.
            lastKeyTime = System.currentTimeMillis();
            return;
        }
        lastKeyTime = System.currentTimeMillis();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int eventCode = event.getKeyCode();
        // The play/pause toggle flips the last state sent; any other key code gives false.
        final boolean bPlay = eventCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ? !lastPlay : eventCode == KeyEvent.KEYCODE_MEDIA_PLAY;
        // Stored before the controller call, so the next toggle flips the value just chosen: from
        // false, PLAY_PAUSE gives true and a second PLAY_PAUSE gives false.
        lastPlay = bPlay;
        if(playbackController != null) {
            playbackController.onPlayPause(bPlay);
        }
        AppLogger.debug(TAG + " onReceive bPlay=" + bPlay);
        // For an ordered broadcast, this stops receivers of lower priority from getting the same
        // key.
        abortBroadcast();
    }
}
