/*
 * Animated arrow shown while a file downloads. init inflates the layout into this view and narrows
 * it to a fifth of the display width. startAnimation swaps in the active arrow image and runs
 * arrow_animation on it, and stopAnimation clears it and shows the gray arrow, so the two calls
 * bracket one run.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.R;

public class UCUpgradeDownloadingFileAnimation extends LinearLayout
{
	ImageView ivArrow1;
	Animation animation;
	public UCUpgradeDownloadingFileAnimation(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCUpgradeDownloadingFileAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCUpgradeDownloadingFileAnimation(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a root given, inflate returns that root, so view is this control and the layout
		// params below size the control itself.
		View view = inflater.inflate(R.layout.uc_upgrade_downloading_file_animation, this);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Integer division of the display width: a 1080 px display gives 216 px, while the height
		// stays MATCH_PARENT.
		params.width = width / 5;
		view.setLayoutParams(params);
		ivArrow1 = (ImageView)findViewById(R.id.ivArrow1);
	}
	
	public void startAnimation()
	{
		// A new Animation is loaded on every call, replacing the one kept in the field.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_animation);
		ivArrow1.setImageResource(R.drawable.arrow1);
		ivArrow1.startAnimation(animation);
	}
	
	public void stopAnimation()
	{
		ivArrow1.clearAnimation();
		ivArrow1.setImageResource(R.drawable.gray_arrow1);
	}
}
