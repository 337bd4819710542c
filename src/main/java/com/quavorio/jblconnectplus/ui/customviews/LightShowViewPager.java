/*
 * A ViewPager whose paging by touch depends on the shared static flag
 * AppConstants.lightShowSwipeEnabled. The flag is read on every event, so changing it takes effect
 * on the next touch without recreating the pager.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.jblconnectplus.constants.AppConstants;

public class LightShowViewPager extends ViewPager {

    public LightShowViewPager(Context context) {
        super(context);
    }

    /**
     * The button type argument is ignored; this behaves exactly like the one-argument constructor.
     */
    public LightShowViewPager(Context context, RecycleButton.ButtonType type) {
        super(context);
    }

    public LightShowViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(AppConstants.lightShowSwipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }else {
            // Returning false leaves the gesture to the child views, so the pager never starts a
            // drag.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(AppConstants.lightShowSwipeEnabled) {
            return super.onTouchEvent(ev);
        }else {
            // Not consuming the event means the pager does not move in response to touches it
            // receives directly.
            return false;
        }
    }
}
