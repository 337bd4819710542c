/*
 * Draws a horizontal brightness bar whose height is 50/240 of its width: a light grey rounded
 * track, a gradient-filled part whose length is progress/240 of the width and, when enabled, a
 * small translucent slider mark near the fill's end. onMeasure takes the width from the spec and
 * from it builds both gradients and the drag anchor mDownX, and onDraw and the scaling helpers all
 * read that width. Dragging moves progress relative to mDownX, clamps it to 64..240 and reports it
 * to the listener, and releasing re-anchors mDownX. setBrightness changes progress from code and,
 * through the handler, re-anchors and redraws 100 ms later.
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

public class BrightnessCardView extends View {

    String TAG = "BrightnessCardView";

    private Paint mPaint = new Paint();

    private Paint mPaint2 = new Paint();

    /**
     * Current level on a 0..240 scale, where 240 fills the whole width; the 64..240 range is
     * enforced only on drags, so setBrightness can store any value.
     */
    private int progress = 75;

    public static final int MIN_PROGRESS = 64;

    public static final int MAX_PROGRESS = 240;

    /**
     * When false, the fill uses the grey gradient, no slider mark is drawn and touches are
     * consumed without effect.
     */
    private boolean mBrightnessFlag = true;

    public static final boolean ALLOW_SINGLE_TAP = true;


    /**
     * Slider geometry in design units of a 240-wide bar; getReal converts them to pixels.
     */
    public static final float SLIDER_MARGIN_TOP = 14.96f;
    public static final float SLIDER_MARGIN_RIGHT = 9.77f;
    public static final float SLIDER_W = 3.01f;
    public static final float SLIDER_H = 14.08f;

    public static final float SLIDER_RADIUS = 2f;
    /**
     * Design-unit bar size is 240 by 50, so the drawn height is width * 50 / 240, and the corner
     * radius of 100 is scaled the same way.
     */
    public final static float GRAY_BORDER_RADIUS = 100;
    public final static float GRAY_BORDER_W = 240;

    public final static float GRAY_BORDER_H = 50;

    public final static float TOUCH_WIDTH = 20;


    public final static int SLIDER_COLOR = Color.parseColor("#80ffffff");
    public static final int GRAY_START_COLOR = Color.parseColor("#bcc2cb");
    public static final int GRAY_END_COLOR = Color.parseColor("#9aa4b0");
    public static final int ORANGE_START_COLOR = Color.parseColor("#ff7900");
    public static final int ORANGE_END_COLOR = Color.parseColor("#ff5201");

    /**
     * Gradient direction in degrees; onMeasure turns 180 minus this into the gradient end point.
     */
    public final static double ANGLE = 73.23f;

    private LinearGradient linearGradientGray;
    private LinearGradient linearGradientOrange;

    /**
     * Pixel x of the fill's end when the current drag began; moves add the finger offset to it
     * instead of using the raw touch x, so grabbing anywhere does not make the level jump.
     */
    float mDownX;

    private float x1;
    private float y1;

    /**
     * First ScrollView ancestor found on a touch down, cached so later downs skip the search.
     */
    private ViewParent mScrollView;

    /**
     * Width taken from the width measure spec and used by every size conversion; it is 0 until the
     * first onMeasure.
     */
    private int mViewWidth;

    public BrightnessCardView(Context context) {
        this(context, null);
    }

    public BrightnessCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        Log.e(TAG + " init", "--");
        mPaint2.setColor(SLIDER_COLOR);
    }

    /**
     * Returns the grey gradient's two colours with alpha forced to 255; getColorOrange does the
     * same for the orange pair.
     */
    public int[] getColorGray() {
        int[] colors = new int[2];
        colors[0] = Color.argb(255, Color.red(GRAY_START_COLOR),
                Color.green(GRAY_START_COLOR), Color.blue(GRAY_START_COLOR));
        colors[1] = Color.argb(255, Color.red(GRAY_END_COLOR),
                Color.green(GRAY_END_COLOR), Color.blue(GRAY_END_COLOR));
        return colors;
    }

    public int[] getColorOrange() {
        int[] colors = new int[2];
        colors[0] = Color.argb(255, Color.red(ORANGE_START_COLOR),
                Color.green(ORANGE_START_COLOR), Color.blue(ORANGE_START_COLOR));
        colors[1] = Color.argb(255, Color.red(ORANGE_END_COLOR),
                Color.green(ORANGE_END_COLOR), Color.blue(ORANGE_END_COLOR));
        return colors;
    }

    /**
     * Switches between the active orange look and the disabled grey look and repaints; the flag
     * also gates onTouchEvent.
     */
    public void setBrightnessFlag(boolean flag) {
        this.mBrightnessFlag = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        // The shader is cleared so the track uses the flat colour instead of a gradient left over
        // from the previous draw.
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#DEE1E6"));

        canvas.drawRoundRect(0, 0, mViewWidth, getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);


        if (mBrightnessFlag) {
            mPaint.setShader(null);
            mPaint.setShader(linearGradientOrange);

            Logger.d(TAG, "onDraw progress =  " + progress + " getWidthByProgress(progress) = " + getWidthByProgress(progress));
            // Fill runs from x 0 to the progress point; with width 720 and progress 75 it ends at
            // 720 * 75 / 240 = 225 px.
            canvas.drawRoundRect(0, 0, getWidthByProgress(progress), getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
            if (ALLOW_SINGLE_TAP) {
                // Slider mark is a small rounded bar ending 9.77 design units inside the fill's
                // end, painted translucent white; at width 720 (scale 3) with a 225 px fill it
                // spans x 186.66..195.69 and y 44.88..87.12.
                canvas.drawRoundRect(getWidthByProgress(progress) - getReal(SLIDER_W + SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP),
                        getWidthByProgress(progress) - getReal(SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP + SLIDER_H),
                        getReal(SLIDER_RADIUS), getReal(SLIDER_RADIUS), mPaint2);
            }
        } else {
            mPaint.setShader(null);
            mPaint.setShader(linearGradientGray);

            Logger.d(TAG, "onDraw progress =  " + progress + " getWidthByProgress(progress) = " + getWidthByProgress(progress));

            canvas.drawRoundRect(0, 0, getWidthByProgress(progress), getHeightByWidth(mViewWidth), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        }


    }

    /**
     * Scales a design-unit length to pixels by width / 240; at width 720 the factor is 3, so
     * TOUCH_WIDTH 20 becomes 60 px.
     */
    private float getReal(float original) {
        float resultY = original * (mViewWidth) / GRAY_BORDER_W;
        return resultY;
    }

    /**
     * Maps progress to a pixel x as width * progress / 240, with the product taken in int before
     * the float division.
     */
    private float getWidthByProgress(int progress) {
        float x = (mViewWidth * progress / (float) MAX_PROGRESS);
        return x;
    }

    /**
     * Inverse of getWidthByProgress, truncated toward zero: at width 720, x 225 gives 75, and x
     * 227 (75.67) also gives 75.
     */
    private int getProgressByX(float x) {
        int p = (int) (x * MAX_PROGRESS / (float) mViewWidth);
        return p;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size directly, even in UNSPECIFIED mode, so drawing follows this value
        // rather than the final measured width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Re-anchors the drag base to the current level whenever the size may have changed.
        mDownX = getWidthByProgress(progress);
        int minimumWidth=getSuggestedMinimumWidth();
        // gradient direction: (180 - ANGLE) degrees, in radians
        x1 = (float) (mViewWidth * Math.sin((180 - ANGLE) * 0.017453292519943295));
        y1 = (float) (mViewWidth * Math.cos((180 - ANGLE) * 0.017453292519943295));
        // Both gradients are rebuilt on every measure pass because their end point scales with the
        // width; CLAMP holds the first colour before the first stop and the last colour after the
        // second.
        linearGradientGray = new LinearGradient(0, 0, x1, y1, getColorGray(), getGrayPositions(), Shader.TileMode.CLAMP);
        linearGradientOrange = new LinearGradient(0, 0, x1, y1, getColorOrange(), getOrangePositions(), Shader.TileMode.CLAMP);
        int minimumHeight=getSuggestedMinimumHeight();

        Log.e( TAG+"YView","---minimumWidth = "+minimumWidth);
        Log.e( TAG+"YView","---minimumHeight = "+minimumHeight);
        setMeasuredDimension(measureWidth(minimumWidth, widthMeasureSpec), measureHeight(minimumHeight, heightMeasureSpec));
    }

    /**
     * UNSPECIFIED takes the larger of the suggested minimum and the spec size, while AT_MOST and
     * EXACTLY take the spec size as is.
     */
    private int measureWidth(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e( TAG+"YViewWidth","---speSize = "+specSize);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                Log.e( TAG+"YViewWidth","---speMode = UNSPECIFIED");
                result = Math.max(defaultSize, specSize);
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                Log.e( TAG+"YViewWidth","---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                Log.e( TAG+"YViewWidth","---speMode = EXACTLY");
                break;
        }
        return result;
    }

    /**
     * Height follows the 50/240 ratio of mViewWidth unless the parent fixes it exactly; at width
     * 720, a wrapped or unspecified height comes out as 150.
     */
    private int measureHeight(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e( TAG+"YViewHeight","---speSize = "+specSize);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e( TAG+"YViewHeight","---speSize = UNSPECIFIED");
                break;
            case MeasureSpec.AT_MOST:
                result = (int) getHeightByWidth(mViewWidth);
                Log.e( TAG+"YViewHeight","---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                Log.e( TAG+"YViewHeight","---speSize = EXACTLY");
                break;
        }
        return result;
    }

    private float dip2px(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while disabled, so they do not reach views behind this one.
        if (!mBrightnessFlag) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Walks up the parents to the first ScrollView and asks it not to intercept, so
                // scrolling does not steal the drag; if none is found, the search repeats on the
                // next down.
                if (mScrollView == null) {
                    ViewParent tempParent = getParent();
                    while (true) {
                        if (tempParent instanceof ScrollView) {
                            mScrollView = tempParent;
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        tempParent = tempParent.getParent();
                        if (tempParent == null) {
                            break;
                        }
                    }
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                Logger.d(TAG, " preX = " + preX);
                // preX is logged before it is replaced, so the log shows the previous down's x.
                preX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float diss = event.getX() - preX;
                Logger.d(TAG, " diss = " + diss);
                Logger.d(TAG, " mDownX = " + mDownX);
                Logger.d(TAG, " mDownX left " + getWidthByProgress(MIN_PROGRESS));
                Logger.d(TAG, " mDownX right " + getWidthByProgress(MAX_PROGRESS));
                // New level comes from anchor plus finger offset: with anchor 225 and a +30 px
                // drag at width 720, 255 * 240 / 720 gives 85.
                progress = getProgressByX(mDownX + diss);
                // Clamped so the fill never drops below 64/240 of the width or runs past the end.
                if (progress < MIN_PROGRESS) {
                    progress = MIN_PROGRESS;
                } else if (progress > MAX_PROGRESS) {
                    progress = MAX_PROGRESS;
                }
                Logger.d(TAG, " mDownX progress " + progress);
                // Reported on every move event, even when the clamped value has not changed.
                if (mListener != null) {
                    mListener.onBrightnessChanged(progress, true);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Re-anchors at the final level so the next drag continues from here.
                mDownX = getWidthByProgress(progress);
                if (mListener != null) {
                    mListener.onBrightnessChangedStop(progress);
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Stores the value unclamped and without calling the listener; the delayed message then
     * re-anchors mDownX and repaints, so a drag started after it begins at the new level.
     */
    public void setBrightness(int brightness) {
        this.progress = brightness;
        Logger.d(TAG, "brightness = " + brightness);
        handler.sendEmptyMessageDelayed(1, 100);
    }


    /**
     * Gradient stops: the grey gradient moves from its start to its end colour between 10.52% and
     * 89.12% of the gradient line, and the orange one between 45.85% and 94.96%.
     */
    private float[] getGrayPositions() {
        final float[] p1 = new float[]{
                0.1052f,
                0.8912f,
        };
        return p1;
    }

    private float[] getOrangePositions() {
        final float[] p2 = new float[]{
                0.4585f,
                0.9496f,
        };
        return p2;
    }

    private float preX = 0;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; the message code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDownX = getWidthByProgress(progress);
            invalidate();
        }
    };

    /**
     * The shown calls pass the absolute progress (64..240).
     */
    public interface OnSeekBarChangeListener {
        /**
         * In this class it is called only from drag moves, with byUser true.
         */
        public void onBrightnessChanged(int progress, boolean byUser);

        public void onBrightnessChangedStart();

        public void onBrightnessChangedStop(int progress);
    }

    private OnSeekBarChangeListener mListener;

    public void setListener(OnSeekBarChangeListener l) {
        this.mListener = l;
    }



    /**
     * Hit test for the slider: it returns false outside the x range of levels 64..240, and
     * otherwise true when x is within getReal(TOUCH_WIDTH) of the fill end plus half the slider
     * width; at width 720 and progress 75 that accepts x from 192 to 289.5.
     */
    private boolean handleX(float x) {
        if (x < getWidthByProgress(MIN_PROGRESS)) {
            Logger.e(TAG, " handleX x < 0 x = " + x);
            return false;
        } else if (x > getWidthByProgress(MAX_PROGRESS)) {
            Logger.e(TAG, " handleX  x > mViewWidth x = " + x + " , mViewWidth = " + mViewWidth);
            return false;
        } else if (Math.abs(getWidthByProgress(progress) + getReal(SLIDER_W / 2) - x) <= getReal(TOUCH_WIDTH)) {
            Logger.e(TAG, " handleX tou in range");
            return true;
        } else {
            Logger.e(TAG, " handleX  touch out of range x = " + x + " , getReal(20) = " + getReal(TOUCH_WIDTH) + " , correct x = " + Math.abs(getWidthByProgress(progress) + getReal(SLIDER_W / 2)));
            return false;
        }
    }

    /**
     * Height for a given width at the 50:240 ratio; the parameter shadows the field of the same
     * name.
     */
    private float getHeightByWidth(float mViewWidth) {
        float resultH = mViewWidth * GRAY_BORDER_H / GRAY_BORDER_W;
        return resultH;
    }
}
