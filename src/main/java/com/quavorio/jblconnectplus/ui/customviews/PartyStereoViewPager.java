/*
 * A ViewPager whose touch paging can be switched off: after disableScrollable(true) it neither
 * intercepts nor handles touches, so swipes do not change pages.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class PartyStereoViewPager extends ViewPager {

    private boolean discbleScro = false;

    public PartyStereoViewPager(Context context) {
        super(context);
    }

    public PartyStereoViewPager(Context context, RecycleButton.ButtonType type) {
        super(context);
    }

    public PartyStereoViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScrollable(boolean b) {
        discbleScro = b;
    }

    /**
     * Returning false while disabled leaves touches to the children and stops the pager from
     * starting a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (discbleScro)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (discbleScro)
            return false;
        else
            return super.onTouchEvent(ev);
    }
}
