/*
 * Dialog asking to unlink a speaker, with a never-remind checkbox whose inverted state is stored
 * through SPHelper under a single key. getShowUnlinkSpeakerDialogFragment reads that key back so
 * callers can decide whether to show the dialog at all.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.storage.SPHelper;

public class UnlinkSpeakerDialogFragment extends BaseDialogFragment {
	/**
	 * Preference key whose stored value is true while the dialog should still be shown.
	 */
	public static final String SHOW_UNLINK_SPEAKER_DIALOG_FRAGMENT = "show_unlink_speaker_dialog_fragment";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_fragment_unlink_speaker, container);

		CheckBox cbNeverRemind = (CheckBox) view.findViewById(R.id.cbNeverRemind);
		cbNeverRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//if checked, we will not show unlink speaker dialog fragment 
				//If not checked, we will show unlink speaker dialog fragment
				SPHelper.putBoolean(mActivity, SHOW_UNLINK_SPEAKER_DIALOG_FRAGMENT, !isChecked);
			}
		});
		OnButtonClicked(view);

		return view;
	}
	public boolean getShowUnlinkSpeakerDialogFragment(Context context){
		// Defaults to true, so the dialog shows until the box has been checked at least once; only
		// the given Context is used, not this fragment's state.
		return SPHelper.getBoolean(context, SHOW_UNLINK_SPEAKER_DIALOG_FRAGMENT, true);
	}
}
