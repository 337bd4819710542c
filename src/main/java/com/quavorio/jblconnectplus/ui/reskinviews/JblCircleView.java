/*
 * Draws an animated ripple around the view's centre: a fixed thick ring plus expanding waves of
 * three thin rings each. Each frame, onDraw calls drawCircles, which draws the rings, fades their
 * alphas in then out, grows each wave's radius and requests the next frame while animating.
 * beginCircles adds a wave and stopCircles clears all state. The four parallel lists hold one
 * entry per wave and must stay the same length. Redraws happen only while the window has focus.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class JblCircleView extends View {
    private static final String TAG = JblCircleView.class.getSimpleName();
    private int mStartRadius = 200;
    private static float mMaxRadius = 700;
    private int mColor = getResources().getColor(R.color.white);
    private int mRadiusOffset = 100;
    private int mEndRadius = 578;
    private Integer mOuterRadius = 300;
    private Paint mPaintOne, mPaintTwo, mPaintThree, mPaintFour;
    private boolean mAnimating = true;
    private List<Integer> mAlphas1 = new ArrayList<Integer>();
    private List<Integer> mAlphas2 = new ArrayList<Integer>();
    private List<Integer> mAlphas3 = new ArrayList<Integer>();
    private List<Integer> mRadii = new ArrayList<Integer>();
    private boolean mFill = false;
    private Canvas mCanvas;
    private Context mContext;

    public JblCircleView(Context context) {
        this(context, null);
    }

    /**
     * Returns the screen diagonal in inches. For example, 1080x1920 px at 480 dpi gives sqrt(1080²
     * + 1920²) / 480 ≈ 4.59.
     */
    private float getScreenSizeOfDevice() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);

        return (float) (diagonal / (float) dm.densityDpi);
    }


    public JblCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JblCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        Log.i(TAG, "JblCircleView");

        this.mStartRadius = (int) (mMaxRadius / getScreenSizeOfDevice());

        mPaintOne = new Paint();
        mPaintOne.setAntiAlias(true);
        mPaintTwo = new Paint();
        mPaintTwo.setAntiAlias(true);
        mPaintThree = new Paint();
        mPaintThree.setAntiAlias(true);
        mPaintFour = new Paint();
        mPaintFour.setAntiAlias(true);


        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.JblCircleView, defStyleAttr, 0);

        mColor = a.getColor(R.styleable.JblCircleView_circleColor, mColor);
        mEndRadius = a.getInt(R.styleable.JblCircleView_circleRadiusEnd, mEndRadius);
        mRadiusOffset = a.getInt(R.styleable.JblCircleView_circleOffset, mRadiusOffset);


        /**
         * Recycle
         */
        a.recycle();

        // These dp values replace the start, offset and end radii read above, so of the XML
        // attributes only circleColor stays in effect.
        mMaxRadius = StatusBarUtils.dpToPx(context, 266);
        mStartRadius = StatusBarUtils.dpToPx(context, 47);
        mRadiusOffset = StatusBarUtils.dpToPx(context, 30);
        mEndRadius = StatusBarUtils.dpToPx(context, 219);
        mOuterRadius = StatusBarUtils.dpToPx(context, 114);
    }

    /**
     * Each call appends one more wave starting at mStartRadius with alpha 1. All waves share mStep
     * and mCounter.
     */
    public void beginCircles() {
        Log.i(TAG, "circle");
        mAnimating = true;
        mAlphas1.add(1);
        mAlphas2.add(1);
        mAlphas3.add(1);

        mRadii.add(mStartRadius);
        mOuterRadius = ((this.getWidth() > this.getHeight())?this.getHeight():this.getWidth()) / 2;

        invalidate();
    }

    /**
     * mStep is the shared alpha level and mCounter counts down frames within a cycle.
     */
    int mStep = 0;
    int mCounter = 148;

    /**
     * Draws through mCanvas, so it must run from onDraw, which stores the canvas first.
     */
    public void drawCircles() {

        mPaintOne.setColor(mColor);
        mPaintOne.setStyle(Paint.Style.STROKE);
        mPaintOne.setStrokeWidth( StatusBarUtils.dpToPx(this.mContext, 2));
        mPaintOne.setAntiAlias(true);

        mPaintTwo.setColor(mColor);
        mPaintTwo.setStyle(Paint.Style.STROKE);
        mPaintTwo.setStrokeWidth(StatusBarUtils.dpToPx(this.mContext, 2));
        mPaintTwo.setAntiAlias(true);

        mPaintThree.setColor(mColor);
        mPaintThree.setStyle(Paint.Style.STROKE);
        mPaintThree.setStrokeWidth(StatusBarUtils.dpToPx(this.mContext, 2));
        mPaintThree.setAntiAlias(true);

        mPaintFour.setColor(mColor);
        mPaintFour.setStyle(Paint.Style.STROKE);
        mPaintFour.setStrokeWidth(StatusBarUtils.dpToPx(this.mContext, 4));

        // Static ring at the start radius, drawn every frame even when no waves remain.
        mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadiusOffset + mStartRadius, mPaintFour);

        for (int i = 0; i < mAlphas1.size(); i++) {

            Integer alpha1 = mAlphas1.get(i);
            mPaintOne.setAlpha(alpha1);

            Integer alpha2 = mAlphas2.get(i);
            mPaintTwo.setAlpha(alpha2);

            Integer alpha3 = mAlphas3.get(i);
            mPaintThree.setAlpha(alpha3);

            Integer radius = mRadii.get(i);



            // The three rings of a wave sit 0, 68 and 121 dp beyond the wave's radius.
            mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadiusOffset + radius, mPaintOne);
            mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadiusOffset + radius + StatusBarUtils.dpToPx(this.mContext, 68), mPaintTwo);
            mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadiusOffset + radius + StatusBarUtils.dpToPx(this.mContext, 121), mPaintThree);

            // A wave still at its start radius marks a new cycle, so the countdown restarts at
            // 148.
            if (radius == mStartRadius) mCounter = 148;
            mCounter--;

            /**
             * Alpha for first
             */
            if (mCounter > 110) {
                // While the counter is above 110 (37 frames), alpha rises by 5 per frame, reaching
                // 185 from 0. The second and third rings lag by 30 and 60, so they first show at
                // mStep 35 and 65, on the 7th and 13th frames.
                mStep = mStep + 5;

                if (mStep > 0) {
                    mAlphas1.set(i, mStep);
                }

                /**
                 * Alpha for next 2
                 */
                if ((mStep - 30) > 0) {
                    mAlphas2.set(i, (mStep - 30));
                }

                /**
                 * Alpha for last
                 */
                if ((mStep - 60) > 0) {
                    mAlphas3.set(i, (mStep - 60));
                }
            } else {
                // Then alpha falls by 2 per frame. A ring keeps its last positive alpha once its
                // value drops to 0 or below.
                mStep = mStep - 2;

                if (mStep > 0) {
                    mAlphas1.set(i, mStep);
                }

                /**
                 * Alpha for next 2
                 */
                if ((mStep - 30) > 0) {
                    mAlphas2.set(i, (mStep - 30));
                }

                /**
                 * Alpha for last
                 */
                if ((mStep - 60) > 0) {
                    mAlphas3.set(i, (mStep - 60));
                }
            }

            // Every wave grows by 3 px per frame.
            mRadii.set(i, radius + 3);
        }

        if (mRadii.size() > 0) {
            // When the newest wave reaches mEndRadius, all waves are dropped and one new wave
            // restarts at mStartRadius with mStep 1.
            if (mRadii.get(mRadii.size() - 1) >= mEndRadius) {
                mStep = 1;
                mAlphas1.clear();
                mAlphas2.clear();
                mAlphas3.clear();
                mRadii.clear();
                mAlphas1.add(1);
                mAlphas2.add(1);
                mAlphas3.add(1);
                mRadii.add(mStartRadius);
                mPaintOne.reset();
                mPaintTwo.reset();
                mPaintThree.reset();
            }
        }

        // Keeps the frame loop going; stopCircles clears this flag to end it.
        if (mAnimating) {
            invalidate();
        }
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setFill(boolean isFill) {
        mFill = isFill;
    }

    public boolean isFill() {
        return mFill;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void setWidth(int width) {
        mEndRadius = width;
    }

    /**
     * Clears all waves and alpha state. No redraw is requested, so the last frame stays until
     * something else invalidates, and then only the static ring is drawn.
     */
    public void stopCircles() {
        Log.i(TAG, "stop");
        mPaintOne.reset();
        mPaintTwo.reset();
        mPaintThree.reset();
        mAlphas1.clear();
        mAlphas2.clear();
        mAlphas3.clear();
        mRadii.clear();
        mStep = 0;
        mOuterRadius = 300;
        mAnimating = false;
    }

    @Override
    public void invalidate() {
        // Redraw requests are dropped while the window lacks focus, which pauses the animation
        // loop. Focus returning restarts it through onWindowFocusChanged.
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        mCanvas = canvas;
        drawCircles();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.i(TAG, "onWindowFocusChanged");
        mOuterRadius = ((this.getWidth() > this.getHeight())?this.getHeight():this.getWidth()) / 2;
        invalidate();
    }
}
