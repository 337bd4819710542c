/*
 * Draws only from its bounds and the Drawable level, which runs from 0 to 10000. onLevelChange
 * invalidates, so a SeekBar level change redraws the track. The track is 4 dp tall and the step
 * dots have a 6 dp radius.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * SeekBar progress track with three steps (low, middle, high): a grey track, the part up to the
 * progress in orange, and a dot at each step.
 */
public class ThreeLevelProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ThreeLevelProgressDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cy = b.exactCenterY();
        float h = 2 * density;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(b.left, cy - h, b.right, cy + h, paint);
        // The level maps linearly to the fill end, so level 5000 puts it at half the width.
        float end = b.left + b.width() * getLevel() / 10000f;
        paint.setColor(Color.rgb(255, 89, 1));
        canvas.drawRect(b.left, cy - h, end, cy + h, paint);
        for (int i = 0; i < 3; i++) {
            // Dots sit at 0, half and the full width. A dot turns orange once the fill reaches it,
            // so level 0 lights the first dot and level 5000 lights two.
            float x = b.left + b.width() * i / 2f;
            paint.setColor(x <= end ? Color.rgb(255, 89, 1) : Color.LTGRAY);
            canvas.drawCircle(x, cy, 3 * h, paint);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the track and dots are painted; the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
