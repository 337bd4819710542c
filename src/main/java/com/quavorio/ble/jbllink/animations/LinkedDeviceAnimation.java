/*
 * Slides views sideways by animating translationX over 300 ms with an accelerating interpolator,
 * then runs an optional callback when each animation ends. slideAnimation is the shared base: the
 * in and out variants fix one end at zero, so the view starts from or settles at its laid-out
 * position. The side-to-side methods instead work out the offset from getLeft. Every method starts
 * its animator at once and returns without waiting.
 */
package com.quavorio.ble.jbllink.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.pulse2.MyAnimatorListener;
import com.quavorio.ble.jbllink.pulse2.MyViewAnimation;

public class LinkedDeviceAnimation extends MyViewAnimation {

	public static void slideAnimation(final View view, float fromX, float toX,
			final MyAction animationEndAction) {
		ObjectAnimator translate = ObjectAnimator.ofFloat(view,
				"translationX", fromX, toX);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		// A null callback is skipped, so callers may pass null when nothing follows the slide.
		translate.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		translate.start();
	}

	public static void slideInAnimation(final View view, float fromX,
			final MyAction animationEndAction) {
		// The end value 0 lands the view on its layout position, whatever fromX offset it started
		// at.
		slideAnimation(view, fromX, 0, animationEndAction);
	}

	public static void slideOutAnimation(View view, float toX,
			MyAction animationEndAction) {
		slideAnimation(view, 0, toX, animationEndAction);
	}

	public static void slide2SideAnimation(View source, View target,
			final MyAction animationEndAction) {
		// getLeft is the layout position and ignores translation, so the difference moves source
		// onto target's left edge; source at 40 and target at 240 gives translationX 200.
		float fromX = source.getLeft();
		float toX = target.getLeft();

		// Only an end value is given, so the animator reads the current translationX as the start.
		PropertyValuesHolder pvhX = PropertyValuesHolder
				.ofFloat("translationX", toX - fromX);
		// translationY is animated to 0 at the same time, clearing any vertical offset.
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0);

		ObjectAnimator allAnim = ObjectAnimator.ofPropertyValuesHolder(source,
				pvhX, pvhY);
		allAnim.setDuration(300);
		allAnim.setInterpolator(new AccelerateInterpolator());
		allAnim.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		allAnim.start();
	}

	public static void slide2SideAnimation2(View view, float toX,
			final MyAction animationEndAction) {
		// toX is an absolute left position: with getLeft 100 and toX 300 the view ends translated
		// by 200.
		float fromX = view.getLeft();

		ObjectAnimator translate = ObjectAnimator.ofFloat(view,
				"translationX", toX - fromX);
		translate.setDuration(300);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		translate.start();
	}
}
