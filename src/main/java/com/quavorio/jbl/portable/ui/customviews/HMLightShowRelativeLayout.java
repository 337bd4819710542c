/*
 * Draws a rounded panel with an optional linear gradient fill and an optional white border, and
 * clips itself and its children to the same rounded shape. Every constructor calls changeOutline,
 * which sets the border and radius and installs the outline provider. The provider computes the
 * inset rectangle that onDraw later fills and strokes. setInfo supplies the gradient and
 * setHighLighted toggles the border, each forcing a redraw.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.quavorio.jbl.portable.utils.GradientUtil;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;

public class HMLightShowRelativeLayout extends RelativeLayout {

    private static final String TAG = HMLightShowRelativeLayout.class.getSimpleName();
    private float radius = 0;
    private int border = 0;
    private GradientUtil gridentUtil;
    private boolean mHighLighted = true;
    /**
     * -1 means no angle has been supplied; onDraw builds a gradient only when this differs from -1
     * and both arrays are set.
     */
    private float mAngle = -1;
    private int[] mColors = null;
    private float[] mPositions = null;
    private RectF rectF;
    private LinearGradient linearGradient;

    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {

            Logger.d(TAG, " getOutline getMeasuredWidth() = " + getMeasuredWidth());
            // The inset of half the border keeps a full-width stroke centred on this rectangle
            // inside the view: with a 24 px border, a 300 px wide view gives a rectangle from 12
            // to 288, and the stroke covers 0 to 24 at the left.
            Rect rect = new Rect(border / 2, border / 2, getMeasuredWidth() - border / 2, getMeasuredHeight() - border / 2);
            // rectF is assigned only here, so onDraw depends on the outline having been computed
            // before it draws.
            rectF = new RectF(rect);
            outline.setRoundRect(rect, radius);
        }
    };

    public HMLightShowRelativeLayout(Context context) {
        super(context);
        changeOutline();
    }

    public HMLightShowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeOutline();
    }

    public HMLightShowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeOutline();
    }

    public HMLightShowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeOutline();
    }

    public void setHighLighted(boolean highlighted) {
        mHighLighted = highlighted;
        this.invalidate();
    }

    private void changeOutline() {
        Logger.d(TAG, " changeOutline getMeasuredWidth() = " + getMeasuredWidth());
        border = ScreenUtil.dip2px(getContext(), 8);
        radius = ScreenUtil.dip2px(getContext(), 20);
        gridentUtil = GradientUtil.getInstance();
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
    }

    public void setInfo(float angle, int[] colors, float[] positions) {
        this.mAngle = angle;
        this.mColors = colors;
        this.mPositions = positions;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d(TAG, " onDraw getMeasuredWidth() = " + getMeasuredWidth());
        super.onDraw(canvas);

        Paint paint = new Paint();

        if (mAngle != -1 && mColors != null && mPositions != null) {
            // The gradient is rebuilt on every draw from the current measured size, and
            // LinearGradient throws if colors and positions differ in length; the first four
            // values from makeXY are the start and end points.
            gridentUtil.init(this.getMeasuredWidth(), this.getMeasuredHeight());
            float xyPoint[] = gridentUtil.makeXY(mAngle);
            linearGradient = new LinearGradient(xyPoint[0], xyPoint[1], xyPoint[2], xyPoint[3], mColors, mPositions, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }

        // Without a gradient the paint keeps its defaults, so the panel is filled opaque black.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        if (mHighLighted) {
            Paint paint2 = new Paint();
            // The stroke is centred on rectF, so half of it lies outside rectF and half over the
            // fill.
            paint2.setStrokeWidth(border);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setColor(Color.WHITE);

            canvas.drawRoundRect(rectF, radius, radius, paint2);
        }
    }
}
