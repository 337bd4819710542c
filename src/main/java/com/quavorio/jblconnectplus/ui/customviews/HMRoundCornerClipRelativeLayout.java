/*
 * Clips this RelativeLayout and its children to a rounded rectangle set by left, top, width,
 * height and radius. Every constructor installs the outline provider and turns on outline
 * clipping. setRoundOutline stores new values and asks the view to rebuild its outline, which
 * calls getOutline again with those values.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

public class HMRoundCornerClipRelativeLayout extends RelativeLayout {
    private static final String TAG = HMRoundCornerClipRelativeLayout.class.getSimpleName();

    private int left;
    private int top;
    private int width;
    private int height;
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

    /**
     * Field initializers run before the constructor body, so this provider already exists when
     * changeOutline installs it.
     */
    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // A zero size falls back to the current measured size. Before the first
            // setRoundOutline call, the outline is the measured rect with radius 0.
            int w = width > 0 ? width : view.getMeasuredWidth();
            // Only positive sizes are used as given; a zero or negative size falls back to the
            // measured size.
            int h = height > 0 ? height : view.getMeasuredHeight();
            outline.setRoundRect(
                    new Rect(left, top, left + w, top + h), radius);
        }
    };

    public void setRoundOutline( int left, int top, int width, int height, float radius) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.radius = radius;
        // Makes the new clip apply without waiting for a relayout.
        invalidateOutline();
    }
}
