/*
 * Animates the rounded clip outline of an HMRoundCornerClipRelativeLayout between two rectangles
 * and two corner radii. The factory builds a ValueAnimator whose values are RevealRectangle
 * objects, and the evaluator moves each field linearly. An update listener passes every frame's
 * result to setRoundOutline on the clip view. When the animation ends or is cancelled, a built-in
 * listener resets the outline to the full end size with square corners. The listener overrides
 * keep both built-in listeners attached.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public class HMRoundCornerAnimator extends ValueAnimator {

  private static final String LOGTAG = "HMRoundCornerAnimator";

  private RevealRectangle mReuseRevealRectangle;

  /**
   * When the animation is canceled or ends, resets the clip view to the full end size
   * without rounded corners.
   */
  private AnimatorListener mListener;

  /**
   * Listens for each frame of our animation and sets the resulting outline on the clip view.
   */
  private AnimatorUpdateListener mUpdateListener;

  private HMRoundCornerAnimator(final HMRoundCornerClipRelativeLayout clipView, int startX, int endX, int startY, int endY,
      int startWidth, final int endWidth, int startHeight, final int endHeight, float startRadius,
      float endRaduis, boolean circle) {

    // The single mutable rectangle that the evaluator fills on every frame; the first evaluate
    // overwrites its initial values.
    mReuseRevealRectangle = new RevealRectangle(0, 0, 0, endWidth, endHeight);

    // Start and end are separate objects, so the evaluator reads them unchanged and writes only to
    // the reused rectangle.
    setObjectValues(new RevealRectangle(startRadius, startX, startY, startWidth, startHeight),
        new RevealRectangle(endRaduis, endX, endY, endWidth, endHeight));

    setEvaluator(new RevealRoundCornerRectangleEvaluator(mReuseRevealRectangle));

    mUpdateListener = new AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // This is the reused rectangle, whose fields change on the next frame, so its values are
        // passed on at once rather than kept.
        RevealRectangle revealRectangle = (RevealRectangle) animation.getAnimatedValue();
        clipView.setRoundOutline(revealRectangle.x, revealRectangle.y, revealRectangle.mWidth,
            revealRectangle.mHeight, revealRectangle.mRoundCornerRadius);
      }
    };

    mListener = new AnimatorListenerAdapter() {

      @Override
      public void onAnimationCancel(Animator animation) {
        // The reset always uses origin 0,0 and radius 0, whatever endX, endY and endRadius were.
        clipView.setRoundOutline(0, 0, endWidth, endHeight, 0);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        clipView.setRoundOutline(0, 0, endWidth, endHeight, 0);
      }
    };

    addUpdateListener(mUpdateListener);
    addListener(mListener);
  }

  /**
   * Creates an animator that changes the rounded outline of the clip view from the start
   * rectangle and radius to the end rectangle and radius.
   */
  public static HMRoundCornerAnimator ofRevealRectangle(HMRoundCornerClipRelativeLayout clipView, int startX, int endX,
      int startY, int endY, int startWidth, int endWidth, int startHeight, int endHeight, float startRadius,
      float endRadius, boolean isReverse) {
    HMRoundCornerAnimator revealDrawableAnimator = new HMRoundCornerAnimator(clipView,
        startX, endX, startY, endY, startWidth, endWidth, startHeight, endHeight, startRadius, endRadius, isReverse);
    return revealDrawableAnimator;
  }

  @Override
  public ArrayList<AnimatorListener> getListeners() {
    // Make a copy of listeners so outside classes aren't adding and removing these listeners.
    ArrayList<AnimatorListener> listeners = (ArrayList<AnimatorListener>) super.getListeners()
        .clone();
    // Hides the reset listener from callers, so they cannot remove it through the returned list.
    listeners.remove(mListener);
    return listeners;
  }

  @Override
  public void removeAllListeners() {
    super.removeAllListeners();
    // Add back mListener so end()/cancel() always sets the last value.
    addListener(mListener);
  }

  @Override
  public void removeAllUpdateListeners() {
    super.removeAllUpdateListeners();
    // Add back mUpdateListener so the clip view keeps following the animation.
    addUpdateListener(mUpdateListener);
  }

  /**
   * A mutable rectangle with a corner radius; x and y reach setRoundOutline as the outline's left
   * and top edges.
   */
  private class RevealRectangle {

    float mRoundCornerRadius;

    int x;

    int y;

    int mWidth;

    int mHeight;

    public RevealRectangle(float roundCornerRadius, int x, int y, int width, int height) {
      mRoundCornerRadius = roundCornerRadius;
      this.x = x;
      this.y = y;
      this.mWidth = width;
      this.mHeight = height;
    }

    public int getHeight() {
      return mHeight;
    }

    public float getRoundCornerRadius() {
      return mRoundCornerRadius;
    }

    public int getWidth() {
      return mWidth;
    }

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }

    public void setHeight(int mHeight) {
      this.mHeight = mHeight;
    }

    public void setRoundCornerRadius(float mRoundCornerRadius) {
      this.mRoundCornerRadius = mRoundCornerRadius;
    }

    public void setWidth(int mWidth) {
      this.mWidth = mWidth;
    }

    public void setX(int x) {
      this.x = x;
    }

    public void setY(int y) {
      this.y = y;
    }

  }

  private class RevealRoundCornerRectangleEvaluator implements TypeEvaluator<RevealRectangle> {

    private RevealRectangle mRevealRectangle;

    /**
     * With no rectangle to reuse, evaluate allocates a new result on every frame.
     */
    public RevealRoundCornerRectangleEvaluator() {
    }

    public RevealRoundCornerRectangleEvaluator(RevealRectangle revealCircle) {
      mRevealRectangle = revealCircle;
    }


    @Override
    public RevealRectangle evaluate(float fraction, RevealRectangle startValue,
        RevealRectangle endValue) {

      // Each field moves linearly as start + (end - start) * fraction. For example, at fraction
      // 0.25 a radius going from 20 to 0 gives 15, and a width going from 100 to 300 gives 150.
      float roundCornerRadius = startValue.getRoundCornerRadius() +
          (endValue.getRoundCornerRadius() - startValue.getRoundCornerRadius()) * fraction;

      float centerX = startValue.getX() + (endValue.getX() - startValue.getX()) * fraction;

      float centerY = startValue.getY() + (endValue.getY() - startValue.getY()) * fraction;

      float width = startValue.getWidth() + (endValue.getWidth() - startValue.getWidth()) * fraction;

      float height =
          startValue.getHeight() + (endValue.getHeight() - startValue.getHeight()) * fraction;

      if (mRevealRectangle == null) {
        // The int casts truncate toward zero, so an x going from 0 to 5 gives 2 at fraction 0.5.
        return new RevealRectangle(roundCornerRadius, (int) centerX, (int) centerY, (int) width, (int) height);
      } else {
        // Reuse mRevealRectangle so we don't create a lot of objects for every frame
        // of the animation.
        mRevealRectangle.setRoundCornerRadius(roundCornerRadius);
        mRevealRectangle.setX((int) centerX);
        mRevealRectangle.setY((int) centerY);
        mRevealRectangle.setWidth((int) width);
        mRevealRectangle.setHeight((int) height);
        return mRevealRectangle;
      }
    }
  }

}
