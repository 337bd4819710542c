/*
 * Shows toast-like banners at the top of the screen by adding a view directly to the WindowManager
 * and removing it after a delay. One private constructor builds a plain text banner, and the other
 * builds a preset banner with an inline icon and a tappable link. The two makeText factories
 * create them and keep the latest of each in a static field. show or showPreset adds the view,
 * posts a Runnable that removes it after the given milliseconds, and sets isToastShowing to block
 * a second add. The banner is taken down by cancel, cancelPreset, the timer, or an upward swipe on
 * it.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.ui.activities.PartyInfoActivity;

public class CustomToast implements View.OnClickListener {
	private View mView;
	private TextView tv;
	private WindowManager wdm;
	private Handler handler;
	private Runnable delayRunnable;
	private WindowManager.LayoutParams params;
	/**
	 * Each makeText call replaces this reference with a new instance, while an earlier instance
	 * keeps its own window view and timer.
	 */
	private static volatile CustomToast toastCustom;
	/**
	 * Per-instance guard against adding the same view twice; it is cleared when the removal
	 * succeeds.
	 */
	private boolean isToastShowing;
	/**
	 * Display duration in milliseconds, truncated to long when the removal is posted.
	 */
	private double time;

	private static volatile CustomToast presetToast;
	private PresetType type;
	private View mPresetView;
	private Context context;
	private TextView presetTvName;
	private TextView presetClickableTv;

	private CustomToast(Context context, String text, double time) {
		wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The Handler binds to the constructing thread's Looper, which also runs the removal
		// Runnable, so that thread must have a Looper.
		handler = new Handler();
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.toast_layout, null);
		mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		tv = (TextView) mView.findViewById(R.id.name);
		tv.setText(text);
		params = new WindowManager.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.windowAnimations = R.style.ToastAnimation;
		// FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and FLAG_KEEP_SCREEN_ON
		// holds the screen on while the banner is attached.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP;
		this.time = time;
		mView.setOnTouchListener(new View.OnTouchListener() {
			private float mPosX;
			private float mPosY;
			private float mCurPosX;
			private float mCurPosY;
			private static final int FLING_MIN_DISTANCE = 45;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPosX = motionEvent.getX();
						mPosY = motionEvent.getY();
						mCurPosX = mPosX;
						mCurPosY = mPosY;
						break;

					case MotionEvent.ACTION_UP:

						// Only vertical travel between ACTION_DOWN and the last ACTION_MOVE
						// counts. For example, down at y 100 and a last move at y 40 gives -60,
						// which is upward and beyond 45 px, so the banner is dismissed; a plain
						// tap gives 0 and is ignored.
						if (mCurPosY - mPosY < 0
								&& (Math.abs(mCurPosY - mPosY) > FLING_MIN_DISTANCE)) {
							cancel();
						}
						break;

					case MotionEvent.ACTION_MOVE:
						mCurPosX = motionEvent.getX();
						mCurPosY = motionEvent.getY();
						break;
				}
				// Returning true for ACTION_DOWN is what lets the later MOVE and UP events of the
				// same gesture reach this listener.
				return true;
			}
		});

	}



	private CustomToast(Context context, double time) {
		wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		handler = new Handler();
		LayoutInflater inflater = LayoutInflater.from(context);
		mPresetView = inflater.inflate(R.layout.preset_toast_layout, null);
		mPresetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		presetTvName = (TextView) mPresetView.findViewById(R.id.name);
		presetClickableTv = (TextView) mPresetView.findViewById(R.id.clickable_content);
		presetClickableTv.setOnClickListener(this);
		params = new WindowManager.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.windowAnimations = R.style.ToastAnimation;
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP;
		this.time = time;
		mPresetView.setOnTouchListener(new View.OnTouchListener() {
			private static final int FLING_MIN_DISTANCE = 45;
			private float mCurPosX;
			private float mCurPosY;
			private float mPosX;
			private float mPosY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPosX = event.getX();
						mPosY = event.getY();
						mCurPosX = mPosX;
						mCurPosY = mPosY;
						break;

					case MotionEvent.ACTION_UP:

						if (mCurPosY - mPosY < 0
								&& (Math.abs(mCurPosY - mPosY) > FLING_MIN_DISTANCE)) {
							// Same swipe-up rule as the text banner, but it removes the preset
							// view.
							cancelPreset();
						}
						break;

					case MotionEvent.ACTION_MOVE:
						mCurPosX = event.getX();
						mCurPosY = event.getY();
						break;
				}
				return true;
			}
		});

	}

	public static CustomToast makeText(Context context, String text, double time) {
		toastCustom = new CustomToast(context, text, time);
		return toastCustom;
	}


	public static CustomToast makeText(Context context, double time) {
		presetToast = new CustomToast(context, time);
		return presetToast;
	}

	public void cancel() {
		try {
			// removeView throws IllegalArgumentException when the view is not attached. The catch
			// then skips the two lines below, so the pending Runnable and the flag keep their
			// values.
			wdm.removeView(mView);
			handler.removeCallbacks(delayRunnable);
			isToastShowing = false;
		} catch (IllegalArgumentException e) {

		}
	}

	public void cancelPreset() {
		try {
			wdm.removeView(mPresetView);
			handler.removeCallbacks(delayRunnable);
			isToastShowing = false;
		} catch (IllegalArgumentException e) {

		}
	}

	public void show(String text, double time) {
		// Text and time are updated even while the banner is up, so a visible banner shows the new
		// text but keeps its original removal timer.
		tv.setText(text);
		this.time = time;

		if (isToastShowing) {
			return;
		}

		wdm.addView(mView, params);
		delayRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					wdm.removeView(mView);
					isToastShowing = false;
				} catch (IllegalArgumentException e) {

				}

			}
		};
		// For example, a time of 2500.0 removes the view after 2500 ms.
		handler.postDelayed(delayRunnable, (long) time);
		isToastShowing = true;
	}

	public void showPreset(Context context,PresetType type,String sourceName, double time) {

		if (isToastShowing) {
			return;
		}

		// The text is filled on the instance stored by the latest preset makeText. That is this
		// object when showPreset is called on what that factory returned.
		presetToast.dealWithCustomSpan(context,type,sourceName);
		this.time = time;
		this.type = type;
		// onClick needs both the context and the type to start PartyInfoActivity.
		this.context = context;
		wdm.addView(mPresetView, params);
		delayRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					wdm.removeView(mPresetView);
					isToastShowing = false;
				} catch (IllegalArgumentException e) {

				}

			}
		};
		handler.postDelayed(delayRunnable, (long) time);
		isToastShowing = true;
	}

	public void dealWithCustomSpan(Context context,PresetType type,String sourceName) {
		String text = null;
		// Only PARTY_MODE and STEREO_MODE produce text, and the stereo string uses sourceName for
		// two format arguments.
		if (type == PresetType.PARTY_MODE) {
			text = context.getString(R.string.img_insert_party_tip,sourceName);
		}else if (type == PresetType.STEREO_MODE) {
			text = context.getString(R.string.img_insert_stereo_tip, sourceName,sourceName);
		}
		SpannableString spannableString = new SpannableString(text);
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.partyboost_active);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The ratio is a float quotient. For example, 90x40 gives 2.25, so the icon bounds become
		// baseSize by baseSize / 2.25.
		float radio = (float) width / height;
		float baseSize = context.getResources().getDimension(R.dimen.margin_20dp);
		drawable.setBounds(0, 0, (int) (baseSize), (int) (baseSize / radio));
		ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
		if (text != null) {
			// The "@" placeholder in the tip text is replaced by the icon
			int start = text.indexOf("@");
			int end = start + 1;
			// The text must contain "@". Without it, start is -1 and setSpan throws
			// IndexOutOfBoundsException.
			spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			presetTvName.setText(spannableString);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clickable_content:
				// Uses the context saved by showPreset. The "type" extra is 2 for party mode and 3
				// for stereo mode, and it is not added for a null type.
				Intent partyInfoIntent = new Intent(context,PartyInfoActivity.class);
				if (type == PresetType.PARTY_MODE) {
					partyInfoIntent.putExtra("type",2);
				}else if (type == PresetType.STEREO_MODE) {
					partyInfoIntent.putExtra("type",3);
				}
				context.startActivity(partyInfoIntent);
				break;
		}
	}

	public enum PresetType {
		PARTY_MODE,
		STEREO_MODE
	}
}
