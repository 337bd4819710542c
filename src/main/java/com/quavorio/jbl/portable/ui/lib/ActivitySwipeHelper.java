/*
 * Moves the activity's decor view with a drag that starts near the left edge and animates it back
 * to rest, or off to the right before finishing the activity. Touches are ignored while the
 * manager disallows sliding or an animation runs. Every slide goes through one 200 ms animator,
 * whose running state blocks new drags.
 */
package com.quavorio.jbl.portable.ui.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe back for a SlideBackManager activity: a drag that starts at the left edge moves the
 * screen with the finger; let go past a third of the width, the screen slides out and the
 * activity finishes, else it slides back.
 */
class ActivitySwipeHelper implements SwipeIntercept {

    /**
     * Width of the touch zone in dp; converted to pixels on each event.
     */
    private static final int EDGE_DP = 24;
    private final SlideBackManager manager;
    private final Activity activity;
    private ValueAnimator animator;
    private boolean dragging;
    private float downX;

    ActivitySwipeHelper(SlideBackManager manager) {
        this.manager = manager;
        this.activity = manager.getSlideActivity();
    }

    private View content() {
        return activity.getWindow().getDecorView();
    }

    @Override
    public boolean processTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to the normal touch handling.
        if (!manager.supportSlideBack() || !manager.canBeSlideBack() || getIsSlideAnimPlaying()) {
            return false;
        }
        float edge = EDGE_DP * activity.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the edge zone starts a drag: density 3 gives 72 px.
                dragging = ev.getX() <= edge;
                downX = ev.getX();
                if (dragging) manager.onEdgeTouched(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Dragging left of the start point is held at 0, so the screen never moves left.
                float dx = Math.max(0, ev.getX() - downX);
                content().setTranslationX(dx);
                // Fraction of the width dragged: 270 px of 1080 reports 0.25.
                manager.onSliderPercent(0, dx / content().getWidth());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                manager.onEdgeTouched(false);
                // With width 1080 the screen must be past 360 px to finish; otherwise it springs
                // back.
                if (content().getTranslationX() > content().getWidth() / 3f) {
                    scrollToFinish();
                } else {
                    slideTo(0, false);
                }
                return true;
            default:
                return dragging;
        }
    }

    @Override
    public void scrollToFinish() {
        // The manager is told before the slide out starts.
        manager.onActivityAboutToFinish();
        slideTo(content().getWidth(), true);
    }

    @Override
    public void scrollToEnter(boolean isRightSlide) {
        // Starts fully off screen on the chosen side, then slides in to 0.
        content().setTranslationX(isRightSlide ? content().getWidth() : -content().getWidth());
        slideTo(0, false);
    }

    @Override
    public void finishSwipeImmediately() {
        if (animator != null) animator.cancel();
        content().setTranslationX(0);
    }

    @Override
    public boolean getIsSlideAnimPlaying() {
        return animator != null && animator.isRunning();
    }

    private void slideTo(float x, boolean finish) {
        // Each slide starts from the current offset, so an interrupted drag continues smoothly.
        animator = ValueAnimator.ofFloat(content().getTranslationX(), x).setDuration(200);
        animator.addUpdateListener(a -> content().setTranslationX((float) a.getAnimatedValue()));
        if (finish) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The activity finishes only once the slide out has ended.
                    activity.finish();
                }
            });
        }
        animator.start();
    }
}
