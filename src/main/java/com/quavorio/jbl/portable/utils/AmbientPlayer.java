/*
 * Keeps one process-wide instance, created lazily by get with double-checked locking on a volatile
 * field. The constructor loads sound data through the helper singleton using the application
 * context, then builds a handler on the main looper and a handler on a started background
 * HandlerThread. Both handlers currently only defer to the default handling, and play and stop
 * have empty bodies.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class AmbientPlayer {

    /**
     * volatile lets the double-checked locking in get publish a fully built instance to other
     * threads.
     */
    private static volatile AmbientPlayer instance = null;
    private Handler countDownHandler;
    private HandlerThread countDownHandlerThread;

    private int totalTime = 3600;
    private int mMillisUntilFinished = 1500;

    private AmbientSoundHelper soundHelper;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private Handler uiHandler = null;

    /**
     * Passes the application context to loadData because this instance lives for the whole
     * process.
     */
    private AmbientPlayer(Context context) {
        soundHelper = AmbientSoundHelper.Companion.getInstance();
        soundHelper.loadData(context.getApplicationContext());
        initHandler();
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static AmbientPlayer get(Context context) {
        if (instance == null) {
            synchronized (AmbientPlayer.class) {
                if (instance == null) {
                    instance = new AmbientPlayer(context);
                }
            }
        }
        return instance;
    }

    private void initHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };

        countDownHandlerThread = new HandlerThread("count-down-thread");
        // the thread has no looper until it is started
        countDownHandlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so this step must
        // follow start.
        countDownHandler = new Handler(countDownHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    public void play() {
    }

    public void stop() {
    }

}
