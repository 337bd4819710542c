package com.quavorio.jbl.portable.ui.lib;

import android.view.MotionEvent;

public interface SwipeIntercept {
    /**
     * Returning true keeps the event from normal dispatch in SwipeBackActivity.
     */
    boolean processTouchEvent(MotionEvent ev);
    void scrollToFinish();
    void scrollToEnter(boolean isRightSlide);
    void finishSwipeImmediately();
    boolean getIsSlideAnimPlaying();
}
