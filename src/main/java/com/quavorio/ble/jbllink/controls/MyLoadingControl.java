/*
 * Custom LinearLayout that shows a frame-animated loading image and can also spin that image in
 * 30-degree steps. Construction inflates the layout and starts the image's AnimationDrawable at
 * once, but rotation runs only after startRotation is called. Each rotation step is posted to a
 * Handler with a 50 ms delay and runs a 1 ms ObjectAnimator on the image's rotation property. The
 * step's end callback posts the next step, so the loop keeps itself going. The fields fromDegree,
 * rotationStarted, rotationPaused and currentRotation are shared between that loop and the window
 * attach and detach callbacks.
 */
package com.quavorio.ble.jbllink.controls;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.pulse2.MyAnimatorListener;

public class MyLoadingControl extends LinearLayout{
    /**
     * Frame animation taken from the inflated ImageView in init; iniAnimationDrawable appends its
     * frames to this same object, so it is only usable after init.
     */
    AnimationDrawable animationDrawable;
    ImageView ivShow;
    LayoutInflater mInflater;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the view; every rotation step goes through it and onDetachedFromWindow empties
     * it.
     */
    Handler handler = new Handler();
    /**
     * Start angle of the next rotation step; it grows by 30 per step and is reset to 0 once it
     * reaches 360.
     */
    float fromDegree = 0;
    /**
     * Set by startRotation and never cleared; onAttachedToWindow reads it to decide whether there
     * is a loop to resume.
     */
    boolean rotationStarted = false;
    /**
     * True from a detach until the next attach; while it is true, a finished step does not
     * schedule another.
     */
    boolean rotationPaused = false;
    /**
     * Most recent step animator, kept so onDetachedFromWindow can cancel a step that is still
     * running.
     */
    ObjectAnimator currentRotation;

    public MyLoadingControl(Context context) {
        super(context);
        init(context);
    }

    public MyLoadingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLoadingControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Plain cast with no conversion; a resource that is not a BitmapDrawable throws
     * ClassCastException here.
     */
    private BitmapDrawable drawableToBitamp(Drawable drawable){
        BitmapDrawable bd=(BitmapDrawable) drawable;
        return bd;
    }

    /**
     * Appends 43 frames, loading_003 through loading_045, each shown for 30 ms, so one pass over
     * these frames lasts 43 × 30 = 1290 ms. They go after any frames the drawable already holds,
     * and the call must come after init or animationDrawable is null.
     */
    private void iniAnimationDrawable(){
        Drawable drawable;
        BitmapDrawable bmp;

        drawable = getResources().getDrawable(R.drawable.loading_003);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_004);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_005);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_006);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_007);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_008);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_009);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_010);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_011);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_012);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_013);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_014);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_015);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_016);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_017);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_018);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_019);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_020);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_021);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_022);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_023);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_024);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_025);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_026);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_027);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);


        drawable = getResources().getDrawable(R.drawable.loading_028);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_029);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_030);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_031);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_032);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_033);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_034);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_035);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_036);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_037);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_038);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_039);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_040);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_041);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_042);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_043);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_044);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);

        drawable = getResources().getDrawable(R.drawable.loading_045);
        bmp = drawableToBitamp(drawable);
        animationDrawable.addFrame(bmp, 30);
    }

    /**
     * Inflates uc_my_loading_control as children of this view, then reads the ImageView's
     * drawable. The cast requires that drawable to be an AnimationDrawable, and starting it here
     * makes the frame animation play from construction on without any further call.
     */
    private void init(Context context){
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.uc_my_loading_control, this);

        ivShow = (ImageView)findViewById(R.id.ivShow) ;
        animationDrawable = (AnimationDrawable)ivShow.getDrawable();
        animationDrawable.start() ;
    }

    /**
     * Runs one step from fromDegree to fromDegree + 30. From 0 the steps go 0→30, 30→60, …,
     * 330→360; the next call sees 360, resets to 0 and runs 0→30, so a full turn is 12 steps. The
     * exact float comparison holds because every value is a whole multiple of 30, which a float
     * stores exactly.
     */
    private void rotateAnimation(){
        if (fromDegree == 360f)
            fromDegree = 0f;

        ObjectAnimator rotation = ObjectAnimator.ofFloat(ivShow, "rotation", fromDegree, fromDegree + 30);
        // Advanced at once, so fromDegree already holds this step's end angle when the end
        // callback schedules the next step.
        fromDegree += 30;
        // The 1 ms duration makes each step a near-instant 30-degree jump; the pace comes from the
        // 50 ms delay in startRotation, so a 12-step turn takes a little over 600 ms.
        rotation.setDuration(1);
        // Ending a step schedules the next one, so once started the rotation repeats while the
        // control is attached. Detaching pauses it and attaching again resumes it.
        rotation.addListener(new MyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Read when the step ends, not when it began, so a detach during a running step
                // stops the chain here.
                if (!rotationPaused)
                    startRotation();

                super.onAnimationEnd(arg0);
            }
        });

        // Stored before start so a cancel from onDetachedFromWindow reaches the step currently in
        // flight.
        currentRotation = rotation;
        rotation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach rotationPaused is still false, so nothing happens here; only a
        // detach followed by an attach resumes the loop, and only if startRotation was called at
        // some point.
        if (rotationPaused) {
            rotationPaused = false;
            if (rotationStarted)
                startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before cancel: cancelling an animator also ends it, and the end callback checks this
        // flag, so setting it afterwards would let that callback post a new step while detached.
        rotationPaused = true;
        // Drops any step still waiting out its 50 ms delay; a null token removes every callback
        // and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
        if (currentRotation != null)
            currentRotation.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Starts the rotation loop: it waits 50 ms on the handler, then rotates one
     * step. Calling it again while a loop runs starts a second, interleaved loop that shares
     * fromDegree.
     */
    public void startRotation(){
        // Recorded so a later reattach knows to restart the loop.
        rotationStarted = true;
        handler.postDelayed(new Runnable(){
            public void run() {
                rotateAnimation();
            }
        }, 50);
    }
}
