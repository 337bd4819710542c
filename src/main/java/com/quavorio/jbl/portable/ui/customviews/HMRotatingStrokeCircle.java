/*
 * Draws a ring stroked with a sweep gradient from a fully transparent start color to the
 * retry_color resource, and spins it endlessly with a view rotation started during construction.
 * onMeasure makes the view a square 20 px larger than the smaller offered dimension and sets the
 * oval bounds that onDraw strokes. The rotation turns the whole view about its centre, and the
 * shader is built the same way on each draw.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;

import com.quavorio.jbl.portable.R;

public class HMRotatingStrokeCircle extends View {
    private static final int STROKE_WIDTH = 10;

    private final RectF mCircleBounds = new RectF();

    private Paint paint;
    private Matrix gradientMatrix;
    private int startColor;
    private int endColor;
    private final int[] mColors = {0xFFEF6623, 0x00};
    private Paint.Cap circleProgressCap = Paint.Cap.ROUND;
    /**
     * Pivots at half the view's own width and height, so the ring turns about its centre.
     */
    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    int parentWidth;
    int parentHeight;

    public HMRotatingStrokeCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HMRotatingStrokeCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HMRotatingStrokeCircle(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        startColor = Color.parseColor("#00FFFFFF");
        // The gradient end color comes from the app's color resources; the rotation starts here,
        // before the view is attached or measured.
        endColor = ContextCompat.getColor(getContext(), R.color.retry_color);
        gradientMatrix = new Matrix();
        doRotateAnimation();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(sizeW, sizeH);
        setMeasuredDimension(sizeW / 2, sizeH);

        // Only this second call takes effect: a 200 x 300 offer yields a 220 x 220 view.
        setMeasuredDimension(min + 20, min + 20);

        // With min 200, the bounds are (10,10)-(210,210), centred at 110 in the 220 px view, so
        // the 5 px half-stroke outside the oval still fits.
        mCircleBounds.set(STROKE_WIDTH, STROKE_WIDTH, 10 + min, 10 + min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gradient centre is moved to the oval's centre by the matrix below, whatever the
        // measured size. A new shader is built on every draw.
        SweepGradient sweepGradient = new SweepGradient(0, 0, startColor, endColor);
        // SweepGradient is centred at (0,0), and this translation moves its centre to the oval's
        // centre, so the colour sweep turns around the ring.
        gradientMatrix.setTranslate(mCircleBounds.centerX(), mCircleBounds.centerY());
        sweepGradient.setLocalMatrix(gradientMatrix);
        paint.setShader(sweepGradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(circleProgressCap);
        canvas.drawOval(mCircleBounds, paint);
    }

    private void doRotateAnimation() {
        // Drops any running animation first, then spins 0 to 360 degrees every 2 seconds at
        // constant speed, repeating forever.
        this.clearAnimation();
        rotateAnimation.setDuration(2000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.startAnimation(rotateAnimation);
    }
}
