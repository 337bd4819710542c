/*
 * Vertical slider drawn on a canvas: a rounded track in mStartColor, a dark overlay from the track
 * top down to the thumb, and a thumb bitmap centred on that point. A touch-down clamps the
 * finger's y to the track and restarts an animation that steps the thumb 1 px per frame from y = 0
 * toward it, with onDraw re-invalidating until it arrives. After more than five move events the
 * thumb follows the finger directly. The view sizes itself from fixed dp dimensions and the thumb
 * bitmap, ignoring the parent's measure specs.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;

public class BrightNessView extends View {
    private Context mContext;
    private MotionEvent mLastEvent;

    /**
     * Padding in px around the track on each side; onMeasure adds it twice to each dimension.
     */
    private int mOffsetX = 50, mOffsetY = 50;
    private int mWidth;
    private int mTrackLength;
    private int mCornerRadius;

    private Paint mBarPaint, mBackgroundPaint, mBitmapPaint;
    private Shader mShader;
    private Bitmap mThumbBitmap;

    private int mStartColor = Color.parseColor("#FF6213");

    /**
     * mTouchY is the target y and mRectHeight the current y, both absolute view coordinates in px
     * rather than heights. mRectHeight is the bottom edge of the dark overlay and the thumb's
     * centre.
     */
    private float mTouchY, mRectHeight = 300;

    private enum BarState {
        NORMAL, ANIMATING
    }


    private BarState mState = BarState.NORMAL;

    /**
     * Restarting from 0 makes every touch-down replay the slide from the top of the view toward
     * the new target.
     */
    private void beginAnimation() {
        this.mRectHeight = 0;
        this.mState = BarState.ANIMATING;
    }

    /**
     * Keeps y between the track's top (offset plus half the thumb) and its bottom. With a 100 px
     * thumb and a 1000 px track, y is held in [100, 1100].
     */
    private float clampY(float y) {
        if (y < mOffsetY + mThumbBitmap.getHeight() / 2)
            y = mOffsetY + mThumbBitmap.getHeight() / 2;
        if (y > mOffsetY + mThumbBitmap.getHeight() / 2 + mTrackLength)
            y = mOffsetY + mThumbBitmap.getHeight() / 2 + mTrackLength;
        return y;
    }

    private double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    private boolean isTouchInside(MotionEvent event) {
        return true;
    }

    public BrightNessView(Context context) {
        super(context);
        this.init(context);
    }

    public BrightNessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public BrightNessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init(context);
    }

    public BrightNessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.init(context);
    }


    /**
     * Must run before any measure or draw, because those read the sizes and the thumb bitmap
     * loaded here.
     */
    private void init(Context context) {
        this.mContext = context;

        this.mWidth = StatusBarUtils.dpToPx(context, 292.34f);
        this.mTrackLength = StatusBarUtils.dpToPx(context, 420.89f);
        this.mCornerRadius = StatusBarUtils.dpToPx(context, 146.17f);

        this.mBarPaint = new Paint();
        this.mBackgroundPaint = new Paint();
        this.mBackgroundPaint.setColor(Color.parseColor("#672707"));

        this.mThumbBitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.brightness);

        this.mBitmapPaint = new Paint();
    }

    public float getRectHeight() {
        return this.mRectHeight;
    }

    /**
     * Does not call invalidate, so the new position shows only on the next redraw.
     */
    public void setRectHeight(float rectHeight) {
        this.mRectHeight = rectHeight;
    }

    public int getStartColor() {
        return this.mStartColor;
    }

    public void setStartColor(int startColor) {
        this.mStartColor = startColor;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While animating, each frame moves mRectHeight 1 px toward mTouchY. Once they are within
        // 1 px it snaps to the target and returns to NORMAL. Going from 0 to 600 therefore takes
        // about 600 frames.
        switch (this.mState) {
            case ANIMATING:
                if (this.mTouchY - this.mRectHeight >= 1) {
                    this.mRectHeight++;
                } else if (this.mRectHeight - this.mTouchY >= 1) {
                    this.mRectHeight--;
                } else {
                    this.mRectHeight = this.mTouchY;
                    this.mState = BarState.NORMAL;
                }
                if (this.mState == BarState.ANIMATING) {
                    invalidate();
                }
                break;
        }

        // Both gradient stops are mStartColor, so the track renders as a single flat colour from
        // bottom to top.
        this.mShader = new LinearGradient(
                this.mOffsetX + this.mWidth / 2,
                this.mOffsetY + this.mThumbBitmap.getHeight() / 2 + this.mTrackLength,
                this.mOffsetX + this.mWidth / 2,
                this.mOffsetY + this.mThumbBitmap.getHeight() / 2,
                new int[]{this.mStartColor, this.mStartColor},
                null,
                Shader.TileMode.REPEAT
        );
        this.mBarPaint.setShader(this.mShader);
        // draw rounded rect
        canvas.drawRoundRect(
                this.mOffsetX,
                this.mOffsetY + this.mThumbBitmap.getHeight() / 2,
                this.mOffsetX + this.mWidth,
                this.mOffsetY + this.mThumbBitmap.getHeight() / 2 + this.mTrackLength,
                this.mCornerRadius,
                this.mCornerRadius,
                this.mBarPaint
        );

        // The shader must be cleared, or it would override the solid colour set next for the
        // overlay.
        this.mBarPaint.setShader(null);

        this.mBarPaint.setColor(Color.parseColor("#672707"));

        // Overlay runs from the track's top down to mRectHeight, covering the part of the track
        // above the thumb.
        canvas.drawRect(this.mOffsetX,
                this.mOffsetY + this.mThumbBitmap.getHeight() / 2,
                this.mOffsetX + this.mWidth,
                this.mRectHeight,
                this.mBarPaint
        );

        // Thumb is centred horizontally on the track and vertically on mRectHeight.
        canvas.drawBitmap(
                this.mThumbBitmap,
                this.mOffsetX + ((float) this.mWidth / 2) - (float) this.mThumbBitmap.getWidth() / 2,
                this.mRectHeight - (float) this.mThumbBitmap.getHeight() / 2,
                this.mBitmapPaint
        );
    }

    /**
     * brightNessValue is used as an index into PorterDuff.Mode.values(), so it must lie between 0
     * and the number of modes minus one. The mode applies to every later draw with mBarPaint, and
     * its name is returned.
     */
    public String applyXfermode(int brightNessValue) {
        final PorterDuff.Mode mode = PorterDuff.Mode.values()[brightNessValue];
        this.mBarPaint.setXfermode(new PorterDuffXfermode(mode));
        invalidate();
        return mode.name();
    }

    /**
     * Counts move events in the current gesture; reset on up or cancel.
     */
    int mMoveCounter = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("onTouchEvent event.getAction() = " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.isTouchInside(event)) {
                    this.mLastEvent = event;
                    // Only the target is set here; onDraw animates the thumb toward it.
                    this.mTouchY = this.clampY(event.getY());
                    this.beginAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (this.isTouchInside(event)) {
                    mMoveCounter++;
                    // The first five moves are ignored. After that, both target and current
                    // position jump to the finger, so the next frame snaps and ends any running
                    // animation.
                    if (mMoveCounter > 5) {
                        this.mTouchY = this.mRectHeight = this.clampY(event.getY());
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mMoveCounter = 0;
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is the track width plus both side offsets. Height is the track length plus one
        // thumb height (half above, half below) plus both vertical offsets.
        setMeasuredDimension(this.mOffsetX * 2 + this.mWidth,
                this.mOffsetY * 2 + this.mThumbBitmap.getHeight() + this.mTrackLength
        );
    }
}
