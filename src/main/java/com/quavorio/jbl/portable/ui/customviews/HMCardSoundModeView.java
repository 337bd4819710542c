/*
 * Card for choosing between indoor and outdoor modes. A tap on the unselected option flips
 * isIndoor, moves the highlight and reports ACTION_INDOOR or ACTION_OUTDOOR. It then locks both
 * options for one second. A tap on the option already selected does nothing. setIndoorChecked
 * changes the state and the look from outside without sending any event.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;

public class HMCardSoundModeView extends RelativeLayout implements View.OnClickListener {

	private OnActionListener mOnActionListener;

	private View indoor_layout;
	private View outdoor_layout;
	/**
	 * Indoor is the starting state, but initView does not draw the highlight; it appears only
	 * after setIndoorChecked, setSoundModeSelectedUI or a tap.
	 */
	private boolean isIndoor = true;
	private TextView tv_sound_mode, indoor_tv, outdoor_tv;

	public HMCardSoundModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HMCardSoundModeView(Context context) {
		super(context);
		initView(context);
	}

	public HMCardSoundModeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}

	/**
	 * The flag and the highlight are updated together here, and no listener event is sent.
	 */
	public void setIndoorChecked(boolean b) {
		isIndoor = b;
		setSoundModeSelectedUI(isIndoor);
	}

	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.hm_simple_card_view_sound_mode, this, true);
		indoor_layout = rootView.findViewById(R.id.indoor_layout);
		outdoor_layout = rootView.findViewById(R.id.outdoor_layout);
		indoor_layout.setOnClickListener(this);
		outdoor_layout.setOnClickListener(this);
		tv_sound_mode = rootView.findViewById(R.id.tv_sound_mode);
		indoor_tv = rootView.findViewById(R.id.indoor_tv);
		outdoor_tv = rootView.findViewById(R.id.outdoor_tv);
	}

	public void refreshLanguage() {
		// The card title is taken from the eq_lable string resource.
		tv_sound_mode.setText(R.string.eq_lable);
		indoor_tv.setText(R.string.setting_indoor_txt);
		outdoor_tv.setText(R.string.setting_outdoor_txt);
	}

	/**
	 * This method is public, and calling it directly changes only the highlight, not isIndoor.
	 * Later taps are then judged by isIndoor rather than by what is shown.
	 */
	public void setSoundModeSelectedUI(boolean isChecked) {
		if (isChecked) {
			indoor_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
			outdoor_layout.setBackgroundResource(0);
		} else {
			outdoor_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
			indoor_layout.setBackgroundResource(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.indoor_layout:
				// Example: isIndoor is false and indoor is tapped. The flag becomes true, indoor
				// is highlighted, ACTION_INDOOR is sent if a listener exists, and both options are
				// disabled for one second.
				if (!isIndoor) {
					isIndoor = !isIndoor;
					setSoundModeSelectedUI(isIndoor);
					if (mOnActionListener != null) {
						mOnActionListener.onAction(ClickEventType.ACTION_INDOOR);
					}
					disableView();
				}
				break;
			case R.id.outdoor_layout:
				if (isIndoor) {
					isIndoor = !isIndoor;
					setSoundModeSelectedUI(isIndoor);
					if (mOnActionListener != null) {
						mOnActionListener.onAction(ClickEventType.ACTION_OUTDOOR);

					}
					disableView();
				}
				break;
		}
	}

	/**
	 * Both options are disabled and dimmed to half alpha, so quick repeated taps cannot send a
	 * burst of toggles. The Runnable posted for 1000 ms later restores enabled state and full
	 * alpha on the thread that created the Handler.
	 */
	private void disableView(){
		indoor_layout.setEnabled(false);
		indoor_layout.setAlpha(0.5f);
		outdoor_layout.setEnabled(false);
		outdoor_layout.setAlpha(0.5f);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				indoor_layout.setEnabled(true);
				indoor_layout.setAlpha(1f);
				outdoor_layout.setEnabled(true);
				outdoor_layout.setAlpha(1f);
			}
		}, 1000);
	}
}
