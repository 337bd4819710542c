/*
 * Draws a filled rounded card with a soft drop shadow behind its children. Each constructor reads
 * the blur, vertical offset and corner radius from dimension resources, puts a shadow layer on the
 * fill paint and builds an outline provider. onDraw paints the card inset by those amounts so the
 * shadow falls inside the view's own bounds. onSizeChanged records the size that the outline
 * provider reads, installs it and turns on clipping, and setColor changes the fill and redraws.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.log.DebugLog;

/**
 * This is a card view which shows dynamic shadow around the view
 */

public class ShadowCardView extends RelativeLayout {
    Paint paint;
    /**
     * Pixel sizes from resources; shadowBlur is both the shadow radius and the horizontal inset,
     * shadowY both the shadow offset and the vertical inset.
     */
    float shadowBlur, shadowY, cornerRadius;
    /**
     * Zero until the first onSizeChanged; only the outline provider reads them.
     */
    int width, height;
    ViewOutlineProvider viewOutlineProvider;

    public ShadowCardView(Context context) {
        super(context);
        // All four constructors repeat this setup, since XML inflation and code may each use a
        // different one.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        shadowBlur = getResources().getDimension(R.dimen.card_shadow_blur);
        shadowY = getResources().getDimension(R.dimen.card_shadow_y);
        cornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        paint.setShadowLayer(shadowBlur, 0, shadowY, Color.parseColor("#33161A1E"));
        // ViewGroups skip onDraw by default; without this the card and its shadow would never be
        // painted.
        setWillNotDraw(false);
        // Reads width and height each time the outline is queried, so it follows the size last
        // stored in onSizeChanged; its corner radius is shadowBlur, not cornerRadius.
        viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,
                        (int) shadowY,
                        width,
                        height,
                        shadowBlur);
            }
        };
    }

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
                outline.setRoundRect(0,
                        (int) shadowY,
                        width,
                        height,
                        shadowBlur);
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
                outline.setRoundRect(0,
                        (int) shadowY,
                        width,
                        height,
                        shadowBlur);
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
                outline.setRoundRect(0,
                        (int) shadowY,
                        width,
                        height,
                        shadowBlur);
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn later in dispatchDraw, so they sit on top of the card painted here.
        super.onDraw(canvas);
        // Example: a 400 by 200 view with shadowBlur 8 and shadowY 4 gives a card from (8, 4) to
        // (392, 196), leaving a margin for the shadow.
        canvas.drawRoundRect(shadowBlur,
                shadowY,
                canvas.getWidth() - shadowBlur,
                canvas.getHeight() - shadowY,
                cornerRadius,
                cornerRadius,
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as RelativeLayout does, so the insets come out of the measured size
        // rather than adding to it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored before the provider is installed below, because the provider reads these fields
        // when the outline is built.
        width = w;
        height = h;

        /*
          Set outline of this layout
         */

        setOutlineProvider(viewOutlineProvider);
        // Drawing outside the outline, including the band above shadowY, is clipped away.
        setClipToOutline(true);

        DebugLog.log("Size Changed width " + w + " height " + h + " old width " + oldw + " oldHeight " + oldh);
    }

    /**
     * Sets the fill color of the card.
     */

    public void setColor (int color) {
        // Until this is called the paint keeps its default colour; the shadow layer stays in
        // place, and invalidate makes the new fill appear.
        paint.setColor(color);

        invalidate();
    }
}
