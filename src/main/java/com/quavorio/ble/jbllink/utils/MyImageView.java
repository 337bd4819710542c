/*
 * Plays a list of drawable resources as a timed animation in an ImageView. start clears any
 * running chain and posts the first step. Each step decodes one frame, shows it and posts the next
 * step. A frame's durationMs is the wait before that frame appears, not how long it stays: with
 * durations 100 and 200, frame 0 shows at 100 ms and frame 1 at 300 ms. The last frame then stays
 * on screen.
 */
package com.quavorio.ble.jbllink.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends ImageView {


    /**
     * One animation step: the drawable to decode and the delay in milliseconds before it is shown.
     */
    public static class Frame {
        public int resId;
        public int durationMs;
    }

    private List<Frame> frames = null;

    public MyImageView(Context context) {
        super(context);
    }

    /**
     * Must be called before start with a non-empty list. start reads get(0), so an empty list
     * throws there.
     */
    public void setFrames(ArrayList<Frame> frameArray) {
        frames = frameArray;
    }

    public void start() {
        // Removing pending steps first lets start restart the animation mid-play without two
        // chains posting frames at once.
        handler.removeCallbacks(frameRunnable);
        frameIndex = 0;
        final Frame frame = frames.get(0);
        handler.postDelayed(frameRunnable, frame.durationMs);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created with the view, so each step runs on the looper of the thread that built the view.
     */
    Handler handler = new Handler();
    int frameIndex = 0;

    Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (frameIndex < frames.size()) {
                Frame frame = frames.get(frameIndex);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frame.resId);
                setImageBitmap(bitmap);
                frameIndex ++;
                // Once past the last frame, no further step is posted and the final bitmap stays
                // shown.
                if (frameIndex >= frames.size()) {
                    //all frames have been played
                    return;
                }
                Frame nextFrame = frames.get(frameIndex);
                handler.postDelayed(frameRunnable, nextFrame.durationMs);
            }
        }
    };
}
