/*
 * A vertical brightness slider drawn as a rounded lamp body with a draggable knob bitmap.
 * rectHeight holds the knob's y coordinate in pixels. Touch handling, setValue and
 * animateRectHeight all write it, and onDraw paints the dark track above it and the knob centered
 * on it. positionToValue and valueToPosition convert between that y and a value in the
 * BorderDimens MIN_VALUE..MAX_VALUE range, with the top of the body being MAX. Drags are reported
 * through OnDragListener, and the knob bitmap must be decoded in the constructor first, since
 * measuring, drawing and both conversions read its height.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.log.DebugLog;

public class LampView extends View {
    /**
     * Receives slider values already converted by positionToValue, never raw pixel positions.
     */
    public interface OnDragListener {
        void onDragMove(float position);

        void onDragEnd(float position);
    }

    private float left = 0;
    private float top = 0;
    private float lampWidth;
    private float extraHeight;
    private float cornerRadius;
    private Paint bodyPaint;
    private float dragOffset;
    private Paint trackPaint;
    /**
     * y coordinate of the knob center and of the bottom edge of the dark track, in view pixels; it
     * stays at 100 until a value or touch sets it.
     */
    private float rectHeight = 100;
    private Context context;
    private Bitmap brightnessBitmap;
    private Paint bitmapPaint;
    private Shader shader;
    private OnDragListener mListener;
    private MotionEvent lastEvent;
    private int startColor = Color.parseColor("#FFC36B");
    private int lightColor;

    // Maps a vertical position on the lamp body to a value between MIN_VALUE and MAX_VALUE
    private float positionToValue(float position) {

        // offset is the distance below the top of the body, which starts half a bitmap height down
        // so the knob can overhang. For example, with MIN 0, MAX 100, extraHeight 200 and a 40 px
        // bitmap, position 120 gives offset 100 and value 100 - 100*100/200 = 50, position 20
        // gives 100 and position 220 gives 0.
        float offset = position - brightnessBitmap.getHeight() / 2f;
        float value;
        float y = BorderDimens.MAX_VALUE - offset * (BorderDimens.MAX_VALUE - BorderDimens.MIN_VALUE) / (float) extraHeight;
        value = y;
        // Clamping holds positions past either end of the body at the nearest limit.
        if (value < BorderDimens.MIN_VALUE) {
            value = (BorderDimens.MIN_VALUE);
        }

        if (value > BorderDimens.MAX_VALUE) {
            value = (BorderDimens.MAX_VALUE);
        }

        return value;
    }

    /**
     * Inverse of positionToValue; the value is clamped first, so out-of-range input lands on an
     * end of the body, and with the numbers above 50 maps back to 120.
     */
    private float valueToPosition(float value) {
        if (value < BorderDimens.MIN_VALUE) {
            value = (BorderDimens.MIN_VALUE);
        }

        if (value > BorderDimens.MAX_VALUE) {
            value = (BorderDimens.MAX_VALUE);
        }

        return (BorderDimens.MAX_VALUE - value) * extraHeight / (BorderDimens.MAX_VALUE - BorderDimens.MIN_VALUE) + brightnessBitmap.getHeight() / 2f;
    }

    public void setOnDragListener(OnDragListener listener) {
        mListener = listener;
    }

    public OnDragListener getOnDragListener() {
        return mListener;
    }

    float scale = 1;
    private void initLamp(Context context) {
        lampWidth = BorderDimens.BORDER_WIDTH * BorderDimens.SCALE;// width of light body
        extraHeight = BorderDimens.BORDER_HEIGHT * BorderDimens.SCALE;// extra height of light's body
        cornerRadius = BorderDimens.BORDER_RADIUS * BorderDimens.SCALE;// the corner radius
        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        trackPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#424555"));
        // SRC_IN makes the track paint draw only where pixels already exist, so the dark track
        // rectangle takes the rounded shape of the body drawn before it.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        trackPaint.setXfermode(xfermode);
        // Decoded once here; its height sets the overhang above and below the body.
        brightnessBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brightness);
        bitmapPaint = new Paint();
    }

    private void init(Context context) {
        this.context = context;
        initLamp(context);
    }

    int touchState = 0;

    private boolean isTouchInside(MotionEvent event) {
        // The hit area is the whole measured box: the body width, and the body height plus half a
        // bitmap above and below it.
        if (event.getX() < left || event.getX() > left + lampWidth || event.getY() < top
                || event.getY() > top + brightnessBitmap.getHeight()+ extraHeight) {
            return false;
        }
        return true;
    }

    float animatedHeight = 0;
    float targetHeight = 0;

    public void animateRectHeight(float height, boolean animation) {
        // height is a slider value, not pixels; it is converted here to the knob's target y.
        rectHeight = valueToPosition(height);
        // The animation starts at the bottom of the view, so the knob slides up to its target.
        animatedHeight = top*2 + brightnessBitmap.getHeight()+ extraHeight;
        targetHeight = rectHeight;
        if (animation) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The background thread moves 3 px every 3 ms, writing rectHeight directly and
                    // requesting a redraw with postInvalidate, which may be called off the UI
                    // thread; it stops at the first step not above the target, so the knob can end
                    // up to 3 px higher.
                    while (animatedHeight > targetHeight) {
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        rectHeight = animatedHeight = animatedHeight - 3;
                        postInvalidate();
                    }
                }
            }).start();
        } else {
            // Without animation the converted target is drawn at once; invalidate here requires
            // the UI thread.
            invalidate();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting horizontal scrollability while visible lets a scrolling parent that asks its
        // children leave horizontal gestures to this view.
        return (getVisibility() == VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.log("onTouchEvent event.getAction() = " + event.getAction());
        switch (event.getAction()) {
            // A press outside the hit box moves nothing but is still consumed, so the view keeps
            // receiving the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                if (isTouchInside(event)) {
                    if (mListener != null) {
                        // The listener hears the value before rectHeight changes; both use the
                        // clamped y, so the reported value stays in range and the knob stays on
                        // the body.
                        mListener.onDragMove(positionToValue(clampTouchY(event.getY())));
                    }
                    rectHeight = clampTouchY(event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isTouchInside(event)) {
                    if (mListener != null) {
                        mListener.onDragMove(positionToValue(clampTouchY(event.getY())));
                    }
                    rectHeight = clampTouchY(event.getY());
                    invalidate();
                }
                return true;
            // Release reports the final value even when the finger has left the hit box, taken
            // from the clamped release y, and does not move the knob.
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onDragEnd(positionToValue(clampTouchY(event.getY())));
                }
                return true;
        }
        return true;
    }

    private float clampTouchY(float y) {
        // Limits y to the body's span, from half a bitmap below the top down to that point plus
        // extraHeight, which is the span positionToValue maps onto MAX..MIN.
        if (y < top + brightnessBitmap.getHeight() / 2f) {
            y = top + brightnessBitmap.getHeight() / 2f;
        }
        if (y > top + brightnessBitmap.getHeight() / 2f + extraHeight) {
            y = top + brightnessBitmap.getHeight() / 2f + +extraHeight;
        }
        return y;
    }

    private double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
    }

    public LampView(Context context) {
        super(context);
        init(context);
    }

    public LampView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LampView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LampView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses a software layer so the SRC_IN track composites against the body pixels drawn just
        // before it in this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        bodyPaint.setColor(lightColor);

        // Order matters: the body is drawn first in lightColor, then the track, which SRC_IN
        // confines to the body, covers it from its top down to rectHeight, so only the part below
        // the knob keeps lightColor.
        canvas.drawRoundRect(left, top + brightnessBitmap.getHeight() / 2f, left + lampWidth, top + brightnessBitmap.getHeight() / 2f + extraHeight, cornerRadius, cornerRadius, bodyPaint);
        canvas.drawRect(left, top + brightnessBitmap.getHeight() / 2f, left + lampWidth, rectHeight, trackPaint);
        float drawOrigin = rectHeight;
        // The knob bitmap is centered horizontally on the body and vertically on rectHeight.
        canvas.drawBitmap(brightnessBitmap, left + lampWidth / 2f - brightnessBitmap.getWidth() / 2f, drawOrigin - (brightnessBitmap.getHeight() / 2f), bitmapPaint);
    }

    public void setStartColor(int color) {
        this.startColor = color;
        invalidate();
    }
    public int getStartColor() {
        return startColor;
    }
    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setLightColor(int color) {
        this.lightColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Parent measure specs are overridden: the size is always the body width by the body
        // height plus one bitmap height.
        setMeasuredDimension((int) (left * 2 + lampWidth), (int) (top * 2 + brightnessBitmap.getHeight() + extraHeight));
    }

    /**
     * Raw pixel y, unconverted and unclamped; no redraw is requested.
     */
    public void setRectHeight(float rectHeight) {
        this.rectHeight = rectHeight;
    }
    public float getRectHeight() {
        return rectHeight;
    }

    public void setValue(String limit) {
        int color = -1;
        try {
            // limit is read as hexadecimal, so "1E" becomes 30; if parsing fails, -1 is passed on
            // and valueToPosition clamps it into range.
            color = Integer.parseInt(limit, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        rectHeight = valueToPosition(color);
        invalidate();
    }

    public void setValue(float limit) {
        // Float values jump straight to their position with no animation.
        animateRectHeight(limit, false);
    }
}
