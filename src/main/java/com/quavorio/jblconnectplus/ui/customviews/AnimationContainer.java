/*
 * Plays a frame-by-frame animation on an ImageView by posting a Runnable to a Handler, which shows
 * one frame and then re-posts itself after that frame's duration. Frames sit in an ordered list,
 * and mIndex walks through it, wrapping back to 0 after the last frame. Two flags work together:
 * mShouldRun records whether playback is wanted and is set by start() and cleared by stop() or
 * removeAllFrames(), while mIsRunning records whether a tick loop is alive, so start() never posts
 * a second loop. On newer platforms each frame is decoded into one reused mutable Bitmap. A shared
 * instance from getInstance() lasts until stop() clears it.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.quavorio.jblconnectplus.logging.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AnimationContainer {
    private static final String TAG = "AnimationContainer";

    /**
     * When true, frames go to setImageDrawable; when false, they replace the view's background.
     */
    private boolean mIsSetResource;
    /**
     * Index of the frame shown most recently. init() sets it to -1 so that the first getNext()
     * call returns frame 0.
     */
    private int mIndex;
    private boolean mShouldRun;
    /**
     * Stays true while a tick is scheduled. start() reads it to avoid posting a second loop.
     */
    private boolean mIsRunning;
    /**
     * Once the referenced view is cleared, the next tick ends the loop and reports that it
     * stopped.
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    private Handler mHandler;
    private boolean isOneShotAnimation;
    /**
     * Reset to null by stop(), so the next getInstance() call builds a fresh container for the
     * view it is given.
     */
    private static AnimationContainer sInstance;
    /**
     * Holds the last decoded frame. It is passed back as inBitmap, so every frame decoded here
     * shares one Bitmap object, and decoding the next frame rewrites the pixels behind the
     * drawable already on screen.
     */
    private Bitmap mRecycleBitmap;

    /**
     * Handles one tick per run. The Context is only used to load frame resources.
     */
    private class FramesSequenceAnimation implements Runnable {

        Context viewContext;

        public FramesSequenceAnimation(Context viewContext) {
            this.viewContext = viewContext;
        }

        @Override
        public void run() {
            ImageView imageView = mSoftReferenceImageView.get();
            if (!mShouldRun || imageView == null) {
                mIsRunning = false;

                if (mOnAnimationStoppedListener != null) {
                    mOnAnimationStoppedListener.onAnimationStopped();
                }

                return;
            }

            mIsRunning = true;

            // While the view is not shown nothing is reposted, so the loop ends here without the
            // stopped listener and mIsRunning is cleared so a later start can post again.
            if (imageView.isShown()) {
                // getNext() advances mIndex before returning, so the frame change reported below
                // carries the index of the frame just shown.
                AnimationFrame animationFrame = getNext();

                Drawable drawable = getAnimationDrawable(viewContext, animationFrame.getResourceId());

                setAnimationDrawable(imageView, drawable);

                // One-shot playback ends right after the last index is shown; one more tick is
                // posted so the loop sees the cleared flag and calls the stopped listener.
                if (isOneShotAnimation && mIndex == mAnimationFrames.size() - 1) {
                    stop();
                    mHandler.postDelayed(this, animationFrame.getDuration());
                } else {
                    mHandler.postDelayed(this, animationFrame.getDuration());
                }
            } else {
                mIsRunning = false;
            }
        }
    }


    /**
     * Before Honeycomb the resource is loaded normally, with no reuse. After that, decoding is
     * mutable, which inBitmap reuse needs, and it writes into mRecycleBitmap whenever one exists.
     */
    private Drawable getAnimationDrawable(Context viewContext, int resourceId) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return viewContext.getResources().getDrawable(resourceId);

        BitmapFactory.Options optionsBuild = new BitmapFactory.Options();
        optionsBuild.inMutable = true;
        if (mRecycleBitmap != null) {
            optionsBuild.inBitmap = mRecycleBitmap;
        }

        mRecycleBitmap = BitmapFactory.decodeResource(viewContext.getResources(), resourceId, optionsBuild);

        return new BitmapDrawable(viewContext.getResources(), mRecycleBitmap);
    }

    /**
     * A null drawable leaves the view as it is, but the frame-changed listener is still called
     * with mIndex.
     */
    private void setAnimationDrawable(ImageView imageView, Drawable drawableAnimation) {
        if (drawableAnimation != null) {
            if (mIsSetResource)
                imageView.setImageDrawable(drawableAnimation);
            else
                imageView.setBackground(drawableAnimation);
        }

        if (mOnAnimationFrameChangedListener != null) {
            mOnAnimationFrameChangedListener.onAnimationFrameChanged(mIndex);
        }
    }

    private OnAnimationStoppedListener mOnAnimationStoppedListener;
    private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;

    /**
     * List order is play order. init() replaces this list with an empty one.
     */
    private ArrayList<AnimationFrame> mAnimationFrames;


    public AnimationContainer(ImageView imageView) {
        init(imageView);
    }

    /**
     * If an instance already exists it is returned as is, and the given view is ignored. Clearing
     * the recycle bitmap makes the next decode allocate a new Bitmap instead of writing into one
     * that an earlier view may still display.
     */
    public static AnimationContainer getInstance(ImageView imageView) {
        if (sInstance == null) sInstance = new AnimationContainer(imageView);
        sInstance.mRecycleBitmap = null;
        return sInstance;
    }

    /**
     * Wraps around the list. With three frames, mIndex moves -1→0→1→2→0. With no frames, mIndex
     * becomes 0 and get(0) throws IndexOutOfBoundsException.
     */
    private AnimationFrame getNext() {
        mIndex++;
        if (mIndex >= mAnimationFrames.size()) {
            mIndex = 0;
        }

        return mAnimationFrames.get(mIndex);
    }

    /**
     * Adds the frames after any that already exist, and gives each the same duration.
     */
    public void addAllFrames(int[] resourceIds, int durationMillis) {
        for (int id : resourceIds) {
            mAnimationFrames.add(new AnimationFrame(id, durationMillis));
        }
    }

    /**
     * Each Integer is unboxed, so a null element throws NullPointerException.
     */
    public void addAllFrames(ArrayList<Integer> resourceIds, int durationMillis) {
        for (int id : resourceIds) {
            mAnimationFrames.add(new AnimationFrame(id, durationMillis));
        }
    }

    /**
     * Inserts at the given position and shifts later frames back. The index must be between 0 and
     * size().
     */
    public void addFrame(int index, int resourceId, int durationMillis) {
        mAnimationFrames.add(index, new AnimationFrame(resourceId, durationMillis));
    }

    /**
     * Handler() binds to the calling thread's Looper, so call this from a Looper thread. A tick
     * already posted on the earlier handler still runs once, sees mShouldRun false, and reports
     * the stop.
     */
    public void init(ImageView imageView) {
        mAnimationFrames = new ArrayList<AnimationFrame>();
        mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
        mHandler = new Handler();
        if (mIsRunning) {
            stop();
        }
        mShouldRun = false;
        mIsRunning = false;
        mIndex = -1;
    }

    public boolean isIsSetResource() {
        return mIsSetResource;
    }

    /**
     * mIndex is kept, so frames added later carry on from wherever getNext() wraps to.
     */
    public void removeAllFrames() {
        if (mAnimationFrames != null)
            mAnimationFrames.clear();
        mShouldRun = false;
    }

    public void removeFrame(int index) {
        mAnimationFrames.remove(index);
    }

    public void replaceFrame(int index, int resourceId, int durationMillis) {
        mAnimationFrames.set(index, new AnimationFrame(resourceId, durationMillis));
    }

    public void setIsSetResource(boolean isSetResource) {
        mIsSetResource = isSetResource;
    }

    public void setOnAnimationFrameChangedListener(OnAnimationFrameChangedListener listener) {
        this.mOnAnimationFrameChangedListener = listener;
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
        this.mOnAnimationStoppedListener = listener;
    }

    /**
     * The mode and mShouldRun are updated even while running, so a live loop picks up the new
     * one-shot setting. The first frame shows on the Handler's next pass.
     */
    public synchronized void start(Context context, boolean isOneShotAnimation) {
        AppLogger.log(TAG + " start mIsRunning =" + mIsRunning);
        this.isOneShotAnimation = isOneShotAnimation;
        mShouldRun = true;

        if (mIsRunning) {
            return;
        }

        mHandler.post(new FramesSequenceAnimation(context));
    }

    /**
     * No callbacks are removed. The loop only ends at its next tick, where it calls the stopped
     * listener.
     */
    public synchronized void stop() {
        AppLogger.log(TAG + " stop");
        mShouldRun = false;
        sInstance = null;
    }

    public interface OnAnimationFrameChangedListener {
        void onAnimationFrameChanged(int index);
    }

    public interface OnAnimationStoppedListener {
        void onAnimationStopped();
    }

    public void addFrame(int resource, int duration) {
        mAnimationFrames.add(new AnimationFrame(resource, duration));
    }

    /**
     * Pairs a resource id with the delay, in milliseconds, before the next tick after this frame
     * is shown.
     */
    private class AnimationFrame {

        private int mResourceId;
        private int mDuration;
        private Context mContext;

        AnimationFrame(int resource, int duration) {
            mResourceId = resource;
            mDuration = duration;
        }

        public int getDuration() {
            return mDuration;
        }

        public int getResourceId() {
            return mResourceId;
        }
    }
}
