/*
 * Draws one filled rounded rectangle behind this layout's children, centred horizontally, in a
 * colour set from outside through setColor. The rectangle's size comes from BorderDimens constants
 * scaled in init. The height of a decoded drawable bitmap adds a band above and below it, so init
 * must have run before onMeasure and onDraw read that bitmap. onMeasure fixes the view's height
 * and computes the left offset that onDraw then uses.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.jblconnectplus.core.log.DebugLog;

public class TopBottomRoundBorderLayout extends RelativeLayout {
    private Context mContext;
    private Paint paint;
    private Bitmap bitmap;
    private float leftMarginX;
    private float topOffset;
    private float arcRadius;
    private float roundRectWidth;
    private float cornerRadius;
    private int viewWidth;
    private int viewHeight;
    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {

        }
    };
    int width;
    int height;

    public TopBottomRoundBorderLayout(Context context) {
        super(context);
        init(context);
    }

    public TopBottomRoundBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBottomRoundBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TopBottomRoundBorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // ViewGroup subclasses skip onDraw by default; without this call the rectangle would never
        // be painted.
        setWillNotDraw(false);
        this.mContext = context;
        roundRectWidth = BorderDimens.BORDER_WIDTH * BorderDimens.SCALE;
        topOffset = BorderDimens.BORDER_HEIGHT * BorderDimens.SCALE;
        arcRadius = BorderDimens.BORDER_RADIUS * BorderDimens.SCALE;
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.brightness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is shifted down by half the bitmap height: with topOffset 100 and a 40 px
        // bitmap, it spans y 20 to 120 inside the 140 px height set in onMeasure.
        canvas.drawRoundRect(leftMarginX, 0 + bitmap.getHeight()/2f, leftMarginX + roundRectWidth, topOffset + bitmap.getHeight() / 2f, arcRadius, arcRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured by super with the original specs, then the height spec is
        // overridden: the measured height is topOffset plus the full bitmap height, leaving half
        // the bitmap height free above and below the rect.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (topOffset + bitmap.getHeight()));
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // If the view is not wider than the rect, leftMarginX keeps whatever it held before (0
        // until a wider pass has run). Example: viewWidth 300 and rect width 200 give leftMarginX
        // 50.
        if (viewWidth > roundRectWidth) {
            DebugLog.debug("Size Changed width " + roundRectWidth + " viewWidth " + viewWidth);
            // center the rounded rect horizontally
            leftMarginX = 0.5f * (viewWidth - roundRectWidth);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
        DebugLog.debug("Size Changed width " + w + " height " + h + " old width " + oldw + " oldHeight " + oldh);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        // Repaint so onDraw uses the new paint colour.
        invalidate();
    }
}
