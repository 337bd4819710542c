/*
 * Draws a horizontal color-gradient track with a draggable rounded thumb and turns the thumb's
 * position into a color. onMeasure records the width, which every size is scaled by through
 * getReal, and builds the gradient. onDraw paints the track and, unless hidden, the thumb centered
 * at mDownX. Touch events clamp mDownX, ask ColorManager for the color at mDownX divided by the
 * width, notify the listener and save the color on release. setColor goes the other way: it looks
 * up a color's position on a background thread and moves the thumb through the handler. Until
 * onMeasure runs the width is zero, so every scaled size is zero too.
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

public class ColorLooperCardViewOld extends View {
    String TAG = "ColorLooperCardView";
    public static final boolean ALLOW_SINGLE_TAP = true;
    public static final float TOUCH_WIDTH = 20.0F;
    /**
     * The start callback comes only when a press lands within TOUCH_WIDTH of the thumb.
     * onColorChanged comes on every move, with fromUser true. onColorChangedStop comes on every
     * release, even one whose press gave no start call.
     */
    public interface OnSeekBarChangeListener {

        void onColorChanged(int color, boolean fromUser);
        void onColorChangedStart();
        void onColorChangedStop(int color);
    }

    public static final int SLIDER_COLOR = Color.parseColor("#5BF0B5");
    public static final float SLIDER_W = 28.0F;
    public static final float SLIDER_H = 50.0F;
    /**
     * Sizes below are in a design unit in which the track is 240.71 wide; getReal scales them by
     * the measured width so the proportions hold on any screen.
     */
    public static final float GRAY_BORDER_W = 240.71F;
    public static final float GRAY_BORDER_H = 24.0F;
    public static final float GRAY_BORDER_RADIUS = 12.0F;
    public static final float BORDER_WIDTH = 4.0F;

    public static final int TRACK_COLOR_1 = Color.parseColor("#B415FF");
    public static final int TRACK_COLOR_2 = Color.parseColor("#1BE9FF");
    public static final int TRACK_COLOR_3 = Color.parseColor("#F4FF00");
    public static final int TRACK_COLOR_4 = Color.parseColor("#FF6112");
    public static final int TRACK_COLOR_5 = Color.parseColor("#FF3315");

    double ANGLE = 89.83999999999997; // 渐变角度
    /**
     * Measured width in pixels, set in onMeasure; every scaled size and the color factor are
     * relative to it.
     */
    private int mViewWidth;
    /**
     * Pixel x of the thumb center; init puts it at 200 raw pixels, unscaled and unclamped, until a
     * touch or setColor moves it.
     */
    float mDownX;
    private float x1, y1;
    private LinearGradient linearGradientOrange;
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();
    private int sliderColor = SLIDER_COLOR;
    private ColorLooperCardViewOld.OnSeekBarChangeListener mListener;
    private boolean dismissbar = false;
    private ViewParent mScrollView;
    private LinearGradient linearGradient;

    public ColorLooperCardViewOld(Context context) {
        this(context,null);
    }

    public ColorLooperCardViewOld(Context context, @Nullable  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ColorLooperCardViewOld(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.e(TAG+" init", "--");
        mDownX = 200;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Must be set before measureHeight below, whose AT_MOST and UNSPECIFIED cases size the
        // height through getReal, which reads this width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The angle is just over 90 degrees, so at 722 px wide x1 ≈ 722 and y1 ≈ -2, giving a
        // nearly horizontal gradient that rises slightly across the track.
        x1 = (float) (mViewWidth * Math.sin((180 - ANGLE) * Math.PI / 180));
        y1 = (float) (mViewWidth * Math.cos((180 - ANGLE) * Math.PI / 180));
        linearGradient = new LinearGradient(0, 0, x1, y1, ColorManager.gradientColors, ColorManager.gradientPositions, Shader.TileMode.CLAMP);
        mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e(TAG+"YView", "---minimumWidth = " + minimumWidth);
        Log.e(TAG+"YView", "---minimumHeight = " + minimumHeight);
        setMeasuredDimension(measureWidth(minimumWidth, widthMeasureSpec), measureHeight(minimumHeight, heightMeasureSpec));
    }

    private int measureWidth(int defWidth, int widthMeasureSpec) {
        int resultWidth;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        Log.e(TAG+"YViewWidth", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                Log.e(TAG+"YViewWidth", "---speMode = UNSPECIFIED");
                // Takes the larger of the suggested minimum and the offered size; AT_MOST and
                // EXACTLY both use the offered size as is.
                defWidth = Math.max(defWidth, specSize);
                resultWidth = defWidth;
                break;
            case MeasureSpec.AT_MOST:
                Log.e(TAG+"YViewWidth", "---speMode = AT_MOST");
                resultWidth = specSize;
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG+"YViewWidth", "---speMode = EXACTLY");
                resultWidth = specSize;
                break;
            default:
                resultWidth = defWidth;
        }
        return resultWidth;
    }

    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int resultHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(TAG+"YViewHeight", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Height is the thumb height scaled to the width, about 150 px at 722 px wide;
                // only an exact height spec overrides it.
                resultHeight = (int) getReal(SLIDER_H);
                Log.e(TAG+"YViewHeight", "---speSize = UNSPECIFIED");
                break;
            case MeasureSpec.AT_MOST:
                Log.e(TAG+"YViewHeight", "---speMode = AT_MOST");
                resultHeight = (int) getReal(SLIDER_H);
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG+"YViewHeight", "---speSize = EXACTLY");
                resultHeight = specSize;
                break;
            default:
                resultHeight = defaultHeight;
        }
        return resultHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //渐变
        mPaint.setShader(linearGradient);
        // The track is centered vertically: its top is the scaled 13 units, about 39 px at 722 px
        // wide, and getHeightByWidth gives about 72 px, leaving about 39 px below in a 150 px
        // view.
        canvas.drawRoundRect(0F, getReal((SLIDER_H - GRAY_BORDER_H) / 2), mViewWidth, getReal((SLIDER_H - GRAY_BORDER_H) / 2) +
                getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);

        if (!dismissbar) {
            //游标背景
            mPaint2.setStyle(Paint.Style.FILL);
            mPaint2.setColor(sliderColor);
            // The fill is inset by the border width on each side, reaching exactly the inner edge
            // of the border drawn next.
            canvas.drawRoundRect(mDownX - getReal(SLIDER_W / 2 - BORDER_WIDTH), getReal(BORDER_WIDTH),
                    mDownX + getReal(SLIDER_W / 2 - BORDER_WIDTH), getReal(SLIDER_H - BORDER_WIDTH),
                    getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint2);

            // 游标边框//border
            mPaint2.setStyle(Paint.Style.STROKE);
            mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));
            mPaint2.setColor(Color.WHITE);
            // A stroke is centered on its path, so a path inset by half the border puts the outer
            // edge of the 4-unit border on the full 28 × 50 thumb bounds.
            canvas.drawRoundRect(mDownX - getReal(SLIDER_W / 2 - BORDER_WIDTH / 2), getReal(BORDER_WIDTH / 2),
                    mDownX + getReal(SLIDER_W / 2 - BORDER_WIDTH / 2), getReal(SLIDER_H - BORDER_WIDTH / 2),
                    getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint2);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Finds the nearest ScrollView ancestor and asks it not to intercept, so the drag
                // is not taken over as a scroll; the found view is cached, and with none the
                // search repeats on every press.
                if (mScrollView == null) {
                    ViewParent parent = getParent();
                    do {
                        if (parent instanceof ScrollView) {
                            mScrollView = parent;
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        parent = parent.getParent();
                    } while (parent != null);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // A press away from the thumb skips the start callback but is still consumed, so
                // the following moves still arrive and drag the thumb.
                if (!handleX(event.getX())) {
                    return true;
                }
                if (mListener != null) {
                    mListener.onColorChangedStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDownX = event.getX();
                correctX();
                // After clamping, the factor stays between 14 / 240.71 ≈ 0.058 and about 0.942 at
                // any width, so ColorManager is never asked for the exact ends.
                float factor = mDownX / mViewWidth;
                sliderColor = ColorManager.getInstance().getColorAt(factor);
                // The 24-bit mask drops alpha for the text, e.g. 0xFFB415FF becomes "#B415FF".
                String strColor = String.format("#%06X", 0xFFFFFF & sliderColor);
                Logger.debug(TAG, "onProgressChanged a = " + factor + " , strColor = " + strColor);
                if (mListener != null) {
                    mListener.onColorChanged(sliderColor, true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mDownX = event.getX();
                correctX();
                float factors = mDownX / mViewWidth;
                sliderColor = ColorManager.getInstance().getColorAt(factors);
                String strColors = String.format("#%06X", 0xFFFFFF & sliderColor);
                Logger.debug(TAG, "onStopTrackingTouch b = " + factors + " , strColor = " + strColors);
                // Every release saves the color as "#RRGGBB" with its factor, before the listener
                // hears the stop.
                ColorManager.getInstance().saveColor(strColors,factors);
                if (mListener != null) {
                    mListener.onColorChangedStop(sliderColor);
                }
        }
        return true;
    }

    private void correctX() {
        // Keeps the whole thumb inside the view: about 42 to 680 px at 722 px wide.
        float minX = getReal(SLIDER_W / 2);
        float maxX = mViewWidth - getReal(SLIDER_W / 2);
        Logger.debug(TAG, "mDownX = " + mDownX+" , minX = "+minX+" , maxX = "+maxX);
        if (mDownX < minX) {
            mDownX = minX;
        } else if (mDownX > maxX) {
            mDownX = maxX;
        }
    }

    /**
     * True only for a press inside the clamp range and within TOUCH_WIDTH units, about 60 px at
     * 722 px wide, of the thumb center; a farther press returns the opposite of ALLOW_SINGLE_TAP.
     */
    private boolean handleX(float x) {
        float minx = getReal(SLIDER_W / 2);
        float maxx = mViewWidth - getReal(SLIDER_W / 2);

        if (x < minx) {
            Logger.info(TAG, " handleX x < minX x = "+x+" , minX = "+minx);
            return false;
        } else if (x > maxx) {
            Logger.info(TAG, " handleX  x > maxX x = "+x+" , maxX = "+maxx);
            return false;
        } else if (Math.abs(mDownX - x) <= getReal(TOUCH_WIDTH)) {
            Logger.info(TAG, " handleX tou in range");
            return true;
        } else {
            if (ALLOW_SINGLE_TAP) {
                Logger.info(TAG, " handleX  touch out of range x = "+x+" , getReal(20) = "+getReal(TOUCH_WIDTH));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * At 722 px wide, getReal(50) = 722 × 50 / 240.71 ≈ 150.
     */
    private float getReal(float value) {
        float gradientWidth = GRAY_BORDER_W;
        float width = gradientWidth;
        return (float) (mViewWidth * value / width);
    }

    private float getWidthByProgress(int progress) {
        // Maps progress 0 to 100 onto the width, e.g. 25 at 722 px wide gives 180.5.
        return (float) (mViewWidth * progress / 100.00);
    }

    /**
     * Keeps the 240.71 × 24 track aspect ratio, so 722 px of width gives about 72 px of height.
     */
    private float getHeightByWidth(float width) {
        float gradientWidth = GRAY_BORDER_W;
        float gradientHeight = GRAY_BORDER_H;
        return width * gradientHeight / gradientWidth;
    }


    public void setListener(ColorLooperCardViewOld.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Each color is rebuilt with alpha 255; six-digit hex already parses as opaque, so the five
     * values equal the constants in order.
     */
    public int[] getColor() {
        int color1 = TRACK_COLOR_1;
        int color2 = TRACK_COLOR_2;
        int color3 = TRACK_COLOR_3;
        int color4 = TRACK_COLOR_4;
        int color5 = TRACK_COLOR_5;


        //TRACK_COLOR_1
        int alpha = 255;
        int redValue = Color.red(color1);
        int blueValue = Color.blue(color1);
        int greenValue = Color.green(color1);
        int color = Color.argb(alpha, redValue, greenValue, blueValue);
        //TRACK_COLOR_2
        int alpha1 = 255;
        int redValue1 = Color.red(color2);
        int blueValue1 = Color.blue(color2);
        int greenValue1 = Color.green(color2);
        int color11 = Color.argb(alpha1, redValue1, greenValue1, blueValue1);
        //TRACK_COLOR_3
        int alpha3 = 255;
        int redValue3 = Color.red(color3);
        int blueValue3 = Color.blue(color3);
        int greenValue3 = Color.green(color3);
        int color33 = Color.argb(alpha3, redValue3, greenValue3, blueValue3);

        //TRACK_COLOR_4
        int alpha4 = 255;
        int redValue4 = Color.red(color4);
        int blueValue4 = Color.blue(color4);
        int greenValue4 = Color.green(color4);
        int color44 = Color.argb(alpha4, redValue4, greenValue4, blueValue4);

        //TRACK_COLOR_5
        int alpha5 = 255;
        int redValue5 = Color.red(color5);
        int blueValue5 = Color.blue(color5);
        int greenValue5 = Color.green(color5);
        int color55 = Color.argb(alpha5, redValue5, greenValue5, blueValue5);
        return new int[]{
                color, color11, color33, color44, color55
        };
    }

    private float dip2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Stops pair index by index with getColor's five colors, ascending from 0 to 1; the length
     * comes from getColor, so the fixed writes need at least five entries.
     */
    private float[] getPositions() {
        int size = getColor().length;
        float[] position = new float[size];
        position[0] = 0.000f;
        position[1] = 0.2862f;
        position[2] = 0.5351f;
        position[3] = 0.7748f;
        position[4] = 1f;
        return position;
    }

    public void dismissBar(boolean dismiss) {
        // Hiding only skips the thumb in onDraw; its position and color are kept.
        dismissbar = dismiss;
        invalidate();
    }

    /**
     * Written by the background task in setColor and read by the handler.
     */
    float factor = 0;

    /**
     * Bound to the looper of the thread that constructs the view; the message's contents are
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Uses the width when the message arrives, then clamps, so a factor near 0 or 1 still
            // leaves the thumb fully visible.
            mDownX = mViewWidth * factor;
            correctX();
            invalidate();
        }
    };

    public void setColor(String color) {

        // The thumb takes the new color at once; Color.parseColor throws IllegalArgumentException
        // for an unparsable string, and then nothing is scheduled.
        sliderColor = Color.parseColor(color);

        // the color-to-position lookup runs off the main thread, the handler then moves the slider
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        factor = ColorManager.getInstance().getFactorForColor(color);
                        Logger.debug(TAG, "factor = " + factor);
                        // The handler reads the factor field when the message arrives rather than
                        // a value carried in it, so it uses whichever factor was stored last.
                        handler.sendEmptyMessageDelayed(1,100);
                    }
                }
        );
    }
}
