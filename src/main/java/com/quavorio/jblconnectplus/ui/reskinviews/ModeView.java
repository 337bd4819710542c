/*
 * A touch-driven canvas for trying Porter-Duff blend modes. onDraw clips to a rounded rectangle
 * and fills it red. It then draws an orange-to-grey gradient with the shared paint, whose transfer
 * mode setBlendMode picks, and covers the area above the last touch y with grey. onTouchEvent
 * updates that y on each press, move or release and redraws.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavorio.ble.jbllink.utils.StatusBarUtils;

public class ModeView extends View {
    public ModeView(Context context) {
        super(context);
    }

    public ModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Paint paint = new Paint();

    private void drawSample(Canvas canvas) {
        canvas.drawRect(0, 0, 200, 200, paint);
    }

    public String setBlendMode(int index) {
        // index picks a mode by declaration order in PorterDuff.Mode, and an index out of range
        // throws ArrayIndexOutOfBoundsException; the returned name lets callers show which mode is
        // active.
        PorterDuff.Mode mode = PorterDuff.Mode.values()[index];
        Xfermode porterXfermode = new PorterDuffXfermode(mode);
        paint.setXfermode(porterXfermode);
        this.invalidate(); // 更新画板上的UI
        return mode.name();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes are recomputed from dp on each draw; the radius 146.17 is half the width 292.34,
        // so the top and bottom ends are semicircles.
        int w = StatusBarUtils.dpToPx(getContext(), 292.34f);
        int h = StatusBarUtils.dpToPx(getContext(), 420.89f);
        int r = StatusBarUtils.dpToPx(getContext(), 146.17f);
        super.onDraw(canvas);
        Paint borderPaint = new Paint();
        int color = Color.parseColor("#424555");
        borderPaint.setColor(color);

        Path path = new Path();
        RectF rectF = new RectF(0, 0, w, h);
        path.addRoundRect(rectF, r, r, Path.Direction.CW);
        canvas.clipPath(path);
        // Red fills the clip first, so the chosen mode's result against it shows how the gradient
        // blends.
        canvas.drawColor(Color.RED);
        int startColor = Color.parseColor("#FF6213");
        // The gradient runs from orange at y = h up to grey at y = 0.
        Shader shader = new LinearGradient(0,h,0,0, new int[]{startColor, color}, null, Shader.TileMode.REPEAT);
        Paint paint = this.paint;
        paint.setShader(shader);
        canvas.drawRect(rectF,paint);

        // Grey covers the area from the top down to the last touch y, which starts at 600 px.
        RectF rectF2 = new RectF(0, 0, w, y);
        canvas.drawRect(rectF2,borderPaint);

    }

    private float y = 600;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("onTouchEvent event.getAction() = " + event.getAction());
        // Each of the three actions sets y, so the grey edge follows the finger; every event is
        // consumed.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // 获取当前触点的坐标
                y = event.getY();
                this.invalidate();
                break;
        }
        return true;
    }
}
