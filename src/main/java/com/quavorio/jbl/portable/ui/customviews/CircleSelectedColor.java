/*
 * Draws one filled, anti-aliased circle centred in the view, red until setColor repaints it in
 * another colour.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.jbl.portable.R;

public class CircleSelectedColor extends View {

    Paint paint;
    int radius;

    public CircleSelectedColor(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // The radius comes from a dimension resource in pixels, truncated to int; each constructor
        // sets up the same paint and radius.
        radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
    }

    public CircleSelectedColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
    }

    public CircleSelectedColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        radius = (int) getResources().getDimension(R.dimen.camera_moving_circle_radius);
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre comes from the canvas size, and the circle is not shrunk to fit, so a view
        // smaller than twice the radius clips it.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);
    }


    /**
     * Changes only the fill colour and requests a redraw.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
