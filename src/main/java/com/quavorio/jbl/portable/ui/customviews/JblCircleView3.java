/*
 * Draws a faint fixed guide circle and up to three waves of expanding, fading rings around a
 * central image area. circle() seeds one ring per wave and requests a redraw. onDraw hands the
 * canvas to doAnimation, which draws each ring, moves it outward, fades it, and calls invalidate
 * again while mIsWave is set, so frames keep coming. The second and third waves start once the
 * first wave's ring passes the guide circle by 70 and 140 px. Redraws are dropped while the window
 * lacks focus, and stop() empties the lists so the loop ends.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class JblCircleView3 extends View {
    private static final String TAG = "JblCircleView3";
    private Canvas mCanvas;
    /**
     * Each ring drawn lowers its wave's stroke width by 14/162, about 0.086 px per frame, so a 14
     * px stroke would reach zero after 162 frames.
     */
    private static final float DEFAULT_RING_WIDTH_SPEED = 14f/162f;
    /**
     * Per frame a ring's alpha falls by 1.2 and its radius grows by 180*3/300 = 1.8 px; starting
     * at 162, the alpha reaches zero after 135 frames.
     */
    private static final float DEFAULT_ALPHA_SPEED = 1.2f;
    private static final float DEFAULT_SPEED = 180f * 3f/300f;
	private float realRadius = 200f;
	private	int mColor = getResources().getColor(R.color.white);
	private	int mCircleColor = getResources().getColor(R.color.white);
	private int mImageRadius = 100;
	private int mWidth = 578;
    private Integer mMaxRadius = 300;
    private boolean mIsWave = true;
    private static final float DEFAULT_RADIUS = 700.0f;

	private List<Float> mAlphas = new ArrayList<>();
    private List<Float> mAlphas1 = new ArrayList<>();
    private List<Float> mAlphas2 = new ArrayList<>();
    private List<Float> mRadius = new ArrayList<>();
    private List<Float> mRadius1 = new ArrayList<>();
    private List<Float> mRadius2 = new ArrayList<>();
    private Paint mPaint, mPaint1,mPaint2, mPaintCircle;
    private boolean isFill = false;
    private static final float DEFAULT_ALPHA = 162.0f;
    /**
     * These are shared fade counters, one per wave: every ring in a list takes its alpha from the
     * same counter, which restarts at 162 on the frame a ring sits at the start radius.
     */
    private float mAlpha1 = DEFAULT_ALPHA - 14;
    private float mAlpha2 = DEFAULT_ALPHA - 14;
    private float mAlpha = DEFAULT_ALPHA - 14f;
    /**
     * These flags gate the second and third waves; each is set from the first wave's ring radius
     * and cleared when its own wave restarts.
     */
    private boolean isShowSecond = false;
    private boolean isShowThird = false;
    private static final int DEFAULT_RING_WIDTH = 14;
    private float ringWidth = DEFAULT_RING_WIDTH;
    private float ringWidth1 = DEFAULT_RING_WIDTH;
    private float ringWidth2 = DEFAULT_RING_WIDTH;

    public JblCircleView3(Context context) {
        this(context, null);
    }

    public JblCircleView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JblCircleView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.i(TAG, "JblCircleView");

        // DEFAULT_RADIUS is divided by the screen diagonal in inches, so smaller screens get a
        // larger start radius; e.g. 1080x2340 at 420 dpi is about 6.14 in, giving 114 px.
        int defaultRadius = (int) (DEFAULT_RADIUS/ getScreenSizeOfDevice());
        //半径
        realRadius = defaultRadius;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint1 = new Paint();
        mPaint1.setAntiAlias(true);

        mPaint2 = new Paint();
        mPaint2.setAntiAlias(true);

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);

		// Indices 0, 1 and 2 of the WaveView styleable fill mColor, mImageRadius and mWidth;
		// absent attributes keep the field defaults.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WaveView,defStyleAttr,0);
		mColor = typedArray.getColor(0,mColor);
		mWidth = typedArray.getInt(2,mWidth);
		mImageRadius = typedArray.getInt(1,mImageRadius);
		typedArray.recycle();
	}

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.i(TAG, "onWindowFocusChanged");
        int w = getWidth();
        int h = getHeight();
        // This is half the shorter side; e.g. an 1080x900 view gives 450.
        mMaxRadius = (w > h ? h : w) / 2 ;
        invalidate();
	}

	@Override
	public void invalidate() {
		// Because the redraw is skipped here without focus, the frame loop in doAnimation pauses
		// and resumes through onWindowFocusChanged.
		if (!hasWindowFocus()) {
			return;
		}
		super.invalidate();
	}

    @Override
    public void onDraw(Canvas canvas) {
		// doAnimation draws into this stored canvas, which stays null until the first onDraw.
		mCanvas = canvas;
        doAnimation();
    }
    
    /**
     * 获取设备屏幕的尺寸，也就是我们常说的手机屏幕的几寸
     */
    private float getScreenSizeOfDevice() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // 屏幕尺寸
        return (float) (Math.sqrt(x + y) / dm.densityDpi);
    }

    public void doAnimation() {
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint1.setColor(mColor);
        mPaint1.setAntiAlias(true);
        mPaint1.setStyle(Paint.Style.STROKE);

        mPaint2.setColor(mColor);
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.STROKE);

        mPaintCircle.setColor(mCircleColor);
        mPaintCircle.setStyle(Paint.Style.STROKE);

		// The guide circle sits at the start radius with a 24 px stroke at alpha 100 of 255 and is
		// drawn on every frame.
		mPaintCircle.setStrokeWidth(24f);
		mPaintCircle.setAlpha(100);
		mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mImageRadius + realRadius, mPaintCircle);

		// rr ends as the radius of the last ring drawn; with an empty list it stays at
		// mImageRadius, so neither later wave can start.
		float rr = mImageRadius;
        for (int i = 0; i < mAlphas.size(); i++) {
            float alpha = mAlphas.get(i);
            mPaint.setAlpha((int) alpha);
            mPaint.setStrokeWidth(ringWidth);
            ringWidth -= DEFAULT_RING_WIDTH_SPEED;
            float width = mRadius.get(i);
            rr = mImageRadius + width;
            mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, rr, mPaint);
            // An exact float match happens only on the first frame after seeding, since 1.8 is
            // added each frame; that frame resets the counter, so alpha 162 is drawn and 160.8
            // stored.
            if (width == realRadius) {
                mAlpha = DEFAULT_ALPHA;
            }
            mAlpha -= DEFAULT_ALPHA_SPEED;
            // Once the counter turns negative, the stored alpha keeps its last non-negative value,
            // below 1.2, which draws as 0 after the int cast.
            if (mAlpha >= 0) {
                mAlphas.set(i, mAlpha);
            }
            mRadius.set(i, width + DEFAULT_SPEED);
        }
        if (mRadius != null && mRadius.size() > 0) {
            // The wave restarts once the newest radius exceeds half of mWidth by 81; with the
            // default 578 that is 370, about 142 frames from a 114 px start.
            if(mRadius.size() > 0 && (mRadius.get(mRadius.size() - 1) - 81f) >= mWidth / 2f){
                mAlphas.clear();
                ringWidth =DEFAULT_RING_WIDTH;

                mAlphas.add(DEFAULT_ALPHA);
                mRadius.clear();
                mRadius.add(realRadius);
                // reset() clears color, style and anti-aliasing. The top of doAnimation sets them again on every
                // frame.
                mPaint.reset();
            }
            // The second wave begins 70 px past the guide circle, about 39 frames in, and the
            // third at 140 px, about 78 frames; the flag is set on any frame the first ring is
            // past the mark.
            if (rr >= mImageRadius + realRadius + 70f) {
                isShowSecond = true;
            }
                if (isShowSecond) {
                    for (int i = 0; i < mAlphas1.size(); i++) {
                        float alpha1 = mAlphas1.get(i);
                        mPaint1.setStrokeWidth(DEFAULT_RING_WIDTH);
                        mPaint1.setAlpha((int) alpha1);
                    mPaint1.setStrokeWidth(ringWidth1);
                    ringWidth1 -= DEFAULT_RING_WIDTH_SPEED;
                        float width = mRadius1.get(i);
                        mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mImageRadius + width, mPaint1);
                        if (width == realRadius) {
                            mAlpha1 = DEFAULT_ALPHA;
                        }
                        mAlpha1 -= DEFAULT_ALPHA_SPEED;
                        if (mAlpha1 >= 0) {
                            mAlphas1.set(i, mAlpha1);
                        }
                        mRadius1.set(i, width + DEFAULT_SPEED);
                    }
                if (mRadius1.size() > 0) {
                    if (mRadius1.get(mRadius1.size() - 1) - 81f >= mWidth / 2f) {
                        mAlphas1.clear();
                        mAlphas1.add(DEFAULT_ALPHA);
                        mRadius1.clear();
                        ringWidth1 = DEFAULT_RING_WIDTH;
                        mRadius1.add(realRadius);
                        isShowSecond = false;
                        mPaint1.reset();
                    }
                }
                }
                if (rr >= mImageRadius + realRadius + 140f) {
                    isShowThird = true;
                }
                if (isShowThird) {
                    for (int i = 0; i < mAlphas2.size(); i++) {
                        float alpha2 = mAlphas2.get(i);
                        mPaint2.setStrokeWidth(DEFAULT_RING_WIDTH);
                        mPaint2.setAlpha((int) alpha2);
                        mPaint2.setStrokeWidth(ringWidth2);
                        ringWidth2 -= DEFAULT_RING_WIDTH_SPEED;
                        float width = mRadius2.get(i);
                        mCanvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mImageRadius +  width, mPaint2);
                        if (width == realRadius) {
                            mAlpha2 = DEFAULT_ALPHA;
                        }
                        mAlpha2 -= DEFAULT_ALPHA_SPEED;
                        if (mAlpha2 >= 0) {
                            mAlphas2.set(i, mAlpha2);
                        }
                        mRadius2.set(i, width + DEFAULT_SPEED);
                    }
                if (mRadius2.size() > 0) {
                    if (mRadius2.get(mRadius2.size() - 1) - 81f >= mWidth / 2f) {
                        mAlphas2.clear();
                        mAlphas2.add(DEFAULT_ALPHA);
                        isShowThird = false;
                        ringWidth2 = DEFAULT_RING_WIDTH;
                        mRadius2.clear();
                        mRadius2.add(realRadius);
                        mPaint2.reset();
                    }
                }
            }

            // A redraw is requested only while the first wave has rings, so once stop() empties
            // the lists the next frame draws only the guide circle and the loop ends.
            if (mIsWave)
                invalidate();
		}
	}
	
    /**
     * Each call adds one more ring to every list, and all rings in a list share that wave's fade
     * counter and stroke width.
     */
    public void circle() {
        Logger.i(TAG, "circle");
        mIsWave = true;
		mAlphas.add(DEFAULT_ALPHA);
        mAlphas1.add(DEFAULT_ALPHA);
        mAlphas2.add(DEFAULT_ALPHA);
        mRadius.add(realRadius);
        mRadius1.add(realRadius);
        mRadius2.add(realRadius);
        mMaxRadius = dip2px(JBLConnectBaseApplication.getJblAppContext(), 298);
		invalidate();
	}
    
    /**
     * This requests no redraw; the next onDraw draws only the guide circle.
     */
    public void stop() {
        Logger.i(TAG, "stop");
        mPaint.reset();
        mPaint1.reset();
        mPaint2.reset();
		mAlphas.clear();
        mAlphas1.clear();
        mAlphas2.clear();
        mRadius.clear();
        mRadius1.clear();
        mRadius2.clear();
        mMaxRadius = dip2px(JBLConnectBaseApplication.getJblAppContext(), 298);
        mIsWave = false;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to nearest: 298 dp at density 2.75 is 819.5 and is returned as 820.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean isWave() {
        return mIsWave;
    }
    
    public void setColor(int color) {
        mColor = color;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public boolean isFill() {
        return isFill;
    }

    public void setFill(boolean fill) {
        isFill = fill;
    }
}
