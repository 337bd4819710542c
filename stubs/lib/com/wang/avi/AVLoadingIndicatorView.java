// Stand-in for AVLoadingIndicatorView (com.wang.avi), a loading-animation view that no registry
// here serves: three dots that light up in turn while it is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
        postInvalidateOnAnimation();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.6f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == step % 3 ? Color.rgb(255, 89, 1) : Color.LTGRAY);
            canvas.drawCircle(getWidth() * (i * 2 + 1) / 6f, getHeight() / 2f, r, paint);
        }
        step++;
        if (getVisibility() == VISIBLE) postInvalidateDelayed(300);
    }
}
