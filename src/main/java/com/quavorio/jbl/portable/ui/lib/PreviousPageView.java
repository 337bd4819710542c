/*
 * Paints another view once: cacheView stores it and requests a redraw, and onDraw renders it onto
 * this view's canvas.
 */
package com.quavorio.jbl.portable.ui.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class PreviousPageView extends View {

    private View mView;

    public PreviousPageView(Context context) {
        super(context);
    }

    public void cacheView(View view) {
        mView = view;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mView != null) {
            mView.draw(canvas);
            // Cleared after drawing, so later redraws paint nothing until cacheView is called
            // again.
            mView = null;
        }
    }

}
