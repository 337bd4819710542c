/*
 * Shows a color wheel image with a draggable round selector and reports the color under it.
 * onMeasure fits the wheel into a rectangle inset on every side by the selector's outer radius.
 * The first onDraw captures the view's drawing cache into mRenderedBitmap and hands it to
 * BitmapColorUtil, and touch handling then samples pixels from that capture. Dragging keeps the
 * selector inside the wheel and reports each sample through onColorPreviewed, and lifting reports
 * it through onColorSelected. setColor goes the other way, asking BitmapColorUtil for the point of
 * a given color and moving the selector there.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.Point;
import com.quavorio.jbl.portable.utils.BitmapColorUtil;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;

public class ColorPickerCircleView extends View {

    /**
     * color picker 实现思路：
     * 利用mRenderedBitmap，
     * 该变量用于存储ColorPicker图片
     * 画出一颗白色的圈点，作为手指的滑动点
     * 并且对于画面的无效区域，进行操作控制。不允许
     * 该控制点移出ColorPicker图片。
     */
    private static final String TAG = "ColorPickerCircleView";

    private int mSelectorRadius = 60;
    private int mSelectorBorder = 5;

    /**
     * Selector center in view pixels; the initial -1 keeps doDraw from drawing the selector until
     * a touch, setColor or resetSelectorWheelToCircle places it.
     */
    private float sPivotX = -1;
    private float sPivotY = -1;
    private boolean isTouchEnable = true;

    /**
     * Last sampled color, shared by onDraw, touch handling and resetSelectorWheelToCircle; it is
     * the value onColorSelected receives when the touch ends.
     */
    int color = 0;

    public void setTouchEnable(boolean touchEnable) {
        isTouchEnable = touchEnable;
    }

    public ColorPickerCircleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ColorPickerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public ColorPickerCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Snapshot of the rendered view from the drawing cache; all color sampling reads pixels from
     * it, and while it is null or recycled, sampling is skipped and color keeps its previous
     * value.
     */
    private Bitmap mRenderedBitmap;
    private Paint sBorderPaint;
    private Paint sColorPaint;
    private float strokeWidthNormal = 0.f;
    private float strokeWidthMove = 0.f;

    /**
     * 色盘的成员变量。
     */
    private Paint bitmapPaint;

    private float bitmapRate;
    private Bitmap colorPickerBitmap;
    private Rect colorPickerDstRect;
    /**
     * Half the wheel rectangle's width; the selector center is held at most colorPickerRadius - 10
     * from the view center.
     */
    private int colorPickerRadius;

    private int viewPivotX;
    private int viewPivotY;

    private OnColorSelectedListener mListener;

    private boolean isDownOutside = false;

    private Context mContext;
    public void setOnColorSelectedListener(OnColorSelectedListener l) {
        this.mListener = l;
    }

    public interface OnColorSelectedListener {
        void onColorPreviewed(int color);

        void onColorSelected(int color);
    }

    /**
     * Replaces the pixel defaults of mSelectorRadius and mSelectorBorder with 21dp and 3dp, so
     * onMeasure, which runs later, insets the wheel by these sizes.
     */
    private void init() {
        setDrawingCacheEnabled(true);
        sBorderPaint = new Paint();
        sColorPaint = new Paint();
        bitmapPaint = new Paint();
        sBorderPaint.setAntiAlias(true);
        sBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        sColorPaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        colorPickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_bg);
        mSelectorRadius = ScreenUtil.dip2px(getContext(), 21f);
        mSelectorBorder = ScreenUtil.dip2px(getContext(), 3f);
        strokeWidthNormal = ScreenUtil.dip2px(mContext, 4.f);
        strokeWidthMove = ScreenUtil.dip2px(mContext, 8f);
        sBorderPaint.setStrokeWidth(strokeWidthNormal);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 600x600 view with a 63px radius and 9px border gives a rect from 72 to 528,
        // so colorPickerRadius is 228 and the view center is (300, 300).
        colorPickerDstRect = new Rect();
        colorPickerDstRect.left = mSelectorRadius + mSelectorBorder;
        colorPickerDstRect.top = mSelectorRadius + mSelectorBorder;
        colorPickerDstRect.right = mViewWidth - (mSelectorRadius + mSelectorBorder);
        colorPickerDstRect.bottom = mViewHeight - (mSelectorRadius + mSelectorBorder);

        colorPickerRadius = colorPickerDstRect.width() / 2;
        bitmapRate = (float) colorPickerDstRect.width() / colorPickerBitmap.getWidth();
        viewPivotX = mViewWidth / 2;
        viewPivotY = mViewHeight / 2;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(canvas);
    }

    private void doDraw(Canvas canvas) {
        // 清屏
        canvas.drawColor(0);
        canvas.drawBitmap(colorPickerBitmap, null, colorPickerDstRect, bitmapPaint);

        // Captured once and again only after the bitmap is recycled; each new capture is
        // registered with BitmapColorUtil, which setColor later queries for points by color.
        if (mRenderedBitmap == null||mRenderedBitmap.isRecycled()) {
            mRenderedBitmap = getDrawingCache(true);
            if (mRenderedBitmap != null && !mRenderedBitmap.isRecycled())
                BitmapColorUtil.getInstance().insertColor(mContext,mRenderedBitmap);
        }
        if (sPivotX >= 0 && sPivotY >= 0&&showSmallRing) {
            // The white circle goes first and the color-filled circle of radius mSelectorRadius on
            // top, leaving a white ring mSelectorBorder wide.
            canvas.drawCircle(sPivotX, sPivotY, mSelectorRadius + mSelectorBorder, sBorderPaint);
            checkPixelCorrect();
            if (mRenderedBitmap != null&&!mRenderedBitmap.isRecycled()){
                color = mRenderedBitmap.getPixel((int) sPivotX, (int) sPivotY);
                sColorPaint.setColor(color);
            }
            canvas.drawCircle(sPivotX, sPivotY, mSelectorRadius, sColorPaint);
        }
    }
    private boolean showSmallRing = true;

    public  boolean isShowSmallRing() {
        return showSmallRing;
    }

    public void setShowSmallRing(boolean showSmallRing) {
            this.showSmallRing = showSmallRing;
            invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnable) {
            return false;
        }
        int eventAction = event.getAction();
        switch (eventAction) {
            // ACTION_DOWN has no break, so a press is handled exactly like a move and immediately
            // previews the color under the finger.
            case MotionEvent.ACTION_DOWN:
                setShowSmallRing(true);
                // 按下后继续按移动处理
            case MotionEvent.ACTION_MOVE:
                if (isDownOutside) {
                    return true;
                }
                float x = event.getX();
                float y = event.getY();
                // Only negative coordinates are clamped here; points past the right or bottom edge
                // are handled by the circle check and by checkPixelCorrect.
                if (x < 0) x = 0;
                if (y < 0) y = 0;
                // A point outside the allowed circle is projected onto it along the line from the
                // center: with the example sizes, a touch at (600, 300) is 300px away, beyond 218,
                // so angle is 0 and the selector lands at (518, 300).
                if (checkIfCollsion(x, y)) {
                    float angle = (float) Math.atan2(y - mViewHeight / 2.f, x - mViewWidth / 2.f);
                    x = (float) ((colorPickerRadius - 10) * Math.cos(angle) + viewPivotX);
                    y = (float) ((colorPickerRadius - 10) * Math.sin(angle) + viewPivotY);
                }
                // While dragging, the white ring widens to 20 raw pixels until ACTION_UP restores
                // 3dp; the wheel rectangle is not recomputed, since that happens only in
                // onMeasure.
                mSelectorBorder = 20;
                sPivotX = x;
                sPivotY = y;
                checkPixelCorrect();
                if (mRenderedBitmap != null&&!mRenderedBitmap.isRecycled()){
                    color = mRenderedBitmap.getPixel((int) sPivotX, (int) sPivotY);
                    sColorPaint.setColor(color);
                }
                sBorderPaint.setStrokeWidth(strokeWidthMove);
                invalidate();
                if (mListener != null) {
                    mListener.onColorPreviewed(color);
                }
                break;
            // Cancel counts as a finished selection, so the listener still receives the last
            // sampled color.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 取色事件结束
                // 先判断触摸事件是否位于无效区域，如果是则不做通知
                if (!isDownOutside) {
                    if (mListener != null) {
                        mListener.onColorSelected(color);
                        BitmapColorUtil.getInstance().updateColorMap(getContext(), color, (int) sPivotX,(int) sPivotY);
                    }
                }
                mSelectorBorder = ScreenUtil.dip2px(getContext(), 3f);
                isDownOutside = false;
                sBorderPaint.setStrokeWidth(strokeWidthNormal);
                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean checkIfCollsion(float x, float y) {
        // Euclidean distance from the view center compared with colorPickerRadius - 10, keeping
        // the selector 10px inside the wheel edge.
        return (float) Math.sqrt(Math.pow(x - mViewWidth / 2.f, 2) + Math.pow(y - mViewHeight / 2.f, 2)) > colorPickerRadius - 10;
    }

    private void checkPixelCorrect() {
        if (mRenderedBitmap != null &&!mRenderedBitmap.isRecycled()) {
            // Only the upper bound is corrected: (int)(width - 0.1) is width - 1 for a positive
            // integer width, so 600 becomes 599, the last valid column for getPixel.
            if (sPivotX >= mRenderedBitmap.getWidth()) {
                sPivotX = (int) (mRenderedBitmap.getWidth() - 0.1);
            }
            if (sPivotY >= mRenderedBitmap.getHeight()) {
                sPivotY = (int) (mRenderedBitmap.getHeight() - 0.1);
            }
        }
    }

    /**
     * Expects six hex digits after any '#', such as "#FF8800"; shorter input makes substring throw
     * and non-hex digits make Integer.valueOf throw, both before anything is posted.
     */
    public void setColor(String colorString) {
        Logger.d(TAG, "setColor: "+colorString);
        String colorStringTemp=colorString.replace("#","");
        // Builds an RGB value with no alpha bits: "FF8800" gives 0xFF<<16 | 0x88<<8 | 0x00 =
        // 0xFF8800.
        int colorValue =     Integer.valueOf(colorStringTemp.substring(0, 2), 16) << 16 |
                Integer.valueOf(colorStringTemp.substring(2, 4), 16) << 8 |
                Integer.valueOf(colorStringTemp.substring(4, 6), 16);
        // After the replace above the string never contains '#', so the prefix is always added
        // back for Color.parseColor.
        if (!colorStringTemp.contains("#")){
            colorStringTemp="#"+colorStringTemp;
        }
        final  String colorSharp=colorStringTemp;
        // The lookup runs 200ms later on the UI thread; the paint color is set even when no point
        // is found, but the view is redrawn only when the selector moves.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Point point = BitmapColorUtil.getInstance().getPointByColor(colorValue);
                Logger.d(TAG, "point: "+point);
                sColorPaint.setColor(Color.parseColor(colorSharp));
                if (point != null) {
                    sPivotX = point.x;
                    sPivotY = point.y;
                    postInvalidate();
                }
            }
        }, 200);
    }

    /**
     * Moves the selector to the view center computed in onMeasure and samples the color there
     * without notifying the listener.
     */
    public void resetSelectorWheelToCircle() {
        sPivotX = viewPivotX;
        sPivotY = viewPivotY;
        checkPixelCorrect();
        if (mRenderedBitmap != null &&!mRenderedBitmap.isRecycled()) {
            color = mRenderedBitmap.getPixel((int) sPivotX, (int) sPivotY);
            sColorPaint.setColor(color);
        }
        invalidate();
    }

}
