/*
 * Clips an AutoFitTextureView to a circle through a view outline. Each constructor installs the
 * outline provider and turns on outline clipping. The provider computes the largest centred circle
 * from the measured width and height. turnRound asks the framework to query the provider again,
 * rebuilding the circle from the current measured size.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.quavorio.jblconnectplus.core.log.DebugLog;

public class CircularAutoFitTextureView extends AutoFitTextureView {
	private static final String TAG = CircularAutoFitTextureView.class.getSimpleName();

	public CircularAutoFitTextureView(Context context) {
		super(context, null);
		changeOutline();
	}

	public CircularAutoFitTextureView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		changeOutline();
	}

	public CircularAutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		changeOutline();
	}

	private void changeOutline() {
		// Java runs the viewOutlineProvider field initialiser before the constructor body, so the
		// provider is already non-null here.
		setOutlineProvider(viewOutlineProvider);
		setClipToOutline(true);

	}

	public void turnRound() {
		invalidateOutline();
	}

	// Clips the view to a circle centred in its measured bounds
	ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
		@Override
		public void getOutline(View view, Outline outline) {
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			int diameter = width > height ? height : width;

			DebugLog.log(TAG + " wayne check viewOutlineProvider  width =  " + view.getMeasuredWidth() + "  height = " + view.getMeasuredHeight());
			int offset = Math.abs(width - height);
			int x1 = 0, y1 = 0;
			int x2 = 0, y2 = 0;
			if (width >= height) {// offset on X
				x1 = offset / 2;
				x2 = x1 + diameter;
				y2 = diameter;
			} else {// offset on Y
				y1 = offset / 2;
				y2 = y1 + diameter;
				x2 = diameter;
			}
			// Example: 1080 by 1440 gives diameter 1080 and offset 360, so Rect(0, 180, 1080,
			// 1260) with corner radius 540, a full circle.
			outline.setRoundRect(new Rect(x1, y1, x2, y2), (diameter) / 2f);
		}
	};
}
