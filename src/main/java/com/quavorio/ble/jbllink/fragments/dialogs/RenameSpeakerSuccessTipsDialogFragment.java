/*
 * Dialog fragment that shows a rename-success message, picking the Pulse2 wording when the main
 * device's product ID matches, then hands the view to the base class's OnButtonClicked.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

public class RenameSpeakerSuccessTipsDialogFragment extends BaseDialogFragment {

	TextView tvRenameSpeakerTips = null;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_fragment_rename_speaker_success_tips, container);
		tvRenameSpeakerTips = (TextView)view.findViewById(R.id.tvRenameSpeakerTips);
		// Reads the static MainActivity.mainDeviceModel, not this fragment's deviceModel, so that
		// main device and its devInfo must be set before the view is created or the chained access
		// throws.
		if (MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID)) {
			tvRenameSpeakerTips.setText(R.string.rename_successful_dialog_message_for_pulse2);
		} else {
			tvRenameSpeakerTips.setText(R.string.rename_successful_dialog_message);
		}
		OnButtonClicked(view);
		
		return view;
	}
}
