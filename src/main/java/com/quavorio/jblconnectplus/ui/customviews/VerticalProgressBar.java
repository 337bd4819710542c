/*
 * Draws a ProgressBar turned a quarter turn so it fills from bottom to top. Measuring and the size
 * callback swap width and height, so the base class lays itself out as a horizontal bar as long as
 * the view is tall, and onDraw rotates the canvas to match.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with swapped dimensions so the bar is laid out vertically
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swap the result back so the view takes the tall, narrow box.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class sees the height as its width, matching the swapped measurement.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 and then translating by -height maps a point (x, y) of the horizontal
        // bar to (y, height - x): x = 0 lands on the bottom edge and x = height on the top edge.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }
}
