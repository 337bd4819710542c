/*
 * Adds an animated suffix of one to three dots to the text the view was created with, and keeps
 * cycling it while the view is visible. Showing the view or attaching it to a window starts a
 * single reused ValueAnimator, and hiding or detaching the view cancels it.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.jblconnectplus.ui.reskinviews.CustomFontTextView;

public class HMPostfixThreeDotsAnimationTextView extends CustomFontTextView {

  private static final long DURATION_OF_ADDING_DOTS = 1500L;
  private String[] dotText = {" .  ", " .. ", " ..."};
  /**
   * A field initializer runs after the superclass constructor, so this captures the text applied
   * from XML. Every frame rebuilds the text from it, so a later setText call is overwritten.
   */
  private volatile String originStr = getText() == null ? "" : getText().toString();
  ValueAnimator valueAnimator;

  public HMPostfixThreeDotsAnimationTextView(Context context) {
    super(context);
  }

  public HMPostfixThreeDotsAnimationTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HMPostfixThreeDotsAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      startAnimation();
    } else {
      if (valueAnimator != null) {
        valueAnimator.cancel();
      }
    }
  }

  public void startAnimation() {
    if (valueAnimator == null) {
      // Animates the integers 0 to 3 over 1500ms and repeats forever. The value 3 appears only at
      // the end of a cycle, and the modulo below wraps it to index 0.
      valueAnimator = ValueAnimator.ofInt(0, dotText.length).setDuration(DURATION_OF_ADDING_DOTS);
      valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int value = (int) animation.getAnimatedValue();
          setText(originStr + dotText[value % dotText.length]);
        }
      });
    }
    // The animator is built only once, so repeated calls restart it instead of adding more
    // listeners.
    valueAnimator.start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes only when the animator exists, is idle and the view is visible.
    if (valueAnimator != null && !valueAnimator.isStarted() && getVisibility() == VISIBLE) {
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
