/*
 * Draws a large oval, filled with a two-color linear gradient, whose bounds come from BGUtil, so
 * it scales with screen width and spills past the top and left edges. Measuring takes sizes from
 * the parent, except that an AT_MOST height becomes BGUtil's bottom edge. Colors come from either
 * setColor overload, which replaces the paint's shader and redraws. Until one is called, the oval
 * uses the Paint's default color.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class BGView extends View {

    /**
     * Both setColor overloads set the shader on this paint, and onDraw uses it.
     */
    private Paint mPaint = new Paint();
    private BGUtil bgUtil;
    LinearGradient linearGradient;
    float x1;
    float y1;

    /**
     * The float literal is widened to double, so the stored value can differ slightly from 149.51.
     */
    double angle = 149.51f;

    public BGView(Context context) {
        this(context, null);
    }

    public BGView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        bgUtil = new BGUtil(context);
        // Uses 180 - 149.51 = 30.49 degrees. On a 1080-pixel screen, x1 is about 548 and y1 about
        // 931.
        x1 = (float) (bgUtil.getWidthPixels() * Math.sin((180.0 - angle) * Math.PI / 180.0));
        y1 = (float) (bgUtil.getWidthPixels() * Math.cos((180.0 - angle) * Math.PI / 180.0));
    }

    /**
     * The super call is needed, but its result is overwritten by setMeasuredDimension below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e("YView", "---minimumWidth = " + minimumWidth);
        Log.e("YView", "---minimumHeight = " + minimumHeight);

        int width = measureWidth(minimumWidth, widthMeasureSpec);
        int height = measureHeight(minimumHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);

    }

    /**
     * AT_MOST and EXACTLY both take the parent's size. UNSPECIFIED takes the larger of the
     * suggested minimum and the spec size.
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        int resultWidth = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e("YViewWidth", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                Log.e("YViewWidth", "---speMode = AT_MOST");
                resultWidth = specSize;
                break;
            case MeasureSpec.EXACTLY:
                Log.e("YViewWidth", "---speMode = EXACTLY");
                resultWidth = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                Log.e("YViewWidth", "---speMode = UNSPECIFIED");
                resultWidth = Math.max(defaultWidth, specSize);
                break;
        }
        return resultWidth;
    }

    private int measureHeight(int defaultHeight, int measureSpec) {
        int resultHeight = defaultHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        Log.e("YViewHeight", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                Log.e("YViewHeight", "---speMode = AT_MOST");
                // The wrap height ignores the parent's limit and uses the oval's bottom edge, 763
                // on a 1080-pixel screen.
                resultHeight = (int) bgUtil.getBottom();
                break;
            case MeasureSpec.EXACTLY:
                Log.e("YViewHeight", "---speSize = EXACTLY");
                resultHeight = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                Log.e("YViewHeight", "---speSize = UNSPECIFIED");
                resultHeight = Math.max(defaultHeight, specSize);
                break;
        }
        return resultHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On a 1080-pixel screen the bounds are about (-915.84, -2036) to (1992, 763), so only the
        // lower-right part of the oval is on screen.
        canvas.drawOval(bgUtil.getLeft(), bgUtil.getTop(), bgUtil.getRight(),bgUtil.getBottom(), mPaint);
    }

    public void setColor(int startColor, int endColor) {
        // The gradient runs from the lower-right point (end Y, bottom) to the origin. startColor
        // sits at the lower right, the reverse of the String overload.
        linearGradient = new LinearGradient(bgUtil.getEndYForGradient(), bgUtil.getBottom(), 0, 0, startColor, endColor, Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);
        invalidate();
    }

    public void setColor(String color1, String color2) {
        int c1 = parseColor(color1);
        int c2 = parseColor(color2);

        // Alpha is forced to 0xff, so a color that fails to parse (0) is drawn as opaque black.
        int color101 = Color.argb(0xff, Color.red(c1), Color.green(c1), Color.blue(c1));
        int color102 = Color.argb(0xff, Color.red(c2), Color.green(c2), Color.blue(c2));

        linearGradient = new LinearGradient(0, 0, bgUtil.getEndYForGradient(), bgUtil.getBottom(), color101, color102, Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);
        invalidate();
    }

    /**
     * Returns 0 for null or empty input, and for anything that both parsers reject.
     */
    private int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        } else {
            color = color.trim();
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to a raw hex value after '#'
        if (!color.isEmpty() && '#' == color.charAt(0)) {
            // Color.parseColor only accepts #RRGGBB or #AARRGGBB. So "#fff" falls through to this
            // branch and gives 0x00000FFF, which the alpha step turns into 0xFF000FFF.
            try {
                return (int) Long.parseLong(color.substring(1), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
