/*
 * Draws a horizontal fill bar whose length follows a progress value from 60 to 3600, and lets the
 * user drag it while reporting each change through OnSeekBarChangeListener. All sizes are given in
 * units of a 250-wide design and scaled by getReal to the measured width. onMeasure must run
 * before drawing or dragging, because it sets the width, the start offset mMinX, the drag anchor
 * mDownX and both gradient shaders. A drag moves the fill edge relative to where it stood at the
 * last release. setProgress stores a value and schedules a redraw that is skipped while a drag is
 * under way.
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

/**
 * 横向progressView
 */
public class HMProgressView extends View {

    private final static float DEFAULT_PROGRESS = 1500;//默认的进度 60 --3600
    private final static float MIN_PROGRESS = 60;
    private final static float MIN_PROGRESS_FOR_UI = 633.6f;
    public final static float MAX_PROGRESS = 3600;
    private static final int WHOLE_BG_COLOR = Color.parseColor("#E5EAEF");//最底部的背景色
    private static final int SLIDER_COLOR = Color.parseColor("#80ffffff");//滑块的颜色
    private static final int GRAY_START_COLOR = Color.parseColor("#ff617087");//灰色渐变色
    private static final int GRAY_END_COLOR = Color.parseColor("#944a5c77");
    private static final int ORANGE_START_COLOR = Color.parseColor("#ff7900");//橙色渐变色
    private static final int ORANGE_END_COLOR = Color.parseColor("#ff5201");//橙色渐变色
    private static final float GRAY_BORDER_W = 250;//整个背景的宽度
    private static final float GRAY_BORDER_H = 44;//整个的背景的高度
    private static final float GRAY_BORDER_RADIUS = 7;//整个的背景的圆角
    private static final float SLIDER_MARGIN_RIGHT = 9.77f;//滑块距离整个背景的右边的距离
    private static final float SLIDER_MARGIN_TOP = 14.96f;// 滑块据背景顶部的边距
    private static final float SLIDER_W = 3;//滑块 宽度
    private static final float SLIDER_H = 14.08f;//滑块 高度
    private static final float SLIDER_RADIUS = 2;//滑块 圆角半径

    /**
     * Fill right edge at MIN_PROGRESS, equal to the scaled 44-unit start block, so a progress of
     * 60 still shows a filled block 44 design units wide.
     */
    private float mMinX;
    /**
     * Pixel position of the fill edge when the current drag began; MOVE adds the finger offset to
     * it. It is refreshed from mProgress in onMeasure, on UP or CANCEL, and in the delayed
     * handler.
     */
    private float mDownX;
    /**
     * Finger x at ACTION_DOWN, the origin of the drag offset.
     */
    private float preX;
    private float mViewWidth;//view的宽度
    String TAG = "HMProgressView";
    private float mProgress = DEFAULT_PROGRESS;//当前的进度
    private Paint mPaint = new Paint();//最底部的背景框
    private Paint mPaint2 = new Paint();//滑块
    private boolean mFlag;//当前颜色是否为亮色 根据flag进行判断 true则为亮色 false 则为灰色
    /**
     * True from the first MOVE until UP or CANCEL; while it is set, the handler neither
     * repositions mDownX nor redraws for setProgress.
     */
    private Boolean isUserChangingTime = false;
    /**
     * End point of the orange gradient axis, computed in onMeasure from ANGLE and the view width.
     */
    private float x1,y1;
    private LinearGradient linearGradientGray;
    // 橙色渐变
    private LinearGradient linearGradientOrange;
    /**
     * Nearest ScrollView ancestor, found on the first ACTION_DOWN and cached so later touches skip
     * the walk up the parents.
     */
    private ViewParent mScrollView;

    public HMProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HMProgressView(Context context) {
        this(context, null);
    }

    public HMProgressView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }


    private void init() {
        Log.e(TAG+" init", "--");


        mPaint2.setColor(SLIDER_COLOR);
    }

    /**
     * Rebuilds each gray color from its own alpha, red, green and blue channels, so the array
     * holds the two constants unchanged, start color first.
     */
    public int[] getColorGray() {
        return new int[]{Color.argb(Color.alpha(GRAY_START_COLOR), Color.red(GRAY_START_COLOR), Color.green(GRAY_START_COLOR), Color.blue(GRAY_START_COLOR)),
                Color.argb(Color.alpha(GRAY_END_COLOR), Color.red(GRAY_END_COLOR), Color.green(GRAY_END_COLOR), Color.blue(GRAY_END_COLOR))};
    }

    /**
     * Same as the gray pair, except that alpha is forced to 255, so both orange stops draw fully
     * opaque.
     */
    public int[] getColorOrange() {
        return new int[]{Color.argb(255, Color.red(ORANGE_START_COLOR), Color.green(ORANGE_START_COLOR), Color.blue(ORANGE_START_COLOR)),
                Color.argb(255, Color.red(ORANGE_END_COLOR), Color.green(ORANGE_END_COLOR), Color.blue(ORANGE_END_COLOR))};
    }

    /**
     * Chooses the orange fill (true) or the gray fill (false) for the next draw and requests that
     * draw.
     */
    public void setFlag(boolean flag) {
        this.mFlag = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn back to front: the full-width background, then the fill from x=0 to the
        // progress edge, then the slider on top. On a 500 px view with the fill edge at 255.6 px,
        // the slider spans x 230.06 to 236.06 and y 29.92 to 58.08.
        super.onDraw(canvas);
        //绘制最外层的背景
        mPaint.setShader(null);//去除渐变
        mPaint.setColor(WHOLE_BG_COLOR);
        // Every shape is getReal(44) tall, which is 88 px on a 500 px wide view, matching the
        // height measureHeight gives outside EXACTLY mode.
        canvas.drawRoundRect(0, 0, mViewWidth, getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);//外框  left , top , right, bottom
        // Both shaders span the whole view width, so a short fill shows only the left part of the
        // gradient rather than a compressed copy.
        if(mFlag){
            //亮色 绘制亮色的渐变
            mPaint.setShader(null);//去除渐变
            mPaint.setShader(linearGradientOrange);//橙色渐变
            Logger.d(TAG, "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = " + getWidthByProgress(mProgress));
            canvas.drawRoundRect(0, 0, getWidthByProgress(mProgress), getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);

        }else {
            //灰色 绘制灰色的渐变色的背景
            mPaint.setShader(null);//去除渐变
            mPaint.setShader(linearGradientGray);

            Logger.d(TAG, "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = " + getWidthByProgress(mProgress));
            canvas.drawRoundRect(0, 0, getWidthByProgress(mProgress), getReal(GRAY_BORDER_H), getReal(GRAY_BORDER_RADIUS), getReal(GRAY_BORDER_RADIUS), mPaint);
        }
        //绘制白色的slide
        canvas.drawRoundRect(getWidthByProgress(mProgress) - getReal(SLIDER_MARGIN_RIGHT + SLIDER_W), getReal(SLIDER_MARGIN_TOP), getWidthByProgress(mProgress) - getReal(SLIDER_MARGIN_RIGHT), getReal(SLIDER_MARGIN_TOP + SLIDER_H), getReal(SLIDER_RADIUS), getReal(SLIDER_RADIUS), mPaint2);

    }

    /**
     * Scales a design-unit length by mViewWidth / 250; on a 500 px view, getReal(44) = 88 px. It
     * returns 0 until onMeasure has set mViewWidth.
     */
    private float getReal(float f) {//相对于设计图的单位 转化为相对应的比例
        return (float) (mViewWidth * f / GRAY_BORDER_W);
    }

    /**
     * Pixel span left for progress once the 44-unit start block is taken; a 500 px view gives
     * 500*206/250 = 412 px.
     */
    private float getLeftWidth() {
        return (float) ( mViewWidth * (GRAY_BORDER_W - 44f)/ GRAY_BORDER_W);

    }

    /**
     * Maps progress 60..3600 linearly onto x = mMinX..mViewWidth. On a 500 px view, 1500 gives 88
     * + 412*1440/3540 ≈ 255.6 px and 3600 gives 500. Values outside the range extrapolate past
     * those ends.
     */
    private float getWidthByProgress(float progress) {
        float min = getLeftWidth() * (progress - MIN_PROGRESS)/(MAX_PROGRESS - MIN_PROGRESS);
        return mMinX + min ;
    }

    /**
     * Inverse of getWidthByProgress. The result is not clamped here; the MOVE branch clamps it.
     */
    private float getProgressByWidth(float width) {
        // Worked example on a 500 px view: an edge at 255.6 gives (255.6 - 88) * 3540 / 412 + 60 ≈
        // 1500.
        return (width - mMinX) *(MAX_PROGRESS - MIN_PROGRESS)/getLeftWidth() + MIN_PROGRESS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The parent walk stops at the first ScrollView, which is told not to intercept,
                // so vertical drift during a drag does not hand the gesture to the scroller.
                if (mScrollView == null) {
                    // 防止多次进行取父窗口的处理
                    ViewParent parent = getParent();
                    do {
                        if (parent instanceof ScrollView) {
                            mScrollView = parent;
                            parent.requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        parent = parent.getParent();
                    } while (parent != null);
                } else {
                    // The flag has to be set again on each DOWN, because ViewGroup resets it when
                    // a new gesture starts.
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                Logger.d(TAG, " preX = " + preX);
                preX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset from the DOWN point is added to the edge at the last release, so the
                // fill moves with the finger wherever the touch began. Example: an edge at 255.6
                // and a finger move of +50 give 305.6, which is about 1930 on a 500 px view.
                float diss = event.getX() - preX;
                Logger.d(TAG, " mDownX + diss = " + (mDownX + diss));
                Logger.d(TAG, " mViewWidth = " + mViewWidth);
                mProgress = getProgressByWidth(mDownX + diss);// 计算progress
                // Clamped to 60..3600, so both the listener and onDraw only see values in range
                // from a drag.
                if (mProgress < MIN_PROGRESS) {
                    mProgress = MIN_PROGRESS;
                } else if (mProgress > MAX_PROGRESS) {
                    mProgress = MAX_PROGRESS;
                }
                Logger.d(TAG, " mDownX progress " + mProgress);
                // Called on every MOVE with fromUser true and the already clamped value.
                if (mListener != null) {
                    mListener.onBrightnessChanged(mProgress,true);
                }
                invalidate();

                isUserChangingTime = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Anchors the next drag at the point where this one left the edge. CANCEL is
                // handled like UP, so the last dragged value is kept and reported as the stop
                // value.
                mDownX = getWidthByProgress(mProgress);
                if (mListener != null) {
                    mListener.onBrightnessChangedStop(mProgress);
                }

                isUserChangingTime = false;
                break;
        }
        // Returning true for every action keeps the whole gesture, including MOVE and UP, coming
        // to this view.
        return true;
    }


    /**
     * 获取对应的灰色下的渐变深度的数组
     */
    private float[] getGrayPositions() {
        // Stops at both ends, so the gray ramps over the whole axis, which runs from the right
        // edge to the left.
        return new float[]{0, 1};
    }

    /**
     * 获取橙色对应的渐变深度的数组
     */
    private float[] getOrangePositions() {
        // The start color holds up to 45.85% of the axis and blends into the end color by 94.96%;
        // CLAMP keeps the end color after that.
        return new float[]{0.4585f, 0.9496f};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Order matters here: mViewWidth feeds getReal, mMinX feeds getWidthByProgress, and both
        // must be set before mDownX, the shaders and measureHeight use them. The width is taken
        // from the spec size whatever the mode.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMinX = getReal(GRAY_BORDER_H);
        mDownX = getWidthByProgress(mProgress);//初始化当前坐标，根据progress
        /**
         * math.sin 里面的参数是弧度   角度-》弧度 pi/180  如 60角度的弧度值 =60*pi/180
         */
        double angle = Math.PI * (180 - ANGLE) / 180.0;

        // Because the angle is 180 - ANGLE degrees, x1 = sin(ANGLE) * width and y1 = -cos(ANGLE) *
        // width. This gives an axis one view width long from the top-left corner, pointing right
        // and, since ANGLE is below 90, upward.
        x1 = (float) (Math.sin(angle) * mViewWidth);
        y1 = (float) (Math.cos(angle) * mViewWidth);

        // The gray axis runs from the right edge to x=0, so the start color sits at the right.
        linearGradientGray = new LinearGradient(mViewWidth, 0, 0, 0, getColorGray(), getGrayPositions(), Shader.TileMode.CLAMP);
        linearGradientOrange = new LinearGradient(0,0, x1,y1, getColorOrange(), getOrangePositions(), Shader.TileMode.CLAMP);
        //控件宽高
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();

        Log.e(TAG+"YView", "---minimumWidth = " + minimumWidth );
        Log.e(TAG+"YView", "---minimumHeight = " + minimumHeight );
        // Replaces the size that super.onMeasure recorded.
        setMeasuredDimension(measureWidth(minimumWidth,widthMeasureSpec), measureHeight(minimumHeight,heightMeasureSpec));

    }



    /**
     * @param defaultWidth  自身建议的最小宽度
     * @param measureSpec   FatherView的测量模式
     * @return 最终由defaultWidth和measureSpec共同决定的控件的宽度
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        // EXACTLY and AT_MOST both take the parent's size, so under wrap_content the bar fills the
        // available width; only UNSPECIFIED looks at the suggested minimum.
        int speMode = MeasureSpec.getMode(measureSpec);//获得父类组件的 测量的模式
        int speSize = MeasureSpec.getSize(measureSpec);//获得父类的 测量的 宽度
        int result = defaultWidth;//由自己的大小决定
        Log.e(TAG+"YViewWidth", "---speSize = " + speSize );

        switch (speMode) {
            case MeasureSpec.EXACTLY: {//精确值：模式下，父类希望的大小是多少就是多少
                Log.e(TAG+"YViewWidth", "---speMode = EXACTLY");
                result = speSize;
                break;
            }
            case MeasureSpec.AT_MOST: {//最大值：模式下，取父亲容纳的大小
                Log.e(TAG+"YViewWidth", "---speMode = AT_MOST");
                result = speSize;
                break;
            }
            case MeasureSpec.UNSPECIFIED: {//不确定：模式下，取自己所需大小和父类传递的宽度的最大值
                Log.e(TAG+"YViewWidth", "---speMode = UNSPECIFIED");
                result = Math.max(defaultWidth, speSize);
                break;
            }
        }
        return result;
    }

    /**
     * @param defaultHeight 自身建议的最小高度
     * @param measureSpec   FatherView的测量模式
     * @return 最终由defaultHeight和measureSpec共同决定的控件的高度
     */
    private int measureHeight(int defaultHeight, int measureSpec) {
        // Outside EXACTLY, the height follows the width: 500 px wide gives (int) 88.0 = 88 px.
        // This depends on onMeasure setting mViewWidth first.
        int speMode = MeasureSpec.getMode(measureSpec);//获得父类组件的 测量的模式
        int speSize = MeasureSpec.getSize(measureSpec);//获得父类的 测量的 高度
        int result = defaultHeight;//由自己的大小决定

        Log.e(TAG+"YViewHeight", "---speSize = " + speSize );

        switch (speMode) {
            case MeasureSpec.EXACTLY: {//精确值：模式下，父类希望的大小是多少就是多少
                Log.e(TAG+"YViewHeight", "---speSize = EXACTLY");
                result = speSize;
                break;
            }
            case MeasureSpec.AT_MOST: {//最大值：模式下，取按比例换算的背景高度
                Log.e(TAG+"YViewHeight", "---speMode = AT_MOST");
                result  = (int) getReal(GRAY_BORDER_H);
                break;

            }
            case MeasureSpec.UNSPECIFIED: {//不确定：模式下，取按比例换算的背景高度
                Log.e(TAG+"YViewHeight", "---speSize = UNSPECIFIED");

                result = (int) getReal(GRAY_BORDER_H);

                break;
            }
        }
        return result;
    }

    /**
     * dp转换成px
     */
    private float dip2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources()
                .getDisplayMetrics());
    }

    private OnSeekBarChangeListener mListener;

    public void setListener(OnSeekBarChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the clamped progress on each drag step and again on release; with no listener set,
     * no callbacks are made.
     */
    public interface OnSeekBarChangeListener {
        void onBrightnessChanged(float process, boolean fromUser);

        void onBrightnessChangedStart();

        void onBrightnessChangedStop(float process);
    }

    /**
     * The value is stored at once without the drag path's clamp; the re-anchoring and the redraw
     * follow 100 ms later through the handler.
     */
    public void setProgress(float brightness) {
        this.mProgress = brightness;
        Logger.d(TAG, "brightness = " + mProgress);
        handler.sendEmptyMessageDelayed(1,100);
    }

    /**
     * Does the deferred part of setProgress. If a drag is in progress it does nothing, and the
     * next MOVE recomputes the progress from mDownX anyway.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isUserChangingTime) {
                mDownX = getWidthByProgress(mProgress);
                invalidate();
            }
        }
    };

    /**
     * In degrees; used only in onMeasure to aim the orange gradient axis.
     */
    private static final double ANGLE = 73.2300033569336;
}
