/*
 * Draws a filled circle in a configurable colour with a bitmap centred in it. Colour and drawable
 * come from the EqArcView styleable, with a built-in resource bitmap used when no drawable is
 * given. The radius is recomputed on every measure pass, and onDraw uses it both for the circle
 * and to centre the bitmap.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavorio.ble.jbllink.R;

public class EqArcView extends View {
    private int mColor = Color.parseColor("#F13E2A"), mRadius;
    private Paint mPaint;
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private int mScreenWidth;
    private int mScreenHeight;
    public EqArcView(Context context) {
        super(context);
        readAttributes(context, null, 0);
        initPaint();
    }

    public EqArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        initPaint();
    }

    public EqArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * A supplied arcDrawable must be a BitmapDrawable, since it is cast to one to get its bitmap.
     * Without attrs or without the drawable, the button_delete resource is decoded instead.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EqArcView, defStyleAttr, 0);
            mColor = typedArray.getColor(R.styleable.EqArcView_arcColor, mColor);
            mDrawable = typedArray.getDrawable(R.styleable.EqArcView_arcDrawable);
            typedArray.recycle();
        }

        if (mDrawable == null) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_delete);
        } else {
            mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
        }
    }


    /**
     * Runs after readAttributes, so the paint picks up any arcColor from XML. Colour changes after
     * construction do not reach mPaint.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenHeight =  metrics.heightPixels;
        mScreenWidth =  metrics.widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Circle sits at (mRadius, mRadius), so it touches the view's left and top edges.
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

        // Offsets center the full-size bitmap in the circle. Example:
        // radius 100 and a 40 px bitmap put the left edge at 100 - 20 = 80.
        canvas.drawBitmap(mBitmap, mRadius - mBitmap.getWidth() / 2, mRadius - mBitmap.getHeight() / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the larger spec size: a 200x100 spec gives radius 100 and a 200 px wide circle.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int biggestSize = width > height ? width : height;
        mRadius = biggestSize / 2;
    }
}
