/*
 * A ViewPager whose swipe handling can be switched off. When canScroll is false, both touch
 * interception and touch handling return false before the parent's code runs, so the pager neither
 * claims nor reacts to drags.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HMViewPager extends ViewPager {

    private boolean canScroll = true; //Whether swiping is allowed, enabled by default

    public HMViewPager(Context context) {
        super(context);
    }

    public HMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll  && super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
