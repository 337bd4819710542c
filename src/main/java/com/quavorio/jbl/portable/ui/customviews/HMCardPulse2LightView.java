/*
 * Small card with an enter label and a library label. Tapping the enter label reports
 * ACTION_ENTER_LIGHT_SHOW to the listener, while the library label only shows text.
 * refreshLanguage reloads both labels from string resources so they follow the resources currently
 * in effect.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;

public class HMCardPulse2LightView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The listener may stay null; onClick checks for null before calling it, so taps before
	 * setOnActionListener are ignored.
	 */
	private OnActionListener mOnActionListener;
	private TextView tv_enter;

	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	private TextView light_show_lib;

	public HMCardPulse2LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HMCardPulse2LightView(Context context) {
		super(context);
		initView(context);
	}

	public HMCardPulse2LightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// With attachToRoot set to true, the inflated children hang directly under this
		// RelativeLayout.
		View rootView = LayoutInflater.from(context).inflate(R.layout.hm_simple_card_view_pulse2_light, this, true);
		tv_enter = rootView.findViewById(R.id.enter);
		tv_enter.setOnClickListener(this);
		light_show_lib = rootView.findViewById(R.id.light_show_lib);
	}

	public void refreshLanguage() {
		tv_enter.setText(R.string.enter);
		light_show_lib.setText(R.string.light_show_library);
	}

	@Override
	public void onClick(View v) {
		// Only the enter label has this view as its click handler, so the single case covers every
		// click this view receives.
		switch (v.getId()) {
			case R.id.enter:
				if (mOnActionListener != null) {
					mOnActionListener.onAction(ClickEventType.ACTION_ENTER_LIGHT_SHOW);
				}
				break;
		}
	}
}
