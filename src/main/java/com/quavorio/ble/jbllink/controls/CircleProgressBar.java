/*
 * Draws a ring progress indicator. initCircleProgressBar gives both paints the same stroke style,
 * cap and width, each with its own colour. Each setter stores its value and invalidates, so onDraw
 * repaints the full background ring and then the progress arc over it.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: the background ring and, from 12 o'clock clockwise, the progress arc.
 */
public class CircleProgressBar extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCircleProgressBar(int bgColor, int fgColor, Paint.Cap cap, int width) {
        for (Paint p : new Paint[]{bgPaint, fgPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(cap);
            p.setStrokeWidth(width);
        }
        bgPaint.setColor(bgColor);
        fgPaint.setColor(fgColor);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        fgPaint.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the stroke, which is centred on the path,
        // stays inside the view; after initCircleProgressBar both paints have this width.
        float half = fgPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // The arc starts at -90 degrees (12 o'clock) and sweeps 360*progress/max clockwise, e.g.
        // 25 of 100 gives 90 degrees; a max of 0 or less draws nothing instead of dividing by
        // zero.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, fgPaint);
    }
}
