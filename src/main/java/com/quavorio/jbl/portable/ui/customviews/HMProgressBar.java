/*
 * Draws a horizontal bar and turns horizontal drags into a progress value from 0 to 308, which it
 * reports to an OnSeekBarChangeListener. All geometry is laid out in a 308 by 44 design space and
 * scaled by the measured width. Progress shares that space, so progress p sits at mViewWidth * p /
 * 308 pixels. onMeasure sets mViewWidth, the drag base mDownX and both gradients, and drawing and
 * dragging read all of these. A drag is relative: the fill end moves by the finger's offset from
 * where it went down. setProgress changes the value at once, but the drag base and the redraw
 * follow only after a 100 ms handler message.
 */
package com.quavorio.jbl.portable.ui.customviews;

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

import com.quavorio.log.Logger;

public class HMProgressBar extends View {

    String TAG = "BrightnessCardView";
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();

    public static final int SLIDER_COLOR = Color.parseColor("#80ffffff");
    public static final int GRAY_START_COLOR = Color.parseColor("#ff617087");
    public static final int GRAY_END_COLOR = Color.parseColor("#944a5c77");
    public static final int ORANGE_START_COLOR = Color.parseColor("#ff7900");
    public static final int ORANGE_END_COLOR = Color.parseColor("#ff5201");

    public static final boolean ALLOW_SINGLE_TAP = true;
    public static final float TOUCH_WIDTH = 20;

    public static final float GRAY_BORDER_W = 308;
    public static final float GRAY_BORDER_H = 44;
    /**
     * Evaluates to 7 design units, scaled by getReal when drawn.
     */
    public static final float GRAY_BORDER_RADIUS = GRAY_BORDER_W / 44;

    public static final float SLIDER_W = 3.01f;
    public static final float SLIDER_H = 14.08f;
    public static final float SLIDER_RADIUS = 2;
    public static final float SLIDER_MARGIN_TOP = 14.96f;
    public static final float SLIDER_MARGIN_RIGHT = 9.77f;

    private int mViewWidth;

    public static final int MAX_PROGRESS = 308;
    public static final int MIN_PROGRESS = 0;
    public static final double DEFAULT_PROGRESS_PERCENT = 0.4166558441558442;
    public static final double ANGLE = 73.2300033569336;

    private float orangeEndX;
    private float orangeEndY;
    private LinearGradient linearGradientGray;
    private LinearGradient linearGradientOrange;

    private OnSeekBarChangeListener mListener;

    /**
     * Starts at (int)(308 * 0.4166667) = 128.
     */
    private int mProgress = (int) (MAX_PROGRESS * 0.4166667);

    private boolean mFlag = false;


    public HMProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HMProgressBar(Context context) {
        this(context, null);
    }

    public HMProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        Log.e(TAG + " init", "--");
        mPaint2.setColor(SLIDER_COLOR);
    }

    public int[] getColorGray() {
        int[] colors = new int[2];
        colors[0] = Color.argb(Color.alpha(GRAY_START_COLOR), Color.red(GRAY_START_COLOR), Color.green(GRAY_START_COLOR),
                Color.blue(GRAY_START_COLOR));
        colors[1] = Color.argb(Color.alpha(GRAY_END_COLOR), Color.red(GRAY_END_COLOR), Color.green(GRAY_END_COLOR),
                Color.blue(GRAY_END_COLOR));

        return colors;
    }

    public int[] getColorOrange() {
        int[] colors = new int[2];
        colors[0] = Color.argb(255, Color.red(ORANGE_START_COLOR), Color.green(ORANGE_START_COLOR), Color.blue(ORANGE_START_COLOR));
        colors[1] = Color.argb(255, Color.red(ORANGE_END_COLOR), Color.green(ORANGE_END_COLOR), Color.blue(ORANGE_END_COLOR));
        return colors;
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#DEE1E6"));
        // The full track is drawn flat first, with its height derived from the width (width * 44 /
        // 308) rather than taken from the measured height.
        canvas.drawRoundRect(0, 0, mViewWidth, getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        if (mFlag) {
            mPaint.setShader(null);
            mPaint.setShader(linearGradientOrange);

            Logger.d(TAG, "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = "+ getWidthByProgress(mProgress));

            // The fill runs from the left edge to the progress position: width 616 and progress
            // 128 give 616 * 128 / 308 = 256 px.
            canvas.drawRoundRect(0, 0, getWidthByProgress(mProgress), getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS),
                    getReal(GRAY_BORDER_RADIUS), mPaint);

        } else {

            mPaint.setShader(null);
            mPaint.setShader(linearGradientGray);
            Logger.d(TAG, "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = "+ getWidthByProgress(mProgress));
            canvas.drawRoundRect(0, 0, getWidthByProgress(mProgress), getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS),
                    getReal(GRAY_BORDER_RADIUS), mPaint);
        }
        // The handle sits just inside the fill end: with width 616 (scale 2) and fill end 256, it
        // spans x 230.44 to 236.46 and y 29.92 to 58.08.
        canvas.drawRoundRect(getWidthByProgress(mProgress) - getReal(SLIDER_W + SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP),
                getWidthByProgress(mProgress) - getReal(SLIDER_MARGIN_RIGHT),
                getReal(SLIDER_MARGIN_TOP + SLIDER_H), getReal(SLIDER_RADIUS), getReal(SLIDER_RADIUS), mPaint2);

    }

    /**
     * Converts a design-space length to pixels by scaling with mViewWidth / 308; it returns 0
     * until onMeasure has set mViewWidth.
     */
    private float getReal(float orginal) {
        return (float) (mViewWidth * orginal / GRAY_BORDER_W);
    }

    /**
     * With width 616, progress 0 gives 0 and progress 308 gives 616, so the progress range spans
     * the whole view width.
     */
    private float getWidthByProgress(int progress) {
        return (float) (mViewWidth * progress / GRAY_BORDER_W);
    }

    /**
     * Nearest ScrollView ancestor, cached on the first touch-down that finds one.
     */
    private ViewParent mScrollView;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Asking the ScrollView not to intercept keeps a drag with some vertical drift
                // from being taken over by scrolling; while no ScrollView has been found, the
                // search runs again on each down.
                if(mScrollView == null) {
                    ViewParent parent = getParent();
                    do {
                        if(parent instanceof ScrollView) {
                            mScrollView = parent;
                            parent.requestDisallowInterceptTouchEvent(true);

                            break;
                        } else {
                            parent = parent.getParent();
                        }
                    } while(parent != null);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                Logger.d(TAG, " preX = " + preX);
                // Only the down position is recorded, and each move is measured from it rather
                // than from the previous move.
                preX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float diss = event.getX() - preX;
                Logger.d(TAG, " diss = " + diss);
                Logger.d(TAG, " mDownX = " + mDownX);
                Logger.d(TAG, " mDownX left " + getWidthByProgress(MIN_PROGRESS));
                Logger.d(TAG, " mDownX right " + getWidthByProgress(MAX_PROGRESS));
                // Adds the finger's offset to the fill end at the start of the drag: width 616,
                // mDownX 256 and a 60 px move give (int)(316 * 308 / 616) = 158. The clamp below
                // pins drags past either end to 0 or 308.
                mProgress = getProgressByX((float) (mDownX + diss));
                if (mProgress < MIN_PROGRESS) {
                    mProgress = MIN_PROGRESS;
                } else if (mProgress > MAX_PROGRESS) {
                    mProgress = MAX_PROGRESS;
                }

                Logger.d(TAG, " mDownX progress " + mProgress);

                if (mListener != null) {
                    mListener.onBrightnessChanged(mProgress, true);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release or a cancel commits the new base position for the next drag.
                mDownX = getWidthByProgress(mProgress);

                if (mListener != null) {
                    mListener.onBrightnessChangedStop(mProgress);
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // the down event.
        return true;
    }

    private float preX = 0;
    float mDownX;

    /**
     * Inverse of getWidthByProgress, truncating toward zero: x 300 on a 616 px view gives 150.
     */
    private int getProgressByX(float x) {
        return (int) (x * MAX_PROGRESS / mViewWidth);
    }

    /**
     * Stores the value without clamping and without notifying the listener. Each call posts its
     * own message, and every message reads the latest mProgress when it runs.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        Logger.d(TAG, "brightness = " + progress);

        handler.sendEmptyMessageDelayed(1, 100);

    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * the view, and handleMessage runs there without checking the message code.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDownX = getWidthByProgress(mProgress);
            invalidate();
        };
    };

    /**
     * Accepts x only inside the track and within TOUCH_WIDTH design units of the slider centre:
     * width 616 and progress 128 put the centre at 259.01, so x from 219.01 to 299.01 passes.
     */
    private boolean handleX(float x) {
        if (x < getWidthByProgress(MIN_PROGRESS)) {
            Logger.e(TAG, " handleX x < 0 x = " + x);
            return false;
        } else if (x > getWidthByProgress(MAX_PROGRESS)) {
            Logger.e(TAG, " handleX  x > mViewWidth x = " + x + " , mViewWidth = " + mViewWidth);
            return false;
        } else {
            if (Math.abs(getWidthByProgress(mProgress) + getReal(SLIDER_W / 2) - x) <= getReal(TOUCH_WIDTH)) {
                Logger.e(TAG, " handleX tou in range");
                return true;
            } else {
                Logger.e(TAG, " handleX  touch out of range x = " + x + " , getReal(20) = " + getReal(TOUCH_WIDTH)
                        + " , correct x = " + Math.abs(getWidthByProgress(mProgress) + getReal(SLIDER_W / 2)));
                return false;
            }
        }
    }

    /**
     * Stop offsets paired with the two gray colours; LinearGradient needs the same count of stops
     * and colours.
     */
    private float[] getGrayPositions() {
        return new float[] { 0.1052f, 0.8912f };
    }

    private float[] getOrangePositions() {
        return new float[] { 0.4585f, 0.9496f };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taken from the width spec before measureWidth resolves the final width, so under
        // UNSPECIFIED it can differ from the measured width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);

        mDownX = getWidthByProgress(mProgress);

        // gradient direction in radians, the supplement of ANGLE
        orangeEndX = (float) (Math.sin(1.8634879837648017) * mViewWidth);
        // The end point is about (0.957, -0.289) times the width, so the orange gradient runs
        // right and slightly upward; for width 616 it ends near (590, -178).
        orangeEndY = (float) (Math.cos(1.8634879837648017) * mViewWidth);

        // This gradient starts at the right edge and ends at x 0, so the first gray colour lies
        // toward the right.
        linearGradientGray = new LinearGradient(mViewWidth, 0, 0, 0, getColorGray(), getGrayPositions(), Shader.TileMode.CLAMP);
        linearGradientOrange = new LinearGradient(0, 0, orangeEndX, orangeEndY, getColorOrange(), getOrangePositions(),
                Shader.TileMode.CLAMP);

        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e(TAG + "YView", "---minimumWidth = " + minimumWidth);
        Log.e(TAG + "YView", "---minimumHeight = " + minimumHeight);

        int width = measureWidth(minimumWidth, widthMeasureSpec);
        int height = measureHeight(minimumHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);

    }

    /**
     * 回去测量的宽度
     */
    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int result = 0;
        int widthSpeMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpeSize = MeasureSpec.getSize(widthMeasureSpec);

        Log.e(TAG + "YViewWidth", "---speSize = " + widthSpeSize);

        // AT_MOST and EXACTLY both return the spec size; UNSPECIFIED returns at least the
        // suggested minimum width.
        switch (widthSpeMode) {
            case MeasureSpec.AT_MOST:
                Log.e(TAG + "YViewWidth", "---speMode = AT_MOST");
                result = widthSpeSize;
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG + "YViewWidth", "---speMode = EXACTLY");
                result = widthSpeSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                Log.e(TAG + "YViewWidth", "---speMode = UNSPECIFIED");
                result = Math.max(defaultWidth, widthSpeSize);
                break;
            default:
                result = defaultWidth;
        }
        return result;
    }

    /**
     * 回去测量的高度
     */
    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int result = 0;
        int heightSpeMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpeSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(TAG + "YViewHeight", "---speSize = " + heightSpeSize);
        // Every mode except EXACTLY derives the height from mViewWidth at the 308:44 ratio, so 616
        // gives 88.
        switch (heightSpeMode) {
            case MeasureSpec.AT_MOST:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e(TAG + "YViewHeight", "---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                Log.e(TAG + "YViewHeight", "---speSize = EXACTLY");
                result = heightSpeSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e(TAG + "YViewHeight", "---speSize = UNSPECIFIED");
                break;
            default:
                result = defaultHeight;
        }
        return result;
    }

    private float dip2px(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    public void setListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * The bar calls onBrightnessChanged on each move with fromUser true, and
     * onBrightnessChangedStop once per release or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onBrightnessChanged(int progress, boolean fromUser);

        void onBrightnessChangedStop(int progress);

        void onBrightnessChangedStart();
    }

    private float getHeightByWidth(float width) {
        return (float) (width * GRAY_BORDER_H / GRAY_BORDER_W);
    }

}
