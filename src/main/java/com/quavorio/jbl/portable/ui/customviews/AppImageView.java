/*
 * Gives an image view press feedback by making it half transparent while a finger is down or
 * moving and fully opaque again on release or cancel. setViewClickable(false) switches the
 * feedback off, and every event still goes on to the normal ImageView touch handling.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class AppImageView extends AppCompatImageView {

    private static final String TAG = "AppImageView";
    /**
     * When false, onTouchEvent leaves the alpha as it is.
     */
    private boolean clickable = true;

    public AppImageView(Context context) {
        super(context);
    }

    public AppImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setViewClickable(boolean clickableFlag){
        clickable=clickableFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!clickable){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_MOVE also sets 0.5, so the view stays dimmed while the finger slides on
                // it.
                this.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                this.setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_MOVE:
                this.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel restores full opacity, so a gesture taken over by a parent does not leave
                // the view dimmed.
                this.setAlpha(1.0f);
                break;
        }

        // The event is always passed on, so click listeners still fire; the alpha change never
        // consumes it.
        return super.onTouchEvent(event);
    }
}
