/*
 * Non-cancelable dialog that names a disconnected speaker in its message and shows relink tips
 * only when the device is not the main one. Both show overloads raise the static isShown flag
 * before delegating, and cancel or dismiss clear it, so other code can check whether such a dialog
 * is already up.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

public class SpeakerDisconnectDialogFragment extends BaseDialogFragment {
	TextView tvInfoText;
	TextView tvRelinkTips;
	/**
	 * Static, so one flag is shared by every instance; a second dialog's dismiss clears it even if
	 * another is still showing.
	 */
	public static boolean isShown = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_fragment_speaker_disconnect,
				container);
		tvInfoText = (TextView) view.findViewById(R.id.tvInfoText);
		tvRelinkTips = (TextView) view.findViewById(R.id.tvRelinkTips);
		String tips = getString(R.string.speaker_disconnect_message);
		// Replaces the literal {deviceName} placeholder; deviceModel and its DeviceName must be
		// non-null here, since String.replace throws on a null replacement.
		tips = tips.replace("{deviceName}", deviceModel.devInfo.DeviceName);
		tvInfoText.setText(tips);

		OnButtonClicked(view);

		// The back key cannot cancel it, so onCancel is not reached that way and only a dismiss
		// clears isShown.
		setCancelable(false);

		if (deviceModel.isMainDevice) {
			tvRelinkTips.setVisibility(View.GONE);
		}
		else{
			tvRelinkTips.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public void show(FragmentManager manager, String tag) {
		isShown = true;
		super.show(manager, tag);
	}

	public int show(FragmentTransaction transaction, String tag) {
		isShown = true;
		return super.show(transaction, tag);
	}

	public void onCancel(DialogInterface dialog) {
		isShown = false;
		super.onCancel(dialog);
	}

	public void onDismiss(DialogInterface dialog) {
		isShown = false;
		super.onDismiss(dialog);
	}

}
