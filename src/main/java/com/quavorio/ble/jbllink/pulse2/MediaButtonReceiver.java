/*
 * Receives media-button broadcasts and drops any that arrive within 2000 ms of the previous one.
 * The rest go to the static MediaStateChangedAction as true for a play key and false for any other
 * key, and the broadcast is then aborted.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.log.Logger;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = MediaButtonReceiver.class.getSimpleName();
    public static MyAction MediaStateChangedAction = null;
    /**
     * Set when the class loads, so a button event within 2 seconds of loading is also dropped.
     */
    static long msCurTime = System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 过滤2秒内的物理控制操作
        if (System.currentTimeMillis() - msCurTime < 2000) {
            // The timestamp is refreshed even for dropped events, so presses arriving every second
            // keep being ignored until a gap of 2 seconds occurs.
            msCurTime = System.currentTimeMillis();
            return;
        }
        msCurTime = System.currentTimeMillis();
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keyCode = keyEvent.getKeyCode();
        boolean bPlay = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY;
        if (MediaStateChangedAction != null)
            MediaStateChangedAction.OnAction(bPlay);
        Logger.i(TAG," onReceive bPlay="+bPlay);
        abortBroadcast();
    }
}
