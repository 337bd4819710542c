/*
 * Dims the image with setAlpha on touch and restores it on release or cancel, then always passes
 * the event to the parent class so normal click handling still runs; setViewClickable switches the
 * dimming off.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that turns half transparent while it is pressed and
 * returns to full opacity when the touch ends or is cancelled.
 */

public class AppImageView extends AppCompatImageView {

    private static final String TAG = AppImageView.class.getSimpleName();
    /**
     * Every constructor sets this to true, so dimming is on by default.
     */
    private boolean clickable;

    public AppImageView(Context context) {
        super(context);
        clickable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With dimming off, touches pass through unchanged and alpha is left as it is.
        if(!clickable){
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_CANCEL: {
                setAlpha(1f);
                break;
            }
            case MotionEvent.ACTION_UP: {
                setAlpha(1f);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                setAlpha(0.5f);
                break;
            }
            // Moves keep the view dimmed, even if the finger slides outside it; other actions
            // leave alpha unchanged.
            case MotionEvent.ACTION_MOVE: {
                setAlpha(0.5f);
                break;
            }
        }

        // The parent's result decides whether the view consumes the gesture.
        return super.onTouchEvent(event);
    }

    public void setViewClickable(boolean on){
        clickable = on;
    }

    public AppImageView(Context context, @Nullable AttributeSet set) {
        super(context, set);
        clickable = true;
    }

    public AppImageView(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        clickable = true;
    }
}
