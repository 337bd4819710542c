/*
 * Animates a rounded clip rectangle on an HMRoundCornerClipRelativeLayout, interpolating corner
 * radius, position and size from a start rectangle to an end rectangle. The evaluator writes each
 * frame into one reused RevealRectangle, and an update listener pushes it to the layout through
 * setRoundOutline. On end or cancel, the layout is set to the end size at the origin with a zero
 * radius. The two internal listeners are re-added after removeAllListeners and
 * removeAllUpdateListeners, and the end listener is hidden from getListeners, so callers cannot
 * detach them through those calls.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public class HMRoundCornerAnimator extends ValueAnimator {
    private static final  String LOGTAG = "HMRoundCornerAnimator";
    /**
     * The single instance that the evaluator mutates and returns each frame, so animated values
     * must be read at once, not kept; its initial fields are overwritten on the first evaluate.
     */
    private RevealRectangle mReuseRevealRectangle;
    private AnimatorUpdateListener mUpdateListener;
    private AnimatorListener mListener;

    /**
     * Arguments come as start/end pairs per quantity: x, y, width, height, then radius.
     */
    private HMRoundCornerAnimator(final HMRoundCornerClipRelativeLayout clipView, int startX, int endX,
                                  int startY, final int endY, int startWidth, final int endWidth, int startHeight, final int endHeight, float startRadius, float endRadius, boolean reverse ) {

        mReuseRevealRectangle = new RevealRectangle(0, 0, 0, endWidth, endHeight);
        setObjectValues(new RevealRectangle(startRadius, startX, startY, startWidth, startHeight), new RevealRectangle(
                endRadius, endX, endY, endWidth, endHeight));

        setEvaluator(new RevealRoundCornerRectangleEvaluator(mReuseRevealRectangle));

        mUpdateListener = new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RevealRectangle rect = (RevealRectangle) animation.getAnimatedValue();
                // rect is the shared reused instance, so its fields are copied into the layout
                // straight away.
                clipView.setRoundOutline(rect.x, rect.y, rect.mWidth, rect.mHeight, rect.mRoundCornerRadius);
            }
        };

            // End and cancel both settle the clip at the end width and height from (0,0) with
            // square corners, whatever endX, endY and endRadius were.
            mListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    clipView.setRoundOutline(0, 0, endWidth, endHeight, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    clipView.setRoundOutline(0, 0, endWidth, endHeight, 0);
                }
            };

        addUpdateListener(mUpdateListener);

        addListener(mListener);
    }

    public static HMRoundCornerAnimator ofRevealRectangle(HMRoundCornerClipRelativeLayout clipView, int startX, int endX,
                                                          int startY, int endY, int startWidth, int endWidth, int startHeight, int endHeight, float startRadius, float endRadius, boolean reverse ) {
        return new HMRoundCornerAnimator(clipView, startX, endX, startY, endY, startWidth, endWidth, startHeight, endHeight, startRadius, endRadius, reverse);
    }

    @Override
    public void removeAllUpdateListeners() {
        super.removeAllUpdateListeners();
        // Re-adds the frame listener so the clip keeps tracking the animation after a caller
        // clears listeners.
        addUpdateListener(mUpdateListener);
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        addListener(mListener);
    }

    @Override
    public ArrayList<AnimatorListener> getListeners() {
        // Works on a copy, so the animator's own list still holds mListener; only the end listener
        // is hidden, while update listeners are not listed here.
        ArrayList<AnimatorListener> listeners = new ArrayList(super.getListeners());
        listeners.remove(mListener);
        return listeners;
    }

    /**
     * Mutable carrier for one frame: radius as a float, position and size as ints.
     */
    private class RevealRectangle {
        float mRoundCornerRadius;
        int x;
        int y;
        int mWidth;
        int mHeight;

        public RevealRectangle(float rr, int x, int y, int w, int h) {
            mRoundCornerRadius = rr;
            this.x = x;
            this.y = y;
            mWidth = w;
            mHeight = h;
        }

        public float getRoundCornerRadius() {
            return mRoundCornerRadius;
        }

        public void setRoundCornerRadius(float rr) {
            mRoundCornerRadius = rr;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int aWidth) {
            mWidth = aWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int aHeight) {
            mHeight = aHeight;
        }
    }

    private class RevealRoundCornerRectangleEvaluator implements TypeEvaluator<RevealRectangle> {

        private RevealRectangle mRevealRectangle;

        public RevealRoundCornerRectangleEvaluator() {

        }

        public RevealRoundCornerRectangleEvaluator(RevealRectangle RevealRectangle) {
            mRevealRectangle = RevealRectangle;
        }

        @Override
        public RevealRectangle evaluate(float fraction, RevealRectangle startValue, RevealRectangle endValue) {
            // Each field is start + (end - start) * fraction, truncated toward zero. A width going
            // from 100 to 300 gives 150 at fraction 0.25, and an x going from 0 to 7 gives 3 at
            // fraction 0.5.
            float rr = startValue.mRoundCornerRadius + (endValue.mRoundCornerRadius - startValue.mRoundCornerRadius) * fraction;
            float x = startValue.x + (endValue.x - startValue.x) * fraction;
            float y = startValue.y + (endValue.y - startValue.y) * fraction;
            float w = startValue.mWidth + (endValue.mWidth - startValue.mWidth) * fraction;
            float h = startValue.mHeight + (endValue.mHeight - startValue.mHeight) * fraction;

            // The no-argument constructor leaves this null, which yields a new object per frame;
            // this animator always passes the reuse instance.
            if (mRevealRectangle == null) {
                return new RevealRectangle(rr, (int) x, (int) y, (int) w, (int) h);
            } else {
                mRevealRectangle.setRoundCornerRadius(rr);
                mRevealRectangle.setX((int) x);
                mRevealRectangle.setY((int) y);
                mRevealRectangle.setWidth((int) w);
                mRevealRectangle.setHeight((int) h);

                return mRevealRectangle;
            }
        }


    }
}
