/*
 * A RelativeLayout whose children are clipped to a rounded rectangle that callers can move and
 * resize, as HMRoundCornerAnimator does frame by frame. Every constructor installs the outline
 * provider and turns on clipping to the outline. setRoundOutline stores the rectangle and calls
 * invalidateOutline, so the provider is asked again.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

public class HMRoundCornerClipRelativeLayout extends RelativeLayout {

    private static final String TAG = "HMRoundCornerClipRelativeLayout";
    /**
     * Current clip rectangle: offset and size, all 0 until setRoundOutline is first called.
     */
    private int width, height, left, top;
    private float radius;

    public HMRoundCornerClipRelativeLayout(Context context) {
        super(context);
        changeOutline();
    }

    public HMRoundCornerClipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeOutline();
    }

    public HMRoundCornerClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeOutline();
    }

    public HMRoundCornerClipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeOutline();
    }

    private void changeOutline() {
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
    }

    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // A width or height of 0 or less falls back to the current measured size. Before
            // any setRoundOutline the radius is 0, so the outline is the full measured rectangle.
            int w = width > 0 ? width : view.getMeasuredWidth();
            int h = height > 0 ? height : view.getMeasuredHeight();
            outline.setRoundRect(new Rect(left, top, w + left, h + top), radius);
        }
    };

    /**
     * Example: (10, 20, 100, 50, 8) clips to the rectangle (10,20)-(110,70) with 8 px corners.
     */
    public void setRoundOutline(int left, int top, int width, int height, float radius) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.radius = radius;
        invalidateOutline();
    }
}
