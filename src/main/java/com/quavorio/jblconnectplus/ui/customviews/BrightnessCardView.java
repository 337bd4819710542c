/*
 * Draws a pill-shaped brightness slider and turns horizontal drags into a brightness value. All
 * geometry is laid out in a 240-unit design space (GRAY_BORDER_W), which getReal and the
 * width/progress helpers scale to the measured width. Progress in those same units is the fill
 * length, so progress 120 fills half the bar. onMeasure must run first: it stores the width,
 * builds both gradients and seeds mDownX, the drag anchor that onTouchEvent, setBrightness and the
 * delayed handler share with progress. When mBrightnessFlag is false the fill is drawn gray
 * without a handle and touches change nothing, and while it is true changes are reported through
 * OnSeekBarChangeListener.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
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

public class BrightnessCardView extends View {

    String TAG = "BrightnessCardView";

    /**
     * Semi-transparent white handle colour, applied to mPaint2 in init.
     */
    public static final int SLIDER_COLOR = Color.parseColor("#80ffffff");

    public static final int GRAY_START_COLOR = Color.parseColor("#bcc2cb");
    public static final int GRAY_END_COLOR = Color.parseColor("#9aa4b0");

    public static final int ORANGE_START_COLOR = Color.parseColor("#ff7900");
    public static final int ORANGE_END_COLOR = Color.parseColor("#ff5201");

    /**
     * Drag bounds in design units: onTouchEvent clamps progress to 64..240, while setBrightness
     * does not clamp.
     */
    public static final int MAX_PROGRESS = 240;
    public static final int MIN_PROGRESS = 64;

    private int mViewWidth;

    /**
     * Design-space width; every getReal, getWidthByProgress and getProgressByX conversion divides
     * by it.
     */
    public static final float GRAY_BORDER_W = 240.f;

    /**
     * Design height; getHeightByWidth keeps height to width at 42:240, e.g. 84 px for a 480 px
     * width.
     */
    public static final float GRAY_BORDER_H = 42.f;

    /**
     * Corner radius in design units; at a 480 px width it becomes 200 px, more than half the 84 px
     * height.
     */
    public static final float GRAY_BORDER_RADIUS = 100.f;

    /**
     * Half-width, in design units, of the touch zone that handleX accepts around the handle.
     */
    public static final float TOUCH_WIDTH = 20.f;

    /**
     * The SLIDER_* values give the handle rectangle in design units: SLIDER_W wide, SLIDER_H tall,
     * starting SLIDER_MARGIN_TOP from the top and ending SLIDER_MARGIN_RIGHT before the fill end.
     */
    public static final float SLIDER_W = 3.01f;

    public static final float SLIDER_H = 16.f;

    public static final float SLIDER_RADIUS = 2.f;

    public static final float SLIDER_MARGIN_TOP = 14.96f;

    public static final float SLIDER_MARGIN_RIGHT = 9.77f;

    /**
     * mPaint draws the track and the gradient fill; mPaint2 draws only the handle.
     */
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();
    /**
     * Nearest ScrollView ancestor, found on the first ACTION_DOWN and reused on later ones.
     */
    private ViewParent mScrollView;

    public static final double ANGLE = 73.23f;

    private float dip2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Current value in design units, doubling as the fill length; starts at 75 until setBrightness
     * or a drag changes it.
     */
    private int progress = 75;

    /**
     * True while the slider is enabled (orange fill, handle, touch handling); false gives a gray
     * fill and ignores touches.
     */
    private boolean mBrightnessFlag = true;

    private LinearGradient linearGradientGray;

    private LinearGradient linearGradientOrange;

    private OnSeekBarChangeListener mListener;

    /**
     * End point of both gradients, computed in onMeasure from the width so the direction stays
     * fixed while the length scales with the view.
     */
    private float gradientX;

    private float gradientY;

    /**
     * onBrightnessChanged fires on each ACTION_MOVE with isTouch true; onBrightnessChangedStop
     * fires on ACTION_UP or ACTION_CANCEL with the final value.
     */
    public interface OnSeekBarChangeListener {
        void onBrightnessChanged(int progress, boolean isTouch);

        void onBrightnessChangedStart();

        void onBrightnessChangedStop(int progress);
    }

    private float[] getGrayPositions() {
        return new float[]{0.1052f, 0.8912f};
    }

    private float[] getOrangePositions() {
        return new float[]{0.4585f, 0.9496f};
    }

    /**
     * Scales a design-unit length to pixels: at width 480, getReal(9.77) gives 19.54.
     */
    private float getReal(float percent) {
        return (float) (double) (mViewWidth * percent / GRAY_BORDER_W);
    }

    private float getHeightByWidth(float mWidth) {
        return (float) ((mWidth * GRAY_BORDER_H) / GRAY_BORDER_W);
    }

    /**
     * Fill width in pixels for a progress; at width 480, progress 120 gives 240 px. The int
     * product mViewWidth * progress is formed before the float division.
     */
    private float getWidthByProgress(int progress) {
        return (float) (double) (mViewWidth * progress / GRAY_BORDER_W);
    }

    /**
     * Inverse of getWidthByProgress, truncated toward zero: at width 480, X 241 gives 120.5 and so
     * 120.
     */
    private int getProgressByX(float X) {
        return (int) ((X * GRAY_BORDER_W) / mViewWidth);
    }

    public static final boolean ALLOW_SINGLE_TAP = true;

    public BrightnessCardView(Context context) {
        this(context, null);
    }

    public BrightnessCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.e(TAG + " init", "--");
        mPaint2.setColor(SLIDER_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shader is cleared first because mPaint still holds the gradient from the previous
        // draw; the track is one flat colour across the full width.
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#DEE1E6"));
        canvas.drawRoundRect(0, 0, mViewWidth, getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);

        if (mBrightnessFlag) {
            mPaint.setShader(null);
            mPaint.setShader(linearGradientOrange);
            Logger.debug(TAG, "onDraw progress =  " + progress + " getWidthByProgress(progress) = " + getWidthByProgress(progress));
            // The fill runs from 0 to the progress width with the track's height and radius, so it
            // reads as the filled part of the track.
            canvas.drawRoundRect(0, 0, getWidthByProgress(progress), getHeightByWidth(mViewWidth),
                    getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);

            // The handle sits just inside the fill end: at width 480 and progress 120 it spans x
            // 214.44 to 220.46 and y 29.92 to 61.92.
            canvas.drawRoundRect(getWidthByProgress(progress) - getReal(SLIDER_W + SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP),
                    getWidthByProgress(progress) - getReal(SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP + SLIDER_H),
                    getReal(SLIDER_RADIUS), getReal(SLIDER_RADIUS), mPaint2);

        } else {
            mPaint.setShader(null);
            mPaint.setShader(linearGradientGray);
            Logger.debug(TAG, "onDraw progress =  " + progress + " getWidthByProgress(progress) = " + getWidthByProgress(progress));
            // Disabled state: the same fill length in gray, with no handle.
            canvas.drawRoundRect(0, 0, getWidthByProgress(progress), getHeightByWidth(mViewWidth),
                    getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        }
    }

    /**
     * Both colour helpers force full alpha and return the start and end colours for a gradient;
     * each call allocates a new array.
     */
    public int[] getColorGray() {
        return new int[]{Color.argb(255, Color.red(GRAY_START_COLOR), Color.green(GRAY_START_COLOR), Color.blue(GRAY_START_COLOR)), Color.argb(255,
                Color.red(GRAY_END_COLOR), Color.green(GRAY_END_COLOR), Color.blue(GRAY_END_COLOR))};
    }

    public int[] getColorOrange() {
        return new int[]{Color.argb(255, Color.red(ORANGE_START_COLOR), Color.green(ORANGE_START_COLOR), Color.blue(ORANGE_START_COLOR)),
                Color.argb(255, Color.red(ORANGE_END_COLOR), Color.green(ORANGE_END_COLOR), Color.blue(ORANGE_END_COLOR))};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the spec size before measureWidth picks the final width, so all scaling
        // uses the size the parent offered.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Re-anchors the drag origin to the current progress because the pixel scale may have
        // changed.
        mDownX = getWidthByProgress(progress);
        // gradient direction: about (180 - ANGLE) degrees, in radians
        gradientX = (float) (Math.sin(1.8634879837648017) * mViewWidth);
        gradientY = (float) (Math.cos(1.8634879837648017) * mViewWidth);
        // Gradients depend on the width, so they are rebuilt on every measure pass; the position
        // arrays place the two colour stops and CLAMP holds the end colours beyond them.
        linearGradientGray = new LinearGradient(0, 0, gradientX, gradientY, getColorGray(),
                getGrayPositions(), Shader.TileMode.CLAMP);
        linearGradientOrange = new LinearGradient(0, 0, gradientX, gradientY, getColorOrange(),
                getOrangePositions(), Shader.TileMode.CLAMP);
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e(TAG + "YView", "---minimumWidth = " + minimumWidth);
        Log.e(TAG + "YView", "---minimumHeight = " + minimumHeight);
        // The result of super.onMeasure is replaced: width and height come from measureWidth and
        // measureHeight.
        minimumWidth = measureWidth(minimumWidth, widthMeasureSpec);
        minimumHeight = measureHeight(minimumHeight, heightMeasureSpec);
        setMeasuredDimension(minimumWidth, minimumHeight);
    }

    /**
     * AT_MOST and EXACTLY both take the offered size; UNSPECIFIED takes the larger of the
     * suggested minimum and the spec size.
     */
    private int measureWidth(int width, int widthMeasureSpec) {
        int result;
        int speMode = MeasureSpec.getMode(widthMeasureSpec);
        int speSize = MeasureSpec.getSize(widthMeasureSpec);

        Log.e(TAG + "YViewWidth", "---speSize = " + speSize);
        switch (speMode) {
            case MeasureSpec.AT_MOST:
                Log.e(TAG + "YViewWidth", "---speMode = AT_MOST");
                result = speSize;
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG + "YViewWidth", "---speMode = EXACTLY");
                result = speSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                Log.e(TAG + "YViewWidth", "---speMode = UNSPECIFIED");
                result = Math.max(width, speSize);
                break;
            default:
                result = width;
        }

        return result;
    }

    /**
     * Only EXACTLY uses the offered height; AT_MOST and UNSPECIFIED derive it from the width via
     * getHeightByWidth, truncated to whole pixels.
     */
    private int measureHeight(int height, int heightMeasureSpec) {
        int result;
        int speMode = MeasureSpec.getMode(heightMeasureSpec);
        int speSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.e(TAG + "YViewHeight", "---speSize = " + speSize);
        switch (speMode) {
            case MeasureSpec.AT_MOST:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e(TAG + "YViewHeight", "---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG + "YViewHeight", "---speMode = EXACTLY");
                result = speSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e(TAG + "YViewHeight", "---speMode = UNSPECIFIED");
                break;
            default:
                result = height;
        }

        return result;
    }

    /**
     * Pixel x of the fill end when the current drag began; moves are added to this rather than to
     * the touch point, so a drag started anywhere moves the fill relatively.
     */
    float mDownX;
    private float preX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled slider still returns true, consuming the whole gesture without changing
        // progress.
        if (!mBrightnessFlag) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the ScrollView from intercepting, so a horizontal drag is not taken over
                // as a scroll; the ancestor walk runs only until one is found.
                if (mScrollView == null) {
                    ViewParent p = getParent();

                    while (p != null) {
                        if (p instanceof ScrollView) {
                            mScrollView = p;
                            p.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        p = p.getParent();
                    }
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }

                Logger.debug(TAG, " preX = " + preX);
                // Touch-down x; every move is measured from here, not from the previous move.
                preX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float diss = event.getX() - preX;
                Logger.debug(TAG, " diss = " + diss);
                Logger.debug(TAG, " mDownX = " + mDownX);
                Logger.debug(TAG, " mDownX left " + getWidthByProgress(MIN_PROGRESS));
                Logger.debug(TAG, " mDownX right " + getWidthByProgress(MAX_PROGRESS));
                // Example at width 480: mDownX 240 and a 60 px drag to the right give
                // getProgressByX(300) = 150, which is then clamped to 64..240.
                progress = getProgressByX(mDownX + diss);
                if (progress < MIN_PROGRESS) {
                    progress = MIN_PROGRESS;
                } else if (progress > MAX_PROGRESS) {
                    progress = MAX_PROGRESS;
                }
                Logger.debug(TAG, " mDownX progress " + progress);
                if (mListener != null) {
                    mListener.onBrightnessChanged(progress, true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Commits the drag, so the next gesture starts from where this one left the fill.
                mDownX = getWidthByProgress(progress);
                if (mListener != null) {
                    mListener.onBrightnessChangedStop(progress);
                }
                break;
        }
        return true;
    }

    /**
     * Sets progress without clamping or listener callbacks; the mDownX update and redraw happen in
     * handler about 100 ms later, and each call queues its own message.
     */
    public void setBrightness(int brightness) {
        this.progress = brightness;
        Logger.debug(TAG, "brightness = " + brightness);
        handler.sendEmptyMessageDelayed(1,100);
    }


    /**
     * Bound to the looper of the thread that creates the view; each message recomputes mDownX from
     * the latest progress so a later drag starts from the new value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mDownX = getWidthByProgress(progress);
            invalidate();
        }
    };

    public void setBrightnessFlag(boolean brightnessFlag) {
        this.mBrightnessFlag = brightnessFlag;
        invalidate();
    }

    /**
     * True only if X lies between the MIN_PROGRESS and MAX_PROGRESS fill widths and within
     * getReal(TOUCH_WIDTH) of the fill end plus half the handle width; at width 480 that tolerance
     * is 40 px.
     */
    private boolean handleX(float X) {
        if (X < getWidthByProgress(MIN_PROGRESS)) {
            Logger.info(TAG, " handleX x < 0 x = " + X);
            return false;
        } else if (X > getWidthByProgress(MAX_PROGRESS)) {
            Logger.info(TAG, " handleX  x > mViewWidth x = " + X + " , mViewWidth = " + mViewWidth);
            return false;
        }
        if (Math.abs(getWidthByProgress(progress) + getReal(SLIDER_W / 2) - X) <= getReal(TOUCH_WIDTH)) {
            Logger.info(TAG, " handleX tou in range");
            return true;
        } else {
            Logger.info(TAG, " handleX  touch out of range x = " + X + " , getReal(20) = " + getReal(TOUCH_WIDTH) + " , correct x = " + Math.abs(getWidthByProgress(progress) + getReal(SLIDER_W / 2)));
            return false;
        }
    }

    public void setListener(OnSeekBarChangeListener listener) {
        this.mListener = listener;
    }
}
