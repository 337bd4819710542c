/*
 * A horizontal colour-picker bar: it draws a rounded bar filled with a multi-stop gradient and a
 * white ring (the slider) centred at mDownX, and turns the ring's position into a colour through
 * CardColorUtil. onMeasure must run first, because it sets mViewWidth and builds the gradient, and
 * every size goes through getReal, which scales design units against a 240.71-unit-wide design.
 * Touch events move the ring and report colours to one OnSeekBarChangeListener. setColor goes the
 * other way: it looks up a fraction on a background thread, then moves the ring through the
 * handler. dismissBar swaps the bar and ring for a half-transparent bar alone.
 */
package com.quavorio.jbl.portable.ui.customviews;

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

import com.quavorio.jbl.portable.utils.CardColorUtil;
import com.quavorio.log.Logger;

/**
 * 选择自定义颜色
 */
public class ColorLooperCardView extends View {

    String TAG = "ColorLooperCardView";

    public static final boolean ALLOW_SINGLE_TAP = true;

    /**
     * Sizes are in design units and are only turned into pixels by getReal, so they keep their
     * proportions at any view width.
     */
    public static final float BORDER_WIDTH = 4.0F;
    /**
     * Design width of the bar: getReal divides by this, so a value of 240.71 maps to the full
     * measured width.
     */
    public static final float GRAY_BORDER_W = 240.71F;
    public static final float GRAY_BORDER_H = 50F;
    public static final float SLIDER_W = 50F;
    public static final float SLIDER_H = 50F;
    public static final float TOUCH_WIDTH = 20F;
    public static final float GRAY_BORDER_RADIUS = 100F;

    public static final int SLIDER_COLOR = Color.parseColor("#5BF0B5");
    public static final int TRACK_COLOR_1 = Color.parseColor("#B415FF");
    public static final int TRACK_COLOR_2 = Color.parseColor("#1BE9FF");
    public static final int TRACK_COLOR_3 = Color.parseColor("#F4FF00");
    public static final int TRACK_COLOR_4 = Color.parseColor("#FF6112");
    public static final int TRACK_COLOR_5 = Color.parseColor("#FF3315");
    private LinearGradient linearGradient;
    /**
     * Gradient direction in degrees. Measured from 180°, it gives 90.16°, so sin is about 1 and
     * cos about -0.0028. For a 1000 px width the gradient runs from (0,0) to about (1000, -2.8),
     * which is effectively horizontal.
     */
    double ANGLE = 89.83999999999997;
    private float x1;
    private float y1;

    private LinearGradient linearGradientOrange;
    /**
     * mPaint fills the gradient bar; mPaint2 strokes the white slider ring.
     */
    private Paint mPaint = new Paint();
    private Paint mPaint2 = new Paint();
    private int mViewWidth;
    private OnSeekBarChangeListener mListener;
    private int sliderColor = SLIDER_COLOR;
    private boolean dismissbar = false;


    /**
     * Fraction of the width (0..1) written by the background task in setColor and read later by
     * the handler.
     */
    float factor = 0f;

    /**
     * Built with no Looper argument, so it runs on the thread that constructed the view. It turns
     * the factor into a pixel x, clamps it and redraws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDownX = mViewWidth * factor;
            correctX();
            invalidate();
        }
    };

    public ColorLooperCardView(Context context) {
        this(context, null);
    }

    public ColorLooperCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLooperCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.e(TAG + " init", "--");
    }

    /**
     * Writes indices 0..4, so it relies on getColor returning at least five entries; each stop
     * pairs with the colour at the same index.
     */
    private float[] getPositions() {
        float[] colorsPositions = new float[getColor().length];

        colorsPositions[0] = 0;
        colorsPositions[1] = 0.2862f;
        colorsPositions[2] = 0.5351f;
        colorsPositions[3] = 0.7748f;
        colorsPositions[4] = 1;
        return colorsPositions;
    }

    /**
     * Rebuilds the five TRACK colours in order, with alpha forced to 255.
     */
    public int[] getColor() {
        int[] colors = new int[]{
                Color.argb(255, Color.red(TRACK_COLOR_1), Color.green(TRACK_COLOR_1), Color.blue(TRACK_COLOR_1)),
                Color.argb(255, Color.red(TRACK_COLOR_2), Color.green(TRACK_COLOR_2), Color.blue(TRACK_COLOR_2)),
                Color.argb(255, Color.red(TRACK_COLOR_3), Color.green(TRACK_COLOR_3), Color.blue(TRACK_COLOR_3)),
                Color.argb(255, Color.red(TRACK_COLOR_4), Color.green(TRACK_COLOR_4), Color.blue(TRACK_COLOR_4)),
                Color.argb(255, Color.red(TRACK_COLOR_5), Color.green(TRACK_COLOR_5), Color.blue(TRACK_COLOR_5))
        };
        return colors;
    }

    /**
     * 去掉bar 显示半透明的panel
     *
     * @param state true 显示半透明的panel
     *              false 显示bar
     */
    public void dismissBar(boolean state) {
        dismissbar = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dismissbar) {
            mPaint.setShader(linearGradient);
            // Alpha must be reset here, because the dismissed branch leaves the shared paint at
            // 127. Without the reset, the bar would stay half-transparent after dismissBar(false).
            mPaint.setAlpha(255);
            canvas.drawRoundRect(0, 0, mViewWidth, getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);

            mPaint2.setStyle(Paint.Style.STROKE);
            mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));
            mPaint2.setColor(Color.WHITE);
            // The ring spans ±25 units around mDownX and 0..50 units vertically, inset by 2 (half
            // the 4-unit stroke), so the stroke stays inside the bar; a corner radius of 25 makes
            // it round. At a width of 240.71 px and mDownX = 100, the rect is 77..123 by 2..48.
            canvas.drawRoundRect(mDownX - getReal(25f) + getReal(2),
                    getReal(2),
                    mDownX + getReal(25f) - getReal(2),
                    getReal(50f) - getReal(2),
                    getReal(25),
                    getReal(25),
                    mPaint2);
        } else {//画半透明的panel
            mPaint.setShader(linearGradient);
            mPaint.setAlpha(127);
            canvas.drawRoundRect(0, 0, mViewWidth, getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        }
    }

    public void setColor(final String color) {
        // Parsed synchronously, so a malformed string throws here before any background work
        // starts.
        sliderColor = Color.parseColor(color);

        // The lookup runs on AsyncTask's shared executor. The 100 ms delayed message then hands
        // the factor back to the handler's thread to move the ring.
        AsyncTask.execute(() -> {
            factor = CardColorUtil.getInstance().getFactorByColor(color);
            Logger.d(TAG, "factor = " + factor);
            handler.sendEmptyMessageDelayed(1, 100);
        });
    }

    /**
     * Converts design units to pixels: mViewWidth × value / 240.71. For example, at 720 px
     * getReal(50) ≈ 149.6. Before onMeasure, mViewWidth is 0 and every result is 0.
     */
    private float getReal(float percentValue) {
        return (float) (mViewWidth * percentValue / GRAY_BORDER_W);
    }

    /**
     * Percentage to pixels; for example, progress 50 at 720 px gives 360.
     */
    private float getWidthByProgress(int progress) {
        return (float) (mViewWidth * progress / 100.0);
    }

    /**
     * Ring centre in pixels. It is 200 until setColor's handler message or a touch replaces it.
     */
    float mDownX = 200;

    /**
     * Clamps the ring centre to [getReal(27), width − getReal(27)], which keeps the ring's 25-unit
     * half-width plus a small margin inside the bar. At 720 px the range is about 80.8..639.2.
     */
    private void correctX() {
        float minX = getReal(27);//滑动最左侧x
        float maxX = mViewWidth - getReal(27);//滑动最右侧x
        Logger.d(TAG, "mDownX = " + mDownX + " , minX = " + minX + " , maxX = " + maxX);
        //校正x的坐标，限制滑块的触摸范围
        if (mDownX < minX) {
            mDownX = minX;
        } else if (mDownX > maxX) {
            mDownX = maxX;
        }
    }

    /**
     * Nearest ScrollView ancestor, cached on the first ACTION_DOWN that finds one. If there is
     * none, it stays null and the search repeats on each down.
     */
    private ViewParent mScrollView;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action other than these three falls through to return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScrollView == null) {
                    ViewParent view = ColorLooperCardView.this.getParent();
                    // Walks up the parents until it finds a ScrollView and stops it intercepting,
                    // so vertical scrolling does not steal the drag.
                    while (true) {
                        if (view instanceof ScrollView) {
                            mScrollView = view;
                            view.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        view = view.getParent();
                        if (view == null) {
                            break;
                        }
                    }
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }

                // onColorChangedStart is sent only when the press lands near the ring. Both
                // branches return true, though, so the rest of the gesture still reaches MOVE and
                // UP.
                if (handleX(event.getX())) {
                    if (mListener != null) {
                        mListener.onColorChangedStart();
                    }
                } else {
                    return true;
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                //矫正x
                mDownX = event.getX();
                correctX();
                // The fraction of the width after clamping. With margins of 27 units it ranges
                // from about 0.112 to 0.888 (27 / 240.71).
                float a = mDownX / (float) mViewWidth;
                sliderColor = CardColorUtil.getInstance().getColor(a);
                // Masking to the low 24 bits gives a six-digit RGB hex string; here it is only
                // logged.
                String strColor = String.format("#%06X", 0xFFFFFF & sliderColor);
                Logger.d(TAG, "onProgressChanged a = " + a + " , strColor = " + strColor);
                if (mListener != null) {
                    // On every move the second argument is true.
                    mListener.onColorChanged(sliderColor, true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                //矫正x
                mDownX = event.getX();
                correctX();
                float b = mDownX / (float) mViewWidth;
                sliderColor = CardColorUtil.getInstance().getColor(b);
                String strColor1 = String.format("#%06X", 0xFFFFFF & sliderColor);
                Logger.d(TAG, "onStopTrackingTouch b = " + b + " , strColor = " + strColor1);
                //update map
                CardColorUtil.getInstance().updateColorMap(strColor1, b);

                if (mListener != null) {
                    mListener.onColorChangedStop(sliderColor);
                }
                invalidate();
                return true;
        }
        return true;
    }

    /**
     * Accepts a press only inside [getReal(25), width − getReal(25)] and within getReal(20) of the
     * current ring centre. At 720 px with the ring at 360, that means x from about 300.2 to 419.8.
     */
    private boolean handleX(float touchX) {
        float minValidX = getReal(25f);
        float maxValidX = mViewWidth - getReal(25f);
        if (touchX < minValidX) {
            Logger.e(TAG, " handleX x < minX x = " + touchX + " , minX = " + getReal(25f));
            return false;
        } else if (touchX > maxValidX) {
            Logger.e(TAG, " handleX  x > maxX x = " + touchX + " , maxX = " + getReal(mViewWidth - 25f));
            return false;
        } else if (Math.abs(mDownX - touchX) <= getReal(TOUCH_WIDTH)) {
            Logger.e(TAG, " handleX tou in range");
            return true;
        } else {
            Logger.e(TAG, " handleX  touch out of range x = " + touchX + " , getReal(20) = " + getReal(TOUCH_WIDTH));
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //别忘了调用父类方法！
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the raw spec size, not from measureWidth's result, and all
        // drawing and touch maths use this value.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        x1 = (float) (mViewWidth * (Math.sin((180.0 - ANGLE) * Math.PI / 180.0)));
        y1 = (float) (mViewWidth * (Math.cos((180.0 - ANGLE) * Math.PI / 180.0)));

        // The colours and stops come from CardColorUtil's PICKCOLORBAR arrays, not from
        // getColor/getPositions.
        linearGradient = new LinearGradient(0, 0, x1, y1,
                CardColorUtil.PICKCOLORBAR_COLORS,
                CardColorUtil.PICKCOLORBAR_POSITIONS, Shader.TileMode.CLAMP);

        mPaint2.setStrokeWidth(getReal(BORDER_WIDTH));

        //如果我们的继承父类是View 我们可以这样指定数值
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();

        Log.e(TAG + "YView", "---minimumWidth = " + minimumWidth);
        Log.e(TAG + "YView", "---minimumHeight = " + minimumHeight);

        // The height follows the width: under AT_MOST or UNSPECIFIED it is getReal(50), about
        // 0.2077 × width, so 720 px gives 149 after int truncation.
        int width = measureWidth(minimumWidth, widthMeasureSpec);
        int height = measureHeight(minimumHeight, heightMeasureSpec);

        //设置控件高与宽
        setMeasuredDimension(width, height);
    }

    /**
     * UNSPECIFIED takes the larger of the suggested minimum and the spec size; AT_MOST and EXACTLY
     * both take the spec size. Any other mode keeps the default.
     */
    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int result = defaultWidth;

        int specMode = MeasureSpec.getMode(widthMeasureSpec); //获得宽的规格
        int specSize = MeasureSpec.getSize(widthMeasureSpec);//得到宽的大小

        Log.e(TAG + "YViewWidth", "---speSize = " + specSize);
        switch (specMode) {
            //未指定大小，取默认值与给定大小中较大者
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultWidth, specSize);
                Log.e(TAG + "YViewWidth", "---speMode = UNSPECIFIED");
                break;
            //最大为、至多
            case MeasureSpec.AT_MOST:
                result = specSize;
                Log.e(TAG + "YViewWidth", "---speMode = AT_MOST");

                break;
            //具体的值和MatchParent
            case MeasureSpec.EXACTLY:
                //控件的 mach_parent 和 定值
                result = specSize;
                Log.e(TAG + "YViewWidth", "---speMode = EXACTLY");
                break;
        }
        return result;
    }

    /**
     * 获得测量后的高度
     */
    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec); //获取高的规格
        int specSize = MeasureSpec.getSize(heightMeasureSpec);//获取高的大小

        Log.e(TAG + "YViewHeight", "---speSize = " + specSize);
        switch (specMode) {
            //最大为、至多
            case MeasureSpec.AT_MOST:
                //高度按宽度比例计算
                result = (int) getReal(GRAY_BORDER_H);
                Log.e(TAG + "YViewHeight", "---speMode = AT_MOST");
                break;
            //具体的值和MatchParent
            case MeasureSpec.EXACTLY:
                //控件的 mach_parent 和 定值
                result = specSize;
                Log.e(TAG + "YViewHeight", "---speSize = EXACTLY");
                break;
            //未指定大小，高度按宽度比例计算
            case MeasureSpec.UNSPECIFIED:
                result = (int) getReal(GRAY_BORDER_H);
                Log.e(TAG + "YViewHeight", "---speSize = UNSPECIFIED");
                break;
        }
        return result;
    }

    /**
     * Converts dp to pixels using the display density.
     */
    private float dip2px(float dpValue) {
        float dips = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
        return dips;
    }

    /**
     * Holds one listener; each call replaces the previous one.
     */
    public void setListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Same 50:240.71 aspect ratio as getReal(GRAY_BORDER_H), but applied to a given width.
     */
    private float getHeightByWidth(float width) {
        return (float) (width * GRAY_BORDER_H / GRAY_BORDER_W);
    }

    /**
     * Callbacks arrive in this order: start on a down near the ring, changed on each move, and
     * stop on up.
     */
    public interface OnSeekBarChangeListener {
        void onColorChangedStart();

        void onColorChanged(int color, boolean finish);

        void onColorChangedStop(int color);
    }
}
