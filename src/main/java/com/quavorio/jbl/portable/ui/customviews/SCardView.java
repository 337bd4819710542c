/*
 * Draws a filled rounded rectangle with a blurred shadow behind its children, as a card. Colour,
 * corner radius and padding come from the SCardView styleable, while the shadow blur is fixed at 7
 * dp. onDraw insets the card by the blur on every side, and the padding adds the same blur so
 * children sit inside the card. The setters change radius, padding or colour and invalidate to
 * redraw.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.quavorio.jbl.portable.R;

public class SCardView extends RelativeLayout {

    private Paint paint;
    private int cardBackgroundColor;
    float cornerRadius;
    float shadowBlur;
    float shadowX;
    float shadowY;
    private float cardElevation;
    private float cardCornerRadius;
    private float contentPaddingTop;
    private float contentPaddingLeft;
    private float contentPaddingRight;
    private float contentPaddingBottom;
    private float contentPadding;

    public SCardView(Context context) {
        super(context);
        initView(null);
    }

    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public SCardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Attributes are read by their position in the SCardView styleable; getDimension returns
        // pixels, so the default of 12 is 12 px, not 12 dp.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SCardView);
        cardBackgroundColor = typedArray.getColor(0, Color.parseColor("#19000000"));
        cardCornerRadius = typedArray.getDimension(1, 12);
        cardElevation = typedArray.getDimension(2, 12);
        //分别表示 下，左，右，上
        contentPaddingBottom = typedArray.getDimension(4, 12);
        contentPaddingLeft = typedArray.getDimension(5, 12);
        contentPaddingRight = typedArray.getDimension(6, 12);
        contentPaddingTop = typedArray.getDimension(7, 12);
        contentPadding = typedArray.getDimension(3, 0);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(cardBackgroundColor);
        shadowX = dip2px(0);
        shadowY = dip2px(0);
        // The cast truncates: at a density of 2.75, 7 dp is 19.25 px and the blur becomes 19.
        shadowBlur = (int) dip2px(7);
        cornerRadius = cardCornerRadius;
        paint.setShadowLayer(shadowBlur, shadowX, shadowY, Color.parseColor("#19000000"));
        // ViewGroups skip onDraw by default, so without this call the card would never be painted.
        setWillNotDraw(false);

        // A contentPadding of 0 means use the per-side values: at density 2 the blur is 14, so the
        // default left padding of 12 becomes 26. Any nonzero contentPadding overrides all four
        // sides.
        if (contentPadding == 0) {
            setPadding(contentPaddingLeft + shadowBlur, contentPaddingTop + shadowBlur, contentPaddingRight + shadowBlur, contentPaddingBottom + shadowBlur);
        } else {
            setPadding(contentPadding + shadowBlur, contentPadding + shadowBlur, contentPadding + shadowBlur, contentPadding + shadowBlur);
        }
    }

    /**
     * Each float is truncated to whole pixels before the framework setPadding is called.
     */
    private void setPadding(float left, float top, float right, float bottom) {
        setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The card rectangle is inset by the blur so the shadow stays inside the view: a 300 px
        // wide canvas with a blur of 14 spans x from 14 to 286.
        canvas.drawRoundRect(shadowBlur, shadowBlur, canvas.getWidth() - shadowBlur, canvas.getHeight() - shadowBlur, cornerRadius, cornerRadius, paint);
    }

    private float dip2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Changes only the drawn radius, in pixels; cardCornerRadius keeps its value from the
     * attributes.
     */
    public void setRadius(int dimen) {
        cornerRadius = dimen;
        invalidate();
    }

    /**
     * Always applies the four per-side values plus the blur, even when a uniform contentPadding
     * attribute was set.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        contentPaddingLeft = left;
        contentPaddingTop = top;
        contentPaddingRight = right;
        contentPaddingBottom = bottom;
        setPadding(contentPaddingLeft + shadowBlur, contentPaddingTop + shadowBlur, contentPaddingRight + shadowBlur, contentPaddingBottom + shadowBlur);
        invalidate();
    }

    /**
     * Only the fill colour changes; the shadow colour set in initView stays the same.
     */
    public void setCardBackgroundColor(int color) {
        cardBackgroundColor = color;
        paint.setColor(color);
        invalidate();
    }
}
