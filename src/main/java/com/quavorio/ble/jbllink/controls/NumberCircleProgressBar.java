/*
 * Draws a progress circle with an optional percentage label. initNumberCircleProgressBar sets
 * limits, colours, sizes and mode in one call, and the setters change single values and
 * invalidate. onDraw turns progress into a fraction of max and draws it either as a stroked arc or
 * as a filled segment, then centres the rounded percentage text.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress with the percentage in its middle. rotate draws the done part as an arc from 12
 * o'clock; fill fills the circle from the bottom.
 */
public class NumberCircleProgressBar extends View {
    public enum NumberCircleProgressBarFillMode {rotate, fill}

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean showText;
    private int startAngle;
    private NumberCircleProgressBarFillMode fillMode = NumberCircleProgressBarFillMode.rotate;

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initNumberCircleProgressBar(int max, int progress, boolean showText, int textSize, int startAngle,
                                            int ringColor, int textColor, int ringWidth, NumberCircleProgressBarFillMode fillMode) {
        this.max = max;
        this.progress = progress;
        this.showText = showText;
        this.startAngle = startAngle;
        this.fillMode = fillMode;
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // The fraction done; a max of 0 or less gives 0 rather than a division by zero.
        float done = max > 0 ? (float) progress / max : 0;
        if (fillMode == NumberCircleProgressBarFillMode.rotate) {
            ringPaint.setStyle(Paint.Style.STROKE);
            // The sweep begins startAngle degrees clockwise from 12 o'clock, e.g. startAngle 0 at
            // half done draws 180 degrees from the top down the right side.
            canvas.drawArc(oval, startAngle - 90, 360 * done, false, ringPaint);
        } else {
            ringPaint.setStyle(Paint.Style.FILL);
            // The sweep is centred on 6 o'clock (90 degrees) and closed by a chord, so the filled
            // segment rises from the bottom: at 0.5 it starts at 0 and sweeps 180, filling the
            // lower half.
            canvas.drawArc(oval, 90 - 180 * done, 360 * done, false, ringPaint);
        }
        if (showText) {
            // The baseline is placed so the text's ascent and descent are centred vertically; e.g.
            // 0.456 done shows 46%.
            canvas.drawText(Math.round(done * 100) + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        }
    }
}
