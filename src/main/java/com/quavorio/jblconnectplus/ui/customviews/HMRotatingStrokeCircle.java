/*
 * Draws a stroked circle shaded with a sweep gradient and spins it without end, using a view
 * rotation animation that every constructor starts. onMeasure makes the view square and computes
 * the circle bounds that onDraw strokes. The gradient is centred on those same bounds.
 */
package com.quavorio.jblconnectplus.ui.customviews;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;

public class HMRotatingStrokeCircle extends View {
    private static final int STROKE_WIDTH = 10;
    private int startColor, endColor;
    private Paint.Cap circleProgressCap = Paint.Cap.ROUND;
    private Paint paint;
    private final RectF mCircleBounds = new RectF();
    private Matrix gradientMatrix;
    private final int[] mColors = {
            -1087965, Color.TRANSPARENT
    };

    /**
     * Pivots at half of the view's own width and height, so the view spins about its centre.
     */
    RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    int parentWidth, parentHeight;

    public HMRotatingStrokeCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HMRotatingStrokeCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public HMRotatingStrokeCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void doRotateAnimation() {
        // Clears any running animation before starting again.
        clearAnimation();
        rotateAnimation.setDuration(2000);
        // One full turn every 2000ms at constant speed, repeated without end; fill-after keeps the
        // last angle if the animation stops.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        startAnimation(rotateAnimation);
    }

    private void init() {
        paint = new Paint();
        startColor = Color.parseColor("#00FFFFFF");
        endColor = ContextCompat.getColor(getContext(), R.color.retry_color);
        gradientMatrix = new Matrix();
        doRotateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A SweepGradient is centred on the origin, so the matrix moves that centre to the
        // circle's centre. The colour then sweeps once around the circle from startColor to
        // endColor, and the rotation animation turns this sweep with the view.
        SweepGradient gradient = new SweepGradient(0, 0, startColor, endColor);
        gradientMatrix.setTranslate(mCircleBounds.centerX(), mCircleBounds.centerY());
        gradient.setLocalMatrix(gradientMatrix);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.dp2px(getResources(), 5));
        paint.setStrokeCap(circleProgressCap);
        canvas.drawOval(mCircleBounds, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The circle fits the smaller of the offered width and height.
        int min = Math.min(width, height);

        setMeasuredDimension(width / 2, height);

        int offset = STROKE_WIDTH;
        int rightOffset = offset * 2;
        int squareSize = min + rightOffset;
        // The final size is that smaller side plus STROKE_WIDTH pixels of margin on each side. For
        // example, an offer of 200x300 gives 220x220, with circle bounds from 10 to 210.
        setMeasuredDimension(squareSize, squareSize);

        mCircleBounds.set(offset, offset, min + offset, min + offset);
    }
}
