/*
 * A RelativeLayout that paints its own rounded card with a soft drop shadow behind its children.
 * Each constructor loads the blur, vertical offset and corner radius from resources, puts the
 * shadow layer on one shared Paint and turns on drawing. Each constructor also builds an outline
 * provider, but it is only attached in onSizeChanged, once the width and height fields that it
 * reads hold the laid-out size. setColor changes the card's fill and redraws it.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;

public class ShadowCardView extends RelativeLayout {

    private static final String TAG = "ShadowCardView";
    /**
     * Holds both the fill color and the shadow layer, so one drawRoundRect call paints the card
     * and its shadow together.
     */
    Paint paint;
    ViewOutlineProvider viewOutlineProvider;
    float shadowBlur, shadowY, cornerRadius;
    /**
     * Last size given to onSizeChanged and read by the outline provider; both stay zero until the
     * first layout.
     */
    int width, height;
    public ShadowCardView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        shadowBlur = getResources().getDimension(R.dimen.card_shadow_blur);
        shadowY = getResources().getDimension(R.dimen.card_shadow_y);
        cornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        // The shadow has no horizontal offset, so it shows only below the card; setColor later
        // changes the fill without touching this shadow color.
        paint.setShadowLayer(shadowBlur, 0, shadowY, Color.parseColor("#33161A1E"));
        // ViewGroups skip onDraw by default, so without this the card and its shadow would never
        // be painted.
        setWillNotDraw(false);

        viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                // The clip starts at the truncated shadowY and spans the full recorded size, with
                // shadowBlur as its corner radius.
                outline.setRoundRect(0, (int) shadowY, width, height, shadowBlur);

            }
        };
    }

    /**
     * Repeats the first constructor's setup step for step; any change must be made in all four
     * constructors.
     */
    public ShadowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        shadowBlur = getResources().getDimension(R.dimen.card_shadow_blur);
        shadowY = getResources().getDimension(R.dimen.card_shadow_y);
        cornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        paint.setShadowLayer(shadowBlur, 0, shadowY, Color.parseColor("#33161A1E"));
        setWillNotDraw(false);

        viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                outline.setRoundRect(0, (int) shadowY, width, height, shadowBlur);
            }
        };
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        shadowBlur = getResources().getDimension(R.dimen.card_shadow_blur);
        shadowY = getResources().getDimension(R.dimen.card_shadow_y);
        cornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        paint.setShadowLayer(shadowBlur, 0, shadowY, Color.parseColor("#33161A1E"));
        setWillNotDraw(false);

        viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                outline.setRoundRect(0, (int) shadowY, width, height, shadowBlur);
            }
        };
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        shadowBlur = getResources().getDimension(R.dimen.card_shadow_blur);
        shadowY = getResources().getDimension(R.dimen.card_shadow_y);
        cornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        paint.setShadowLayer(shadowBlur, 0, shadowY, Color.parseColor("#33161A1E"));
        setWillNotDraw(false);

        viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                outline.setRoundRect(0, (int) shadowY, width, height, shadowBlur);
            }
        };
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inset leaves room inside the view's bounds for the blur and downward offset: a
        // 300x200 canvas with blur 8 and offset 4 gives the rectangle (8,4) to (292,196).
        canvas.drawRoundRect(shadowBlur, shadowY, canvas.getWidth() - shadowBlur, canvas.getHeight() - shadowY, cornerRadius, cornerRadius, paint);
    }

    /**
     * Takes an ARGB color int; invalidate() schedules onDraw so the card is repainted in the new
     * fill.
     */
    public void setColor(int a_color) {
        paint.setColor(a_color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored before the provider is attached, so its getOutline sees the current size and not
        // zeros.
        width = w;
        height = h;

        // Attaching the provider here, after the size is known, clips the view to an outline sized
        // to the new bounds.
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);

        Logger.d(TAG, "Size Changed width " + w + " height " + h + " old width " + oldw + " oldHeight " + oldh);

    }
}
