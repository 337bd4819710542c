/*
 * Runs 500 ms accelerating animations that start at once and call an optional action when they
 * end. One slides a view in, translating it from an offset back to zero. The other animates the
 * width of a MyViewWrapper.
 */
package com.quavorio.ble.jbllink.animations;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.pulse2.MyAnimatorListener;
import com.quavorio.ble.jbllink.pulse2.MyViewAnimation;

public class UnLinkedDeviceAnimation extends MyViewAnimation {

	/**
	 * Same as a slide-in ending at translation 0, but with a 500 ms duration.
	 */
	public static void slideInAnimation(View view, float fromX,
			final MyAction animationEndAction) {
		ObjectAnimator slideObjectAnimation = ObjectAnimator.ofFloat(view,
				"translationX", fromX, 0);
		slideObjectAnimation.setDuration(500);
		slideObjectAnimation.setInterpolator(new AccelerateInterpolator());
		slideObjectAnimation.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		slideObjectAnimation.start();
	}

	public static void slideAnimation(MyViewWrapper view, int fromX, int toX,
			final MyAction animationEndAction) {
		// The animator reaches the wrapper through getWidth and setWidth by the property name
		// "width", so each frame sets the layout width and requests a relayout. Despite the
		// parameter names, the values are layout widths: 0 to 300 grows the view from zero to 300
		// wide.
		ObjectAnimator slideObjectAnimation = ObjectAnimator.ofInt(view,
				"width", fromX, toX);
		slideObjectAnimation.setDuration(500);
		slideObjectAnimation.setInterpolator(new AccelerateInterpolator());
		slideObjectAnimation.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				if (animationEndAction != null)
					animationEndAction.OnAction();
			}
		});
		slideObjectAnimation.start();
	}
}
