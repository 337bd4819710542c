/*
 * Draws a vertical equalizer bar: a grey rounded track over the whole view and a colored rounded
 * fill rising from the bottom to the percentage given to setProgress. onMeasure records the view
 * size that onDraw uses for both rectangles, and each setter requests a redraw.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class EQVerticalView extends View {
    
    /**
     * Raw sizes from the last measure specs, used as the drawing bounds.
     */
    private int mViewHeight;
    private int mViewWidth;
    
    private Paint mTrackPaint = new Paint();
    private Paint mProgressPaint = new Paint();
    
    /**
     * Both paddings stay 0, so the track fills the whole view.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mProgress = 0;

    public EQVerticalView(Context context) {
        this(context, null);
    }

    public EQVerticalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EQVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init(){
        mTrackPaint.setColor(Color.parseColor("#CAD2DB"));
        mTrackPaint.setStyle(Paint.Style.FILL);
        
        mProgressPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The corner radius is half the width, so the bar gets fully rounded ends.
        canvas.drawRoundRect(mPaddingLeft, mPaddingTop, mViewWidth-mPaddingLeft, mViewHeight-mPaddingTop,
                mViewWidth/2-mPaddingLeft, mViewWidth/2-mPaddingLeft,mTrackPaint);
        canvas.drawRoundRect(mPaddingLeft, (float)getYByProgress(), mViewWidth-mPaddingLeft, mViewHeight-mPaddingTop,
                mViewWidth/2-mPaddingLeft, mViewWidth/2-mPaddingLeft,mProgressPaint);
    }

    private double getYByProgress() {
        // For a height of 200 with no padding, progress 25 gives 0 + 0.75 * 200 = 150 and fills
        // the bottom quarter; 100 gives 0 and 0 gives 200. Values outside 0 to 100 are not clamped
        // and move the top outside the track.
        return mPaddingTop+(1.0-mProgress/100.0)*(mViewHeight-mPaddingTop*2);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as given, not the dimensions that super.onMeasure stores.
        mViewWidth  = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
    
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }
    
    /**
     * init resets only the track paint and fill styles, so the new progress color is kept. A
     * redraw is then requested.
     */
    public void setProgressColor(int color){
        mProgressPaint.setColor(color);
        init();
        invalidate();
    }
}
