/*
 * Draws a vertical level bar: a grey rounded track that fills the view, with a rounded fill in the
 * progress colour on top of it that rises from the bottom by a percentage. onMeasure records the
 * spec sizes that onDraw uses for both shapes. setProgress stores the percentage and redraws.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.quavorio.jbl.portable.R

class VerticalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val mTrackPaint = Paint()
    private val mProgressPaint = Paint()

    private var mPaddingLeft = 0
    /**
     * Copies mPaddingLeft's starting value once, so the top and bottom inset is fixed at 0.
     */
    private val mPaddingTop = mPaddingLeft
    private var mViewWidth = 0
    private var mViewHeight = 0
    private var mProgress = 0


    init {
        init()
    }

    private fun init() {
        mTrackPaint.color = ContextCompat.getColor(context, R.color.jbl_grey_bg_1)
        mTrackPaint.style = Paint.Style.FILL
        mProgressPaint.style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A corner radius of half the width rounds both ends of the bar into semicircles.
        canvas.drawRoundRect(
            mPaddingLeft.toFloat(),
            mPaddingTop.toFloat(),
            (mViewWidth - mPaddingLeft).toFloat(),
            (mViewHeight - mPaddingTop).toFloat(),
            (mViewWidth / 2 - mPaddingLeft).toFloat(),
            (mViewWidth / 2 - mPaddingLeft).toFloat(),
            mTrackPaint
        )
        canvas.drawRoundRect(
            mPaddingLeft.toFloat(),
            getYByProgress().toFloat(),
            (mViewWidth - mPaddingLeft).toFloat(),
            (mViewHeight - mPaddingTop).toFloat(),
            (mViewWidth / 2 - mPaddingLeft).toFloat(),
            (mViewWidth / 2 - mPaddingLeft).toFloat(),
            mProgressPaint
        )


    }

    private fun getYByProgress(): Double {
        // Maps a percentage to the fill's top edge. With height 200, progress 25 gives 0 + 0.75 ×
        // 200 = 150, so the fill covers y 150 to 200. Progress 0 gives 200, an empty fill, and
        // values are not clamped.
        return mPaddingTop + (1 - mProgress / 100.0) * (mViewHeight - mPaddingTop * 2)
    }

    fun setProgress(progress: Int) {
        mProgress = progress
        invalidate()
    }

    fun setProgressColor(@ColorInt color: Int) {
        mProgressPaint.color = color
        init()
    }
}
