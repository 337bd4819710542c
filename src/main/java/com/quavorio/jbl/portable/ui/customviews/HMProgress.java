/*
 * Draws progress over max as a pie inside the largest centred square, an orange wedge over a grey
 * disc, with the percentage as text. Setting either value redraws the view.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle that fills clockwise with the progress, with the percentage in the middle.
 */
public class HMProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public HMProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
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
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF(getWidth() / 2f - size / 2, getHeight() / 2f - size / 2, getWidth() / 2f + size / 2, getHeight() / 2f + size / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(255, 89, 1));
        // Math.max(1, max) avoids dividing by zero when max is 0 or negative. The sweep starts at
        // -90 degrees, which is 12 o'clock. For example, progress 25 of max 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(1, max), true, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 5);
        // Integer division truncates, so progress 2 of max 3 shows 66%. Progress is not clamped,
        // so 150 of 100 shows 150%.
        canvas.drawText(progress * 100 / Math.max(1, max) + "%", getWidth() / 2f, getHeight() / 2f + size / 14, paint);
    }
}
