/*
 * Scroll view that declines a gesture whose first touch lands near the item given to setClickItem.
 * On each ACTION_DOWN, clickInView measures the touch's distance from that item's centre. It
 * compares that distance with a circle around the item widened by touchArea.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.logging.Logger;

public class ClickableScrollView extends ScrollView {

    /**
     * Static, so all instances share one value, and each constructor rewrites it to 80 dp in
     * pixels.
     */
    public static int touchArea;

    View mView;

    public void setClickItem(View mView) {
        this.mView = mView;
    }

    public ClickableScrollView(Context context) {
        super(context);
        initView(context);
    }

    public ClickableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClickableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        touchArea = StatusBarUtils.dpToPx(context, 80f);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN declines the gesture, so this view does not
                // handle the rest of that touch.
                if (clickInView(ev))
                    return false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    // True when the touch lies within the clicked item's circumscribed circle plus touchArea
    private boolean clickInView(MotionEvent ev) {
        Rect globalVisibleRect = new Rect();
        mView.getGlobalVisibleRect(globalVisibleRect);
        int[] location = new int[2];
        getLocationInWindow(location);
        // Shifts the touch into window coordinates so it can be compared with the item's global
        // visible rect.
        float x = ev.getX() + location[0];
        float y = ev.getY() + location[1];
        float centerX = (globalVisibleRect.left + globalVisibleRect.right) / 2;
        float centerY = (globalVisibleRect.top + globalVisibleRect.bottom) / 2;
        double pow = Math.pow(x - centerX, 2);
        double pow1 = Math.pow(y - centerY, 2);
        double dis = Math.sqrt(pow + pow1);
        // Half the rect height times sqrt(2) is the radius of the circle around a square of that
        // height: a 200 px tall item gives about 141.4, so with touchArea at 160 px a touch less
        // than 301.4 px away counts.
        double r2 = (float) ((globalVisibleRect.bottom - globalVisibleRect.top) / 2) * Math.sqrt(2);
        boolean overArea = dis < r2 + touchArea;
        if(!overArea) {
			Logger.log("ClickableScrollView", "globalVisibleRect = " + globalVisibleRect);
			Logger.log("ClickableScrollView", "x = " + x + " ,y = " + y + " ,centerX = " + centerX + " ,centerY = " + centerY + " , dis = " + dis + " , (r2) = " + r2);
        }
        return overArea;
    }
}
