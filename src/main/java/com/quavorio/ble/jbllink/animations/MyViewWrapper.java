/*
 * Exposes a view's layout width as an int "width" property that an ObjectAnimator can drive,
 * requesting relayout on each set.
 */
package com.quavorio.ble.jbllink.animations;

import android.view.View;

public class MyViewWrapper {

	private View mView;

	public MyViewWrapper(View target) {
		mView = target;
	}

	public int getWidth() {
		// Without a view the width reads as 100.
		return mView != null ? mView.getLayoutParams().width : 100;
	}

	public void setWidth(int width) {
		if (mView != null) {
			mView.getLayoutParams().width = width;
			mView.requestLayout();
		}
	}
}
