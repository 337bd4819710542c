/*
 * Draws a rounded gradient colour bar with a white rounded outline as a slider centred at mDownX,
 * and turns horizontal drags into colours. onMeasure must run first: it sets mViewWidth, which
 * every length scales from, and builds the gradient. A drag maps mDownX / mViewWidth to a colour
 * through ColorManager, reports it to the listener while moving and saves it on release. setColor
 * runs the reverse path, looking up a position fraction in the background and posting it to the
 * handler to move the slider. dismissBar swaps the slider for a half-transparent bar.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.color.ColorManager;

public class ColorLooperCardView extends View {
    public static final boolean ALLOW_SINGLE_TAP = true;
    /**
     * Lengths in this block are in design units on a 240.71 by 42 bar; getReal converts them to
     * pixels.
     */
    public static final float BORDER_WIDTH = 4.0F;
    public static final float GRAY_BORDER_H = 42.0F;
    public static final float GRAY_BORDER_RADIUS = 100.0F;
    public static final float GRAY_BORDER_W = 240.71F;
    public static final float SLIDER_H = 42.0F;
    public static final float SLIDER_W = 42.0F;
    public static final int SLIDER_COLOR = Color.parseColor("#5BF0B5");
    public static final float TOUCH_WIDTH = 20.0F;
    public static final int TRACK_COLOR_1 = Color.parseColor("#B415FF");
    public static final int TRACK_COLOR_2 = Color.parseColor("#1BE9FF");
    public static final int TRACK_COLOR_3 = Color.parseColor("#F4FF00");
    public static final int TRACK_COLOR_4 = Color.parseColor("#FF6112");
    public static final int TRACK_COLOR_5 = Color.parseColor("#FF3315");
    private LinearGradient linearGradient;
    private LinearGradient linearGradientOrange;
    private OnSeekBarChangeListener mListener;
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();
    /**
     * Nearest ScrollView ancestor, found on the first ACTION_DOWN and cached for later ones.
     */
    private ViewParent mScrollView;
    private int mViewWidth;
    private int sliderColor = SLIDER_COLOR;
    private boolean dismissbar = false;

    public interface OnSeekBarChangeListener {
        void onColorChanged(int color, boolean b);

        void onColorChangedStart();

        void onColorChangedStop(int color);
    }

    public ColorLooperCardView(Context context) {
        this(context, null);
    }

    String TAG = "ColorLooperCardView";
    /**
     * Gradient angle in degrees; onMeasure turns it into the gradient end point (x1, y1).
     */
    double ANGLE = 89.83999999999997;
    private float x1;
    private float y1;

    public ColorLooperCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLooperCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.e(TAG + " init", "--");
    }

    /**
     * Position fraction from ColorManager for the colour passed to setColor; it is written on a
     * background thread and read in the handler.
     */
    float factor = 0.0f;

    /**
     * Rebuilds each track colour with alpha forced to 255, in the same order as the stops from
     * getPositions.
     */
    public int[] getColor() {
        int color1 = TRACK_COLOR_1;
        int color2 = Color.argb(255, Color.red(color1), Color.green(color1), Color.blue(color1));

        int color1_1 = TRACK_COLOR_2;
        int color2_1 = Color.argb(255, Color.red(color1_1), Color.green(color1_1), Color.blue(color1_1));

        int color1_2 = TRACK_COLOR_3;
        int color2_2 = Color.argb(255, Color.red(color1_2), Color.green(color1_2), Color.blue(color1_2));

        int color1_3 = TRACK_COLOR_4;
        int color2_3 = Color.argb(255, Color.red(color1_3), Color.green(color1_3), Color.blue(color1_3));

        int color1_4 = TRACK_COLOR_5;
        int color2_4 = Color.argb(255, Color.red(color1_4), Color.green(color1_4), Color.blue(color1_4));

        int[] ints = new int[]{
                color2, color2_1, color2_2, color2_3, color2_4
        };
        return ints;
    }

    private float[] getPositions() {
        // Five stops from 0 to 1, one per colour from getColor, so both arrays must keep the same
        // length and order.
        float[] positions = new float[getColor().length];
        positions[0] = 0.0f;
        positions[1] = 0.2862f;
        positions[2] = 0.5351f;
        positions[3] = 0.7748f;
        positions[4] = 1.0f;
        return positions;
    }

    // Scales a length from the 240.71-unit design width to the measured view width
    private float getReal(float px) {
        // Example: with mViewWidth 963, getReal(42) is 963 * 42 / 240.71, about 168 px.
        return (float) ((mViewWidth * px) / GRAY_BORDER_W);
    }

    /**
     * Height that keeps the design's 42 to 240.71 ratio for a given width.
     */
    private float getHeightByWidth(float width) {
        return (float) ((GRAY_BORDER_H * width) / GRAY_BORDER_W);
    }

    /**
     * Progress is a percentage: 50 on a 963 px view gives 481.5.
     */
    private float getWidthByProgress(int progress) {
        return (float) ((mViewWidth * progress) / 100.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dismissbar) {
            mPaint.setShader(linearGradient);
            mPaint.setAlpha(255);
            canvas.drawRoundRect(0, 0, mViewWidth, getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
            mPaint2.setStyle(Paint.Style.STROKE);
            mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));
            mPaint2.setColor(Color.WHITE);
            // The outline's edges are inset by half the stroke width so the stroke lies inside the
            // bar; the slider spans getReal(42) across, centred on mDownX.
            canvas.drawRoundRect(mDownX - getReal(SLIDER_W / 2) + getReal(BORDER_WIDTH / 2), getReal(BORDER_WIDTH / 2),
                    mDownX + getReal(SLIDER_W / 2) - getReal(BORDER_WIDTH / 2), getReal(GRAY_BORDER_H) - getReal(BORDER_WIDTH / 2),
                    getReal(SLIDER_W / 2), getReal(GRAY_BORDER_H / 2), mPaint2);
        } else {
            mPaint.setShader(linearGradient);
            // The dismissed state draws only the bar at alpha 127, about half opacity, with no
            // slider.
            mPaint.setAlpha(127);
            canvas.drawRoundRect(0, 0, mViewWidth, getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set before measureHeight, because getReal in that method scales from mViewWidth.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With ANGLE 89.84 the end point lies almost straight across: a 1000 px width gives x1
        // about 1000 and y1 about -2.8, so the gradient runs left to right with a slight tilt.
        x1 = (float) (mViewWidth * Math.sin((180.0 - ANGLE) * Math.PI / 180.0));
        y1 = (float) (mViewWidth * Math.cos((180.0 - ANGLE) * Math.PI / 180.0));
        linearGradient = new LinearGradient(0, 0, x1, y1, ColorManager.START_COLOR, ColorManager.END_COLOR, Shader.TileMode.CLAMP);
        mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e(TAG + "YView", "---minimumWidth = " + minimumWidth);
        Log.e(TAG + "YView", "---minimumHeight = " + minimumHeight);
        int measureWidth = measureWidth(minimumWidth, widthMeasureSpec);
        int measureHeight = measureHeight(minimumHeight, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }


    private int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        Log.e(TAG + "YViewWidth", "---speSize = " + specSize);

        // EXACTLY and AT_MOST both take the full offered width; UNSPECIFIED takes the larger of
        // the minimum and the spec size.
        if (specMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            Log.e(TAG + "YViewWidth", "---speMode = EXACTLY");
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {//wrap_content
            Log.e(TAG + "YViewWidth", "---speMode = AT_MOST");
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            Log.e(TAG + "YViewWidth", "---speMode = UNSPECIFIED");
            result = Math.max(defaultWidth, specSize);
        }

        return result;
    }

    private int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        Log.e(TAG + "YViewHeight", "---speSize = " + specSize);

        if (specMode == MeasureSpec.EXACTLY) {
            Log.e(TAG + "YViewHeight", "---speSize = EXACTLY");
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            Log.e(TAG + "YViewHeight", "---speMode = AT_MOST");
            // Without a fixed height the bar takes getReal(42), keeping the design aspect ratio
            // for the measured width.
            result = (int) getReal(GRAY_BORDER_H);
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            Log.e(TAG + "YViewHeight", "---speSize = UNSPECIFIED");
            result = (int) getReal(GRAY_BORDER_H);
        }

        return result;
    }

    private float dip2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private boolean handleX(float x) {
        // A down counts only when it is more than half a slider width from either end and within
        // getReal(20) of the slider centre. With 963 px, mDownX at 400 and a down at 470, the gap
        // of 70 is under 80, so it is accepted.
        if (x < getReal(SLIDER_W / 2)) {
            Logger.warn(TAG, " handleX x < minX x = " + x + " , minX = " + getReal(SLIDER_W / 2));
            return false;
        }
        if (x > mViewWidth - getReal(SLIDER_W / 2)) {
            Logger.warn(TAG, " handleX  x > maxX x = " + x + " , maxX = " + getReal(mViewWidth - SLIDER_W / 2) );
            return false;
        }
        if (Math.abs(mDownX - x) <= getReal(TOUCH_WIDTH)) {
            Logger.warn(TAG, " handleX tou in range");
            return true;
        } else {
            Logger.warn(TAG, " handleX  touch out of range x = " + x + " , getReal(20) = " + getReal(TOUCH_WIDTH));
            return false;
        }
    }

    private void correctX() {
        // Clamps the slider centre so its outline, which reaches half a slider plus half a stroke
        // from the centre, stays inside the bar; on 963 px that range is about 92 to 871.
        float minX = getReal(SLIDER_W / 2 + BORDER_WIDTH / 2);
        float maxX = mViewWidth - getReal(SLIDER_W / 2 + BORDER_WIDTH / 2);
        Logger.log(TAG, "mDownX = " + mDownX + " , minX = " + minX + " , maxX = " + maxX);
        if (mDownX < minX) {
            mDownX = minX;
        } else if (mDownX > maxX) {
            mDownX = maxX;
        }
    }

    /**
     * Bound to the looper of the thread that builds the view, so the slider move and redraw run
     * there rather than on the background thread used by setColor.
     */
    Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // factor is a fraction from 0 to 1; it is turned back into a pixel position and
            // clamped before the redraw.
            mDownX = factor * mViewWidth;
            correctX();
            invalidate();
        }
    };

    public void setColor(final String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // any background work starts.
        sliderColor = Color.parseColor(color);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                factor = ColorManager.getInstance().getFactorForColor(color);
                Logger.log(TAG, "factor = " + factor);
                // The message, delayed by 100 ms, hands the result back to the handler's thread.
                handler.sendEmptyMessageDelayed(1, 100);
            }

        });
    }

    /**
     * Slider centre in pixels; it stays at 200 until a touch or setColor moves it.
     */
    float mDownX = 200.0F;


    public void setListener(OnSeekBarChangeListener mListener) {
        this.mListener = mListener;
    }

    public void dismissBar(boolean dismiss) {
        dismissbar = dismiss;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Stops the enclosing ScrollView from taking over a horizontal drag; if there is
                // no ScrollView ancestor, the search repeats on each down.
                if(mScrollView == null) {
                    ViewParent tempScrollView = getParent();
                    while (tempScrollView != null) {
                        if (tempScrollView instanceof ScrollView) {
                            mScrollView = tempScrollView;
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        tempScrollView = tempScrollView.getParent();
                    }
                }else{
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                boolean inTouchRange = handleX(event.getX());
                // A down outside the slider still returns true, so the following moves still drag
                // the slider; only onColorChangedStart is skipped.
                if(!inTouchRange) {
                    return true;
                }
                if (mListener != null) {
                    mListener.onColorChangedStart();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                mDownX = event.getX();
                correctX();
                float a = mDownX / mViewWidth;
                sliderColor = ColorManager.getInstance().getColorAt(mDownX / mViewWidth);
                // The mask drops the alpha byte, so 0xFF1BE9FF formats as #1BE9FF.
                String color = String.format("#%06X", (0xFFFFFF & sliderColor));
                Logger.log(TAG, "onProgressChanged a = " + a + " , strColor = " + color);
                if (mListener != null) {
                    mListener.onColorChanged(sliderColor, true);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                mDownX = event.getX();
                correctX();
                float b = mDownX / mViewWidth;
                sliderColor = ColorManager.getInstance().getColorAt(b);
                String colorString = String.format("#%06X", (0xFFFFFF & sliderColor));
                Logger.log(TAG, "onStopTrackingTouch b = " + b + " , strColor = " + colorString);
                // Only release saves the colour, with its position fraction, to ColorManager;
                // moves only notify the listener.
                ColorManager.getInstance().saveColor(colorString, b);
                if (mListener != null) {
                    mListener.onColorChangedStop(sliderColor);
                }
                break;
            }
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }
}
