/*
 * Exposes a view's bottom margin as an int property for animation, reading it through LinearLayout
 * params. Without a view, reads return 0 and writes do nothing.
 */
package com.quavorio.ble.jbllink.animations;

import android.view.View;
import android.widget.LinearLayout;

public class MyViewWrapperOfBottomMargin {
	
	private View mView;

	public MyViewWrapperOfBottomMargin(View target) {
		mView = target;
	}

	public int getBottomMargin() {
		int retValue = 0;
		if (mView != null) {
			// The cast throws ClassCastException if the view's layout params are not
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mView
					.getLayoutParams();
			retValue = layoutParams.bottomMargin;
		}
		return retValue;
	}

	public void setBottomMargin(int bottomMargin) {
		if (mView != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mView
					.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			// Changing the margin field alone does not re-measure the view, so a new layout is
			// requested.
			mView.requestLayout();
		}
	}
}
