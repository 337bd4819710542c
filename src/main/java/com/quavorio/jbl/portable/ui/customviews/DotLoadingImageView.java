/*
 * Spins its image as a loading indicator by feeding a repeating 0 to 360 degree animation into
 * setRotation, one turn every 1500ms at constant speed. When it is detached from a window while
 * spinning, it stops and restarts on the next attach.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavorio.jbl.portable.R;

public class DotLoadingImageView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator rotationAnimator;

    private boolean resumeOnAttach;

    public DotLoadingImageView(Context context) {
        this(context, null);
    }

    public DotLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化动画，绑定监听
     */
    private void init() {
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setDuration(1500);
        rotationAnimator.addUpdateListener(this);
        setImageResource(R.drawable.svg_icon_vector_loading);
    }

    //监听更新旋转控件
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is a Float in degrees, applied as the view's rotation around its
        // pivot.
        setRotation((Float) animation.getAnimatedValue());
    }

    public void start(int resId) {
        setImageResource(resId);
        start();
    }

    /**
     * 开启动画
     */
    public void start() {
        // Cancelling first makes a repeated start begin again from 0 degrees.
        if (rotationAnimator != null) {
            if (rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
            }
            rotationAnimator.start();
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        // Clearing resumeOnAttach means an explicit stop also cancels a pending resume on
        // reattach.
        resumeOnAttach = false;
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            start();
            resumeOnAttach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running state must be read before stop(), because stop() clears resumeOnAttach;
        // reversing the order would lose the resume.
        boolean running = rotationAnimator != null && rotationAnimator.isRunning();
        stop();
        resumeOnAttach = running;
        super.onDetachedFromWindow();
    }
}
