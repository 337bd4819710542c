package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.quavorio.ble.jbllink.R;

/**
 * A view that draws a rectangle over a circle with a selectable PorterDuff mode.
 */
public class TestXfermodeView extends View {

    Paint paint = new Paint();

    public TestXfermodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestXfermodeView(Context context) {
        super(context);
    }

    public TestXfermodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    private Bitmap getCircleBitmap() {
        int w = 200;
        int h = 200;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // draw into the bitmap through a Canvas
        Canvas c = new Canvas(bitmap);
        // Draw the mask
        c.drawARGB(0x00, 0x00, 0x00, 0x00);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.colorPrimary));
        // A radius of 100 centred at (100,100) fills the 200x200 bitmap.
        c.drawCircle(100, 100, 100, p);
        return bitmap;
    }

    @NonNull
    private Bitmap getRetangleBitmap() {
        int w = 200;
        int h = 200;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // draw into the bitmap through a Canvas
        Canvas c = new Canvas(bitmap);
        // Draw the mask
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.colorAccent));
        c.drawARGB(0x00, 0x00, 0x00, 0x00);
        c.drawRect(0, 0, 200, 200, p);
        return bitmap;
    }

    public String setXfermodeByIndex(int i) {
        // An index outside PorterDuff.Mode.values() throws ArrayIndexOutOfBoundsException.
        PorterDuff.Mode mode = PorterDuff.Mode.values()[i];
        paint.setXfermode(new PorterDuffXfermode(mode));
        invalidate();
        return mode.name();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap circleBitmap = getCircleBitmap();
        Bitmap retangleBitmap = getRetangleBitmap();

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        // The rectangle, offset by (100,100), overlaps the circle's lower-right quarter. The
        // chosen mode applies to this draw on every frame; the circle uses DST_ATOP and the
        // chosen mode is put back on the paint afterwards.
        canvas.drawBitmap(retangleBitmap, 100, 100, paint);

        Xfermode selected = paint.getXfermode();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(circleBitmap, 0, 0, paint);
        paint.setXfermode(selected);
    }

}
