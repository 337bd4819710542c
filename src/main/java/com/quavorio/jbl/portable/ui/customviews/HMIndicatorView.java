/*
 * Page-indicator row: setCount rebuilds a row of dot images inside the inflated container, and
 * setCurrent marks one of them by swapping its drawable. imageViews tracks only the dots this view
 * added, so setCount removes exactly those and leaves any other children of the container in
 * place. setCount has to run first, or setCurrent has no dots to mark.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HMIndicatorView extends FrameLayout {
	private Context mContext;
	private LinearLayout container;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private int margin = 0;

	public HMIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HMIndicatorView(Context context) {
		super(context);
		initView(context);
	}

	public HMIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context.getApplicationContext();
		// Because a non-null root is passed without an attach flag, the layout is attached to this
		// FrameLayout, and rootView is this view.
		View rootView = LayoutInflater.from(context).inflate(R.layout.indicator_layout, HMIndicatorView.this);
		container = rootView.findViewById(R.id.container);
		// 3.5 dp is converted to pixels once here and then used as all four margins of every dot.
		margin = ScreenUtil.dip2px(context, 3.5f);
	}

	/**
	 * Old dots are removed before new ones are added, so calling this again does not stack rows. A
	 * count of zero or less leaves the row empty. Example: a count of 3 adds three white dots.
	 */
	public void setCount(int count) {
		for (ImageView oldView : imageViews) {
			container.removeView(oldView);
		}
		imageViews.clear();
		for (int i = 0; i < count; i++) {
			ImageView imageView = makeImageView();

			container.addView(imageView, makeLayoutParams());
			imageViews.add(imageView);
		}
	}

	/**
	 * Example: with 3 dots and currentItem 1, the dots become white, black, white. An index
	 * outside the range leaves every dot white.
	 */
	public void setCurrent(int currentItem) {
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i);
			if (i == currentItem) {
				imageView.setImageResource(R.drawable.indicator_black);
			} else {
				imageView.setImageResource(R.drawable.indicator_white);
			}
		}
	}

	private ImageView makeImageView() {
		// Dots are built with the application context kept in initView, not the context passed in.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.indicator_white);
		return imageView;
	}

	/**
	 * Each dot gets a new params object with WRAP_CONTENT size and the same margin on every side.
	 */
	private LinearLayout.LayoutParams makeLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		return layoutParams;
	}
}
