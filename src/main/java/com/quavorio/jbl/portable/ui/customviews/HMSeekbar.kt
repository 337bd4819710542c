/*
 * Custom horizontal bar that draws a rounded track and a gradient fill whose width follows a
 * progress value in internal units 0..308, and reports drags to an OnSeekBarChangeListener as
 * percentages. Geometry is scaled from a 311×52 design box to the measured width, so onMeasure
 * must run before sizes, gradients and mDownX mean anything. Drags are relative: ACTION_MOVE adds
 * the finger's travel since ACTION_DOWN to mDownX, the fill edge saved at the last UP, measure or
 * handler tick. setProgress converts an external percentage into units and posts a handler message
 * that realigns mDownX and redraws; setStartFlag picks the orange or gray fill.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.ScrollView
import com.quavorio.log.Logger

class HMSeekbar @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * When true, onDraw fills with the orange gradient; otherwise it uses gray.
     */
    private var mStartFlag: Boolean = false
    private var left = 0f

    /**
     * Log tag; changing it through setTAG affects only logs written after the call, since init has
     * already logged with the default.
     */
    private var TAG = "HMSeekbar"

    fun getTAG(): String {
        return TAG
    }

    fun setTAG(TAG: String) {
        this.TAG = TAG
    }

    private val mPaint = Paint()
    private val mPaint2 = Paint()

    /**
     * Fill length in units 0..MAX_PROGRESS (308); the default 202 is about 66 percent.
     */
    private var mProgress = 202

    /**
     * Pixel x of the fill edge, used as the anchor for relative drags; refreshed from mProgress on
     * UP/CANCEL, in onMeasure and by mHandler.
     */
    private var mDownX = 0f

    private var mViewWidth = 0
    fun setLeft(left: Float) {
        this.left = left
    }

    fun getLeft_2(): Float {
        return left
    }

    /**
     * Scales a length in the 311-wide design box to pixels; on a 622 px view, 10 becomes 20 px.
     */
    private fun getReal(px: Float): Float {
        return ((mViewWidth * px) / GRAY_BORDER_W)
    }

    /**
     * Keeps the 311:52 aspect ratio; a 622 px width gives a 104 px height.
     */
    private fun getHeightByWidth(width: Float): Float {
        return (width * GRAY_BORDER_H / GRAY_BORDER_W)
    }

    /**
     * mViewWidth * progress is integer math before the float division. On 622 px, 308 units give
     * 616 px, so a full bar stops 3 design units short of the track end.
     */
    private fun getWidthByProgress(progress: Int): Float {
        return (mViewWidth * progress / GRAY_BORDER_W)
    }


    private fun getProgressByX(x: Float): Int {
        return (x * GRAY_BORDER_W / mViewWidth).toInt()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 开始移动时添加滑动事件拦截
                if (mScrollView == null) {
                    var parent: ViewParent? = this.parent
                    do {
                        if (parent is ScrollView) {
                            mScrollView = parent
                            parent.requestDisallowInterceptTouchEvent(true)
                            break
                        }
                        parent = parent?.parent
                    } while (parent != null)
                } else {
                    mScrollView?.requestDisallowInterceptTouchEvent(true)
                }


                Logger.d(TAG, " preX = $preX")
                // Start of this drag. MOVE measures travel from here rather than from the fill
                // edge, so touching anywhere on the bar nudges the fill instead of jumping it to
                // the finger.
                preX = event.x
                mListener?.onBrightnessChangedStart()
            }

            MotionEvent.ACTION_MOVE -> {
                // Example on 622 px with mProgress 202: mDownX is 622*202/311 = 404, and a 62 px
                // drag gives getProgressByX(466) = 233 units, reported as 233*100/308 = 75
                // percent.
                val diss = event.x - preX
                Logger.d(TAG, " diss = $diss")
                Logger.d(TAG, " mDownX = $mDownX")

                Logger.d(TAG, " mDownX left " + getWidthByProgress(0))
                Logger.d(TAG, " mDownX right " + getWidthByProgress(MAX_PROGRESS))
                mProgress = getProgressByX(mDownX + diss)

                // Clamps to 0..308; MIN_PROGRESS is 0, so the lower test and the value it sets
                // agree.
                if (mProgress < MIN_PROGRESS) {
                    mProgress = 0
                } else if (mProgress > MAX_PROGRESS) {
                    mProgress = MAX_PROGRESS
                }
                if (mListener != null) {
                    mListener!!.onBrightnessChanged(
                        mProgress * 100 / MAX_PROGRESS,
                        true
                    )
                }
                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Saves the new fill edge so the next drag continues from where this one ended.
                mDownX = getWidthByProgress(mProgress)
                Logger.d(TAG, " mDownX progress $mProgress")
                // Integer division truncates. setProgress(33) stores 102, and UP then reports 33.
                var pro = mProgress * 100 / 308
                Logger.d(TAG, " mDownX progress2 $pro")
                if (mListener != null) {
                    mListener!!.onBrightnessChangedStop(pro)
                }
            }
        }
        // Consumes every event, including DOWN, so this view keeps receiving MOVE and UP for the
        // gesture.
        return true
    }

    private var preX = 0f
    /**
     * Handler bound to the Looper of the thread that builds the view. Any message it receives
     * realigns mDownX to mProgress and redraws, which is how setProgress takes visible effect.
     */
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            setMDownX(getWidthByProgress(mProgress))
            invalidate()
        }
    }

    private var linearGradientOrange: LinearGradient? = null
    private var linearGradientGray: LinearGradient? = null

    private var mListener: OnSeekBarChangeListener? = null

    init {
        init()
    }

    private fun init() {
        Log.e("$TAG init", "--")
        mPaint2.color = SLIDER_COLOR
    }

    private var x1 = 0f
    private var y1 = 0f

    /**
     * Rebuilds the two gray stops with alpha forced to 255; getColorOrange does the same for the
     * orange pair.
     */
    fun getColorGray(): IntArray {
        val start = GRAY_START_COLOR
        val end = GRAY_END_COLOR
        return intArrayOf(
            Color.argb(255, Color.red(start), Color.green(start), Color.blue(start)),
            Color.argb(255, Color.red(end), Color.green(end), Color.blue(end))
        )
    }

    fun getColorOrange(): IntArray {
        val start = ORANGE_START_COLOR
        val end = ORANGE_END_COLOR
        return intArrayOf(
            Color.argb(255, Color.red(start), Color.green(start), Color.blue(start)),
            Color.argb(255, Color.red(end), Color.green(end), Color.blue(end))
        )
    }

    private var mScrollView : ViewParent? = null

    /**
     * Switches the fill palette and redraws at once; the gradients themselves are created only in
     * onMeasure.
     */
    fun setStartFlag(flag: Boolean) {
        mStartFlag = flag
        invalidate()
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.shader = null
        mPaint.color = Color.parseColor("#DEE1E6")

        // Full-width track in a flat color. The shader is cleared first because mPaint is shared
        // with the gradient fill drawn next.
        canvas.drawRoundRect(
            0f, 0f, (mViewWidth).toFloat(),
            getHeightByWidth(mViewWidth.toFloat()), getReal(GRAY_BORDER_RADIUS),
            getReal(GRAY_BORDER_RADIUS), mPaint
        )
        // Both branches draw the same rounded rect from x 0 to the fill edge and differ only in
        // shader; a progress of 0 gives a zero-width rect.
        if (mStartFlag) {
            mPaint.shader = null
            mPaint.shader = linearGradientOrange
            Logger.d(
                TAG,
                "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = " + getWidthByProgress(
                    mProgress
                )
            )

            canvas.drawRoundRect(
                0f, 0f, getWidthByProgress(mProgress),
                getHeightByWidth(mViewWidth.toFloat()), getReal(GRAY_BORDER_RADIUS),
                getReal(GRAY_BORDER_RADIUS), mPaint
            )
            return
        }
        mPaint.shader = null
        mPaint.shader = linearGradientGray
        Logger.d(
            TAG,
            "onDraw progress =  " + mProgress + " getWidthByProgress(progress) = " + getWidthByProgress(
                mProgress
            )
        )

        canvas.drawRoundRect(
            0f, 0f, getWidthByProgress(mProgress),
            getHeightByWidth(mViewWidth.toFloat()), getReal(GRAY_BORDER_RADIUS),
            getReal(GRAY_BORDER_RADIUS), mPaint
        )


    }

    private fun handleX(x: Float): Boolean {
        if (x < (getWidthByProgress(0))) {
            Logger.e(TAG, " handleX x < 0 x = $x")
            return false
        }
        if (x > (getWidthByProgress(MAX_PROGRESS))) {
            Logger.e(TAG, " handleX  x > mViewWidth x = $x , mViewWidth = $mViewWidth")
            return false
        }
        if (Math.abs(getWidthByProgress(mProgress) + getReal(SLIDER_W / 2) - x) <= getReal(
                TOUCH_WIDTH
            )
        ) {
            Logger.e(TAG, " handleX tou in range")
            return true
        } else {
            Logger.e(
                TAG, " handleX  touch out of range x = $x , getReal(20) = " + getReal(
                    TOUCH_WIDTH
                ) + " , correct x = " + Math.abs(
                    getWidthByProgress(
                        mProgress
                    ) + getReal(
                        1.505f
                    )
                )
            )
            return false
        }
    }

    /**
     * Color stop offsets along the gradient line; CLAMP keeps the end colors beyond the first and
     * last stop.
     */
    private fun getGrayPositions(): FloatArray {
        return floatArrayOf(.1052.toFloat(), .8912.toFloat())
    }


    private fun getOrangePositions(): FloatArray {
        return floatArrayOf(.4585.toFloat(), .9496.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is read from the spec size before measureWidth settles the final width, so every
        // derived pixel value uses the size the parent offered.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
        mDownX = getWidthByProgress(mProgress)


        // Gradient direction: (180 - ANGLE) degrees, in radians
        x1 = (mViewWidth * Math.sin(1.8634880423543456)).toFloat()
        y1 = (mViewWidth * Math.cos(1.8634880423543456)).toFloat()
        // The end point lies one view width from the origin in that direction: sin ≈ 0.957 and cos
        // ≈ −0.289, so on 622 px the gradient runs to about (595, −180), rightward and slightly
        // up. Both gradients are rebuilt on each measure because they depend on the width.
        linearGradientGray = LinearGradient(
            0f,
            0f,
            x1,
            y1,
            getColorGray(),
            getGrayPositions(),
            Shader.TileMode.CLAMP
        )
        linearGradientOrange = LinearGradient(
            0f,
            0f,
            x1,
            y1,
            getColorOrange(),
            getOrangePositions(),
            Shader.TileMode.CLAMP
        )
        val minimumWidth = suggestedMinimumWidth
        val minimumHeight = suggestedMinimumHeight
        Log.e("${TAG}YView", "---minimumWidth = $minimumWidth")
        Log.e("${TAG}YView", "---minimumHeight = $minimumHeight")
        setMeasuredDimension(
            measureWidth(minimumWidth, widthMeasureSpec),
            measureHeight(minimumHeight, heightMeasureSpec)
        )

    }

    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        val result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val speSize = MeasureSpec.getSize(measureSpec)
        Log.e("${TAG}YViewWidth", "---speSize = $speSize")
        // UNSPECIFIED takes the larger of the suggested minimum and the spec size; AT_MOST and
        // EXACTLY both take the full offered size.
        result = when (specMode) {
            MeasureSpec.UNSPECIFIED -> {
                Log.e("${TAG}YViewWidth", "---speMode = UNSPECIFIED")
                defaultWidth.coerceAtLeast(speSize)
            }
            MeasureSpec.AT_MOST -> {
                Log.e("${TAG}YViewWidth", "---speMode = AT_MOST")
                speSize
            }
            MeasureSpec.EXACTLY -> {
                Log.e("${TAG}YViewWidth", "---speMode = EXACTLY")
                speSize
            }
            else -> defaultWidth
        }
        return result
    }

    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        val result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val speSize = MeasureSpec.getSize(measureSpec)
        Log.e("${TAG}YViewHeight", "---speSize = $speSize")

        // Unless EXACTLY, height follows the design aspect ratio from mViewWidth, ignoring the
        // offered height size: a width of 622 px gives 104 px.
        result = when (specMode) {
            MeasureSpec.UNSPECIFIED -> {
                val height = getHeightByWidth(mViewWidth.toFloat()).toInt()
                Log.e("${TAG}YViewHeight", "---speSize = UNSPECIFIED")
                height
            }
            MeasureSpec.AT_MOST -> {
                val height = getHeightByWidth(mViewWidth.toFloat()).toInt()
                Log.e("${TAG}YViewHeight", "---speMode = AT_MOST")
                height
            }
            MeasureSpec.EXACTLY -> {
                Log.e("${TAG}YViewHeight", "---speSize = EXACTLY")
                speSize
            }
            else -> defaultHeight
        }
        return result
    }

    private fun dip2px(dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            resources.displayMetrics
        )
    }

    fun setListener(listener: OnSeekBarChangeListener?) {
        mListener = listener
    }

    /**
     * Maps a 0..100 percentage to units, rounding up: 50 gives (15400+99)/100 = 154, 100 gives 308
     * and 0 gives 0. Nothing is redrawn here; the message posted 100 ms later updates mDownX and
     * invalidates.
     */
    fun setProgress(progress: Int) {
        mProgress = (progress * 308 + 99) /100

        Logger.d(TAG,"progress = $progress")
        mHandler.sendEmptyMessageDelayed(1,100)
    }

    fun getMDownX(): Float {
        return mDownX
    }

    fun setMDownX(mDownX: Float) {
        this.mDownX = mDownX
    }

    fun getMHandler(): Handler {
        return mHandler
    }

    fun setMHandler(mHandler: Handler) {
        this.mHandler = mHandler
    }

    /**
     * Callbacks for one gesture: Start on DOWN, Changed with a 0..100 percentage on each MOVE
     * (fromUser is always true), and Stop with the percentage on UP or CANCEL.
     */
    interface OnSeekBarChangeListener{
        fun onBrightnessChangedStart()
        fun onBrightnessChanged(brightness: Int, fromUser: Boolean)
        fun onBrightnessChangedStop(brightness: Int)
    }

    companion object{
        const val SLIDER_MARGIN_TOP = 22f
        const val SLIDER_W = 2f

        const val SLIDER_MARGIN_RIGHT = 38f
        const val WIDTH_TWO_SLIDER = SLIDER_MARGIN_RIGHT + 6
        /**
         * Design box dimensions that all pixel math is scaled against; MAX_PROGRESS is 308,
         * slightly under this 311 width.
         */
        const val GRAY_BORDER_W = 311f
        const val GRAY_BORDER_H = 52f
        const val GRAY_BORDER_RADIUS = 10f
        const val SLIDER_H = 8f
        const val SLIDER_RADIUS = 1f
        const val TOUCH_WIDTH : Float = 20f
        val SLIDER_COLOR = Color.parseColor("#4c617087")
        val GRAY_START_COLOR = Color.parseColor("#bcc2cb")
        val GRAY_END_COLOR = Color.parseColor("#9aa4b0")
        val ORANGE_START_COLOR = Color.parseColor("#ff7900")
        val ORANGE_END_COLOR = Color.parseColor("#ff5201")
        const val DEFAULT_PROGRESS_PERCENT: Double = 202 / 308.0
        const val ANGLE: Double = 73.23

        const val MIN_PROGRESS: Int = 0
        const val MAX_PROGRESS = 308
        const val ALLOW_SINGLE_TAP = true

    }
}
