/*
 * Fades views by animating alpha between 0 and 1 with an accelerating interpolator, then calls an
 * optional action when the fade ends. The two-argument overloads use 200 ms. fadeOutThenFadeIn
 * chains the two by starting the fade-in from the fade-out's end callback, so the view's alpha
 * drops to 0 and returns to 1 over twice the given duration.
 */
package com.quavorio.ble.jbllink.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.quavorio.ble.jbllink.MyAction;

public class MyViewAnimation {

	public static void fadeIn(final View view, final int msDuration,
			final MyAction animationEndAction) {
		// Alpha is forced to start at 0, so a view that is already visible blinks out before
		// fading back in.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		fadeIn.setDuration(msDuration);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		fadeIn.start();
	}

	public static void fadeIn(View view, MyAction animationEndAction) {
		// default time
		fadeIn(view, 200, animationEndAction);
	}

	public static void fadeOut(View view, int msDuration,
			final MyAction animationEndAction) {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
		fadeOut.setDuration(msDuration);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		fadeOut.start();
	}

	public static void fadeOut(View view, MyAction animationEndAction) {
		// default time
		fadeOut(view, 200, animationEndAction);
	}

	public static void fadeOutThenFadeIn(final View view, final int msDuration,
			final MyAction fadeInCompletedAction) {
		// Only the fade-in gets the completion action, so it fires once, after both halves.
		fadeOut(view, msDuration, new MyAction() {
			@Override
			public void OnAction() {
				fadeIn(view, msDuration, fadeInCompletedAction);
			}
		});
	}
}
