/*
 * Draws one vertical track per band with a dot at the band's value, a line joining neighbouring
 * dots and titles along the bottom, and turns touches into new band values. Drawing and touch
 * share one vertical mapping, from 20 px below the top to 50 px above the bottom, so a dragged dot
 * lands under the finger. A press picks a band, moves change only that band, and lifting ends the
 * drag, with the listener told at each step.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Band equalizer: one vertical track per band, values from -(level-1)/2 to (level-1)/2 in steps of
 * one, a line through the band values, the band titles below. Dragging a band changes its value.
 */
public class Equalizer2View extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(double[] progress, boolean fromUser);

        void onSeekBlock();

        void onStartTrackingTouch();

        void onStopTrackingTouch(int currentIndex, double[] progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of steps on a track; 13 gives values from -6 to 6.
     */
    private int level = 13;
    private double[] values = new double[5];
    private String[] titles = new String[0];
    private boolean seekable = true;
    private int currentIndex = -1;
    private OnSeekBarChangeListener listener;

    public Equalizer2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.rgb(255, 89, 1));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLevel(int level, boolean is7Band, boolean is7BandUIOnly) {
        this.level = level;
        invalidate();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        invalidate();
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        // Stored as a copy, so later changes to the caller's array do not show; the band count
        // follows its length.
        this.values = values.clone();
        invalidate();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public void setListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float bandX(int i) {
        // Band centres split the width evenly: width 500 with 5 bands puts band 2 at x 250.
        return getWidth() * (i + 0.5f) / values.length;
    }

    private float valueY(double value) {
        float half = (level - 1) / 2f;
        float top = 20f, bottom = getHeight() - 50f;
        // Maps -half to the bottom and half to the top: level 13 at height 370 gives top 20 and
        // bottom 320, so value 0 lands at y 170.
        return (float) (bottom - (value + half) / (2 * half) * (bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < values.length; i++) {
            float x = bandX(i);
            linePaint.setAlpha(60);
            canvas.drawLine(x, valueY((level - 1) / 2f), x, valueY(-(level - 1) / 2f), linePaint);
            linePaint.setAlpha(255);
            canvas.drawCircle(x, valueY(values[i]), 12f, linePaint);
            if (i > 0) canvas.drawLine(bandX(i - 1), valueY(values[i - 1]), x, valueY(values[i]), linePaint);
            // Bands past the end of the titles array are drawn without a label.
            if (i < titles.length) canvas.drawText(titles[i], x, getHeight() - 10f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the touch is not consumed, so no drag starts.
        if (listener == null) return false;
        if (!seekable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) listener.onSeekBlock();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's x picks the band, clamped to the first and last: x 230 of width 500
                // with 5 bands gives band 2.
                currentIndex = Math.min(values.length - 1, Math.max(0, (int) (event.getX() * values.length / getWidth())));
                listener.onStartTrackingTouch();
                // fall through: the touch point sets the value at once
            case MotionEvent.ACTION_MOVE:
                // A move with no band picked, as after a lift or cancel, changes nothing.
                if (currentIndex < 0) return true;
                float half = (level - 1) / 2f;
                float top = 20f, bottom = getHeight() - 50f;
                // Inverse of valueY, rounded to whole steps: y 95 with top 20, bottom 320 and
                // level 13 gives 225/300 × 12 − 6 = 3.
                double v = Math.round((bottom - event.getY()) / (bottom - top) * 2 * half - half);
                values[currentIndex] = Math.max(-half, Math.min(half, v));
                invalidate();
                // The listener gets the view's own array, not a copy.
                listener.onProgressChanged(values, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentIndex >= 0) listener.onStopTrackingTouch(currentIndex, values);
                // Cleared so that a later move without a new press is ignored.
                currentIndex = -1;
                return true;
        }
        return true;
    }
}
