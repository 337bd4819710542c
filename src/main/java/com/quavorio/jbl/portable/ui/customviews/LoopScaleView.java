/*
 * Keeps a float value clamped to [minScaleValue, maxScaleValue] and draws ticks around it, one per
 * step of 0.5 / scaleItemSize, spaced 12 dp apart. On touch down it records the finger position
 * and the value. While the finger moves it turns horizontal movement into whole steps. On lift it
 * either reports the dragged value or treats the gesture as a tap on a side third. All touches are
 * ignored while available is false.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Frequency ruler of the radio page. The current scale sits in the middle; a tap on the left or
 * right third steps it down or up by one scale item, a drag moves it and reports the new value
 * when the finger lifts.
 */
public class LoopScaleView extends View {

    public interface OnAddOrMinusScaleListener {
        void onAdd(Float value);

        void onMinus(Float value);
    }

    public interface OnValueChangeListener {
        void onValueChange(Float newValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minScaleValue = 87.5f;
    private float maxScaleValue = 108f;
    private float currentScale = 87.5f;
    /** scale items per 0.5 (MHz): the step is 0.5 / scaleItemSize */
    private int scaleItemSize = 5;
    private boolean available = true;
    private float downX;
    private float downScale;
    private boolean dragged;
    private OnAddOrMinusScaleListener addOrMinusScaleListener;
    private OnValueChangeListener valueChangeListener;

    public LoopScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        // If min exceeds max, the result is min. With the defaults, 120 becomes 108 and 80 becomes
        // 87.5. The min and max setters do not re-clamp the current value.
        this.currentScale = Math.max(minScaleValue, Math.min(maxScaleValue, currentScale));
        invalidate();
    }

    public void setMinScaleValue(float minScaleValue) {
        this.minScaleValue = minScaleValue;
        invalidate();
    }

    public void setMaxScaleValue(float maxScaleValue) {
        this.maxScaleValue = maxScaleValue;
        invalidate();
    }

    public void setScaleItemSize(int scaleItemSize) {
        this.scaleItemSize = Math.max(1, scaleItemSize);
        invalidate();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setOnAddOrMinusScaleListener(OnAddOrMinusScaleListener listener) {
        addOrMinusScaleListener = listener;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    /**
     * The default scaleItemSize of 5 gives 0.1 per tick. setScaleItemSize keeps the size at least
     * 1, so this never divides by zero.
     */
    private float step() {
        return 0.5f / scaleItemSize;
    }

    private float itemWidth() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float h = getHeight();
        paint.setColor(Color.GRAY);
        paint.setTextSize(h / 5);
        // half reaches past both edges. On a 360 px view at density 2 (24 px per item), cx is 180
        // and half is 8.
        int half = (int) (cx / itemWidth()) + 1;
        // The centre is snapped to the nearest tick index. A value between ticks shifts every tick
        // by its fractional offset in x.
        long center = Math.round(currentScale / step());
        for (int i = -half; i <= half; i++) {
            long index = center + i;
            float value = index * step();
            // The 1e-3 margin keeps end ticks whose float product lands just outside the range,
            // such as 87.49999 for 87.5.
            if (value < minScaleValue - 1e-3 || value > maxScaleValue + 1e-3) continue;
            float x = cx + (index * step() - currentScale) / step() * itemWidth();
            // A major tick falls every scaleItemSize*2 indices, which is each whole 1.0. With size
            // 5, index 880 is 88.0. Major ticks are taller and labelled with the rounded value.
            boolean major = index % (scaleItemSize * 2) == 0;
            canvas.drawLine(x, h / 2, x, major ? h * 0.1f : h / 3, paint);
            if (major) canvas.drawText(String.valueOf(Math.round(value)), x, h * 0.8f, paint);
        }
        paint.setColor(Color.rgb(255, 89, 1));
        canvas.drawRect(cx - 2, 0, cx + 2, h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!available) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScale = currentScale;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved counts items dragged, and moving left raises the value. Once it reaches
                // one item, dragged stays true for the rest of the gesture.
                float moved = (downX - event.getX()) / itemWidth();
                if (Math.abs(moved) >= 1) dragged = true;
                // Measuring from downScale avoids drift. A 2.6-item drag from 90.0 with step 0.1
                // gives 90.3.
                if (dragged) setCurrentScale(downScale + Math.round(moved) * step());
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    if (valueChangeListener != null) valueChangeListener.onValueChange(currentScale);
                } else if (event.getX() < getWidth() / 3f) {
                    setCurrentScale(currentScale - step());
                    if (addOrMinusScaleListener != null) addOrMinusScaleListener.onMinus(currentScale);
                } else if (event.getX() > getWidth() * 2 / 3f) {
                    setCurrentScale(currentScale + step());
                    if (addOrMinusScaleListener != null) addOrMinusScaleListener.onAdd(currentScale);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
