/*
 * A ViewPager whose swiping depends on the global Constants.VIEWPAGE_SCROLLABLE flag. When the
 * flag is false, both touch interception and touch handling return false, so the pager ignores
 * drags and leaves them to other views.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.quavorio.jbl.portable.constants.Constants;

/**
 * @description: Light show view pager
 **/
public class LightShowViewPager extends ViewPager {

    public LightShowViewPager(Context context) {
        super(context);
    }

    public LightShowViewPager(Context context, RecycleButton.ButtonType type) {
        super(context);

    }

    public LightShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(Constants.VIEWPAGE_SCROLLABLE) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * The flag is read on every event, so changing it takes effect on the next touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(Constants.VIEWPAGE_SCROLLABLE) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

}
