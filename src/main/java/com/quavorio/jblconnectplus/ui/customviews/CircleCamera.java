/*
 * Draws a ring centred in the view with a four-armed crosshair inside it, the arms stopping short
 * of both the centre and the ring. All four constructors set the same paint and sizes. The
 * dimension resources read last overwrite the earlier literal and integer values, so only
 * camera_circle_radius, camera_circle_stroke_width, camera_circle_radius_stroke_width and
 * camera_circle_margin shape the drawing. setColor recolours only the ring; the crosshair stays
 * white.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.ble.jbllink.R;

public class CircleCamera extends View {

    /**
     * Ring paint, stroked and anti-aliased; its stroke width is reapplied from strokeWidth on
     * every draw.
     */
    Paint paint;

    /**
     * Gap in pixels at the centre between opposite arms, and between each arm's tip and the ring's
     * inner edge.
     */
    int margin = 5;

    public CircleCamera(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);

        // The literal and integer assignments here are replaced a few lines later by the dimension
        // values.
        margin = 5;
        radius = getResources().getInteger(R.integer.circle_camera_radius);
        strokeWidth = 10;
        strokeWidthInner = 5;
        radius = (int) getResources().getDimension(R.dimen.camera_circle_radius);
        strokeWidth = (int) getResources().getDimension(R.dimen.camera_circle_stroke_width);
        strokeWidthInner = (int) getResources().getDimension(R.dimen.camera_circle_radius_stroke_width);
        margin = (int) getResources().getDimension(R.dimen.camera_circle_margin);
    }

    /**
     * Ring radius in pixels, measured to the middle of the stroke.
     */
    int radius;

    int strokeWidth;
    /**
     * strokeWidth is the ring's stroke; strokeWidthInner is the crosshair arms' stroke.
     */
    int strokeWidthInner;

    /**
     * Returns the ring radius in pixels.
     */
    public int getRadius() {
        return radius;
    }

    public CircleCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);

        margin = 5;
        radius = getResources().getInteger(R.integer.circle_camera_radius);
        strokeWidth = 10;
        strokeWidthInner = 5;
        radius = (int) getResources().getDimension(R.dimen.camera_circle_radius);
        strokeWidth = (int) getResources().getDimension(R.dimen.camera_circle_stroke_width);
        strokeWidthInner = (int) getResources().getDimension(R.dimen.camera_circle_radius_stroke_width);
        margin = (int) getResources().getDimension(R.dimen.camera_circle_margin);
    }

    public CircleCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);

        margin = 5;
        radius = getResources().getInteger(R.integer.circle_camera_radius);
        strokeWidth = 10;
        strokeWidthInner = 5;
        radius = (int) getResources().getDimension(R.dimen.camera_circle_radius);
        strokeWidth = (int) getResources().getDimension(R.dimen.camera_circle_stroke_width);
        strokeWidthInner = (int) getResources().getDimension(R.dimen.camera_circle_radius_stroke_width);
        margin = (int) getResources().getDimension(R.dimen.camera_circle_margin);
    }

    public CircleCamera(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);

        margin = 5;
        radius = getResources().getInteger(R.integer.circle_camera_radius);
        strokeWidth = 10;
        strokeWidthInner = 5;
        radius = (int) getResources().getDimension(R.dimen.camera_circle_radius);
        strokeWidth = (int) getResources().getDimension(R.dimen.camera_circle_stroke_width);
        strokeWidthInner = (int) getResources().getDimension(R.dimen.camera_circle_radius_stroke_width);
        margin = (int) getResources().getDimension(R.dimen.camera_circle_margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        // The crosshair paint is built on each draw and is always white, which is why setColor
        // leaves the arms unchanged.
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(strokeWidthInner);
        paint2.setAntiAlias(true);
        // The centre comes from the canvas size; the stroke straddles radius, covering radius ±
        // strokeWidth/2.
        canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius, paint);

        // Left arm, from margin/2 left of centre to margin short of the ring's inner edge.
        // Example: centre 150, radius 100, strokeWidth 10, margin 5 gives a line from x 147.5 to
        // 60, 5 px clear of the inner edge at 55.
        canvas.drawLine(canvas.getWidth() / 2.0f - margin / 2.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.0f - radius + strokeWidth / 2.0f + margin, canvas.getHeight() / 2.0f, paint2);

        // Right arm, mirroring the left one across the centre.
        canvas.drawLine(canvas.getWidth() / 2.0f + margin / 2.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.0f + radius - strokeWidth / 2.0f - margin, canvas.getHeight() / 2.0f, paint2);

        // Upper arm, the same construction on the vertical axis.
        canvas.drawLine(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f - margin / 2.0f, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f - radius + strokeWidth / 2.0f + margin, paint2);

        // Lower arm, mirroring the upper one.
        canvas.drawLine(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f + margin / 2.0f, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f + radius - strokeWidth / 2.0f - margin, paint2);
    }

    /**
     * Changes only the ring colour, then redraws.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

}
