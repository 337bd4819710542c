/*
 * Card with two exclusive choices, play/pause and voice assistant, plus a speakerphone switch.
 * Each tap updates a local flag, redraws the selection and reports a ClickEventType to the
 * listener. The flags isPlayPauseChecked and isSpeakerPhoneChecked are linked. Turning
 * speakerphone off while voice is selected forces play/pause on. Choosing voice while speakerphone
 * is off forces speakerphone back on. After a state-changing tap, disableView locks the switch and
 * the custom button area for one second. The public setters let callers mirror outside state
 * without firing any listener event.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;

public class HMCardMFBView extends RelativeLayout implements View.OnClickListener {


	private ImageView iv_title;
	private ImageView iv_play_pause;
	private ImageView iv_switch_speakerphone;
	private View rootView;
	private TextView play_pause_tv, voice_tv, speaker_phone_tv, play_button_tv;
	private OnActionListener mOnActionListener;
	private View play_pause_layout;
	private View voice_layout;
	private View cus_btn_layout;
	private View speakerphone_layout;
	/**
	 * These are only starting values: initView does not draw highlights or the switch image from
	 * them, so the layout shows its own defaults until a setter or a tap runs.
	 */
	private boolean isPlayPauseChecked = false;
	private boolean isSpeakerPhoneChecked = true;
	private ImageView learn_more;

	public HMCardMFBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HMCardMFBView(Context context) {
		super(context);
		initView(context);
	}

	public HMCardMFBView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// cus_btn_layout gets no click handler here; it is only dimmed and disabled by
		// disableView.
		rootView = LayoutInflater.from(context).inflate(R.layout.hm_simple_card_view_cus_btn, this, true);
		cus_btn_layout = rootView.findViewById(R.id.cus_btn_layout);
		iv_play_pause = rootView.findViewById(R.id.iv_play_pause);
		iv_switch_speakerphone = rootView.findViewById(R.id.iv_switch_speakerphone);
		play_pause_layout = rootView.findViewById(R.id.play_pause_layout);
		voice_layout = rootView.findViewById(R.id.voice_layout);
		speakerphone_layout = rootView.findViewById(R.id.speakerphone_layout);
		learn_more = rootView.findViewById(R.id.learn_more);
		iv_title = rootView.findViewById(R.id.iv_title);
		learn_more.setOnClickListener(this);
		iv_switch_speakerphone.setOnClickListener(this);
		play_pause_layout.setOnClickListener(this);
		voice_layout.setOnClickListener(this);
		play_button_tv = rootView.findViewById(R.id.play_button_tv);
		play_pause_tv = rootView.findViewById(R.id.play_pause_tv);
		voice_tv = rootView.findViewById(R.id.voice_tv);
		speaker_phone_tv = rootView.findViewById(R.id.speaker_phone_tv);
	}

	/**
	 * Each label is reloaded from its string resource, so the text follows the resources currently
	 * in effect.
	 */
	public void refreshLanguage() {
		play_button_tv.setText(R.string.play_button);
		play_pause_tv.setText(R.string.play_pause);
		voice_tv.setText(R.string.voice_assistant);
		speaker_phone_tv.setText(R.string.boom_answer_calls);
	}

	public void setIvTitle(int resId){
		iv_title.setImageResource(resId);
	}

	/**
	 * Hiding uses INVISIBLE, so the button keeps its space in the layout. showSpeakerphoneLayout
	 * uses GONE instead, which collapses its space.
	 */
	public void showLearnMore(boolean bool){
		if(bool){
			learn_more.setVisibility(VISIBLE);
		}else{
			learn_more.setVisibility(INVISIBLE);
		}
	}

	public void setOnActionListener(OnActionListener onActionListener){
		mOnActionListener = onActionListener;
	}

	/**
	 * Only the state and the highlight change here and no listener event is sent, so this method
	 * suits syncing from outside state.
	 */
	public void setPlayPauseChecked(boolean b) {
		isPlayPauseChecked = b;
		setPlayPauseSelectedUI(isPlayPauseChecked);
	}

	public void setSpeakerPhoneChecked(boolean b) {
		isSpeakerPhoneChecked = b;
		setSpeakerPhoneSelectedUI(isSpeakerPhoneChecked);
	}

	public void showSpeakerphoneLayout(boolean b) {
		if(b){
			speakerphone_layout.setVisibility(VISIBLE);
		}else{
			speakerphone_layout.setVisibility(GONE);
		}
	}

	/**
	 * The null check means that if the switch image is not present in the layout, the flag still
	 * changes but nothing is drawn.
	 */
	private void setSpeakerPhoneSelectedUI(boolean isChecked) {
		if (iv_switch_speakerphone != null) {
			if (isChecked) {
				iv_switch_speakerphone.setImageResource(R.drawable.switch_on);
			} else {
				iv_switch_speakerphone.setImageResource(R.drawable.switch_off);
			}
		}
	}

	/**
	 * One highlight drawable moves between the two layouts, and background 0 clears the other one,
	 * so exactly one option looks selected.
	 */
	private void setPlayPauseSelectedUI(boolean isChecked) {
		if (isChecked) {
			play_pause_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
			voice_layout.setBackgroundResource(0);
		} else {
			voice_layout.setBackgroundResource(R.drawable.rectangle_party_stereo);
			play_pause_layout.setBackgroundResource(0);
		}
	}

	/**
	 * Handler() binds to the calling thread's looper, which is the UI thread here because the
	 * callers are click handlers. After 1000 ms the Runnable restores enabled state and full
	 * alpha. play_pause_layout and voice_layout are not disabled, but their taps only act when the
	 * selection changes.
	 */
	private void disableView(){
		cus_btn_layout.setEnabled(false);
		cus_btn_layout.setAlpha(0.5f);
		iv_switch_speakerphone.setEnabled(false);
		iv_switch_speakerphone.setAlpha(0.5f);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cus_btn_layout.setEnabled(true);
				cus_btn_layout.setAlpha(1f);
				iv_switch_speakerphone.setEnabled(true);
				iv_switch_speakerphone.setAlpha(1f);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.learn_more:
				if(mOnActionListener != null){
					mOnActionListener.onAction(ClickEventType.ACTION_LEARN_MORE);
				}
				break;
			case R.id.iv_switch_speakerphone:
				// The flag flips before anything is sent, so the event type the listener receives
				// matches the new switch state.
				isSpeakerPhoneChecked = !isSpeakerPhoneChecked;
				setSpeakerPhoneSelectedUI(isSpeakerPhoneChecked);
				if(isSpeakerPhoneChecked){
					if (mOnActionListener != null) {
						mOnActionListener.onAction(ClickEventType.ACTION_SPEAKER_PHONE_ON);
					}
				}else{
					if(mOnActionListener != null){
						mOnActionListener.onAction(ClickEventType.ACTION_SPEAKER_PHONE_OFF);
						// Example: voice is selected and speakerphone is turned off. The listener
						// gets SPEAKER_PHONE_OFF and then PLAY_PAUSE, and play/pause becomes
						// selected. This forced change happens only when a listener is set.
						if(!isPlayPauseChecked){
							mOnActionListener.onAction(ClickEventType.ACTION_PLAY_PAUSE);
							setPlayPauseChecked(true);
						}
					}
				}
				disableView();
				break;
			case R.id.play_pause_layout:
				// This branch only acts when moving from voice to play/pause. Tapping the option
				// that is already selected sends nothing and starts no cooldown.
				if (!isPlayPauseChecked) {
					isPlayPauseChecked = !isPlayPauseChecked;
					setPlayPauseChecked(isPlayPauseChecked);
					if (mOnActionListener != null) {
						mOnActionListener.onAction(ClickEventType.ACTION_PLAY_PAUSE);
					}
					disableView();
				}
				break;
			case R.id.voice_layout:
				// This is the mirror case: it only acts when moving from play/pause to voice.
				if (isPlayPauseChecked) {
					isPlayPauseChecked = !isPlayPauseChecked;
					setPlayPauseChecked(isPlayPauseChecked);
					if (mOnActionListener != null) {
						mOnActionListener.onAction(ClickEventType.ACTION_VOICE);
						// Choosing voice with speakerphone off turns the switch back on and
						// reports SPEAKER_PHONE_ON right after VOICE. Like the forced change
						// above, this needs a listener to be set.
						if(!isSpeakerPhoneChecked){
							setSpeakerPhoneChecked(true);
							mOnActionListener.onAction(ClickEventType.ACTION_SPEAKER_PHONE_ON);
						}
					}
					disableView();
				}
				break;
		}
	}
}
