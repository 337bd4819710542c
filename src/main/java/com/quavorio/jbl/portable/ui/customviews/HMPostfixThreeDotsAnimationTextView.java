/*
 * Shows its starting text followed by a dot suffix that cycles from one to three dots while the
 * view is visible and attached. Each constructor reads the base text once. A single repeating
 * ValueAnimator, created on first start, rewrites the text on every frame, and visibility changes
 * and window attach or detach start or cancel it.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HMPostfixThreeDotsAnimationTextView extends CustomFontTextView {
    private String[] dotText = {" .  ", " .. ", " ..."};
    /**
     * Captured only at construction, so text set later is replaced by this base plus dots on the
     * next animation frame.
     */
    private volatile String originStr;
    private static final long DURATION_OF_ADDING_DOTS = 1500;
    ValueAnimator valueAnimator;

    public HMPostfixThreeDotsAnimationTextView (Context context)
    {
        super(context);
        originStr = this.getText() == null ? ""	: this.getText().toString();
    }

    public HMPostfixThreeDotsAnimationTextView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        originStr = this.getText() == null ? "" : this.getText().toString();
    }

    public HMPostfixThreeDotsAnimationTextView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        originStr = this.getText() == null ? "" : this.getText().toString();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            startAnimation();
        } else if(valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    public void startAnimation() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(DURATION_OF_ADDING_DOTS);
            valueAnimator.setRepeatCount(-1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // ofInt(0, 3) also yields 3, which wraps to index 0: values 0, 1, 2, 3 give
                    // one, two, three, then one dot.
                    setText(originStr + dotText[value % dotText.length]);
                }
            });
        }
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts after a reattach only if the animator already exists, so a view that was never
        // made visible does not start it here.
        if (valueAnimator != null && !valueAnimator.isStarted() && getVisibility() == View.VISIBLE) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

}
