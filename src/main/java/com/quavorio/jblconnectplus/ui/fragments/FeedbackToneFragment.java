/*
 * A dashboard card that toggles the speaker's feedback tone. The first state comes from the main
 * device in onCreateView. Each tap flips the state, redraws the switch icon, logs analytics and
 * sends CMD_FEEDBACK_TONE to the device with a single byte. handleEvent rereads the state from the
 * device on RET_FEEDBACK_TONE_UPDATE, so the icon follows what the speaker reports.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.util.Analytics;

import java.util.HashMap;
import java.util.Map;

public class FeedbackToneFragment extends Fragment implements View.OnClickListener{
	public static final String TAG="FeedbackToneFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	ImageView statusIcon;
	TextView titleView;
	JBLDeviceModel deviceModel;
	/**
	 * Local copy of the tone state; it starts off and stays off when there is no main device.
	 */
	private boolean toneEnabled = false;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedbacktone, container, false);
		statusIcon = (ImageView)view.findViewById(R.id.card_icon);
		titleView = (TextView)view.findViewById(R.id.card_title);
		deviceModel = DeviceManager.getInstance().getMainDevice();
		if(deviceModel != null)
			toneEnabled = deviceModel.getFeedBackOperationStatus();
		updateIcon(toneEnabled);
		view.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// With no device there is nothing to address a command to, so the tap is ignored.
		if (deviceModel == null)
			return;
		// The state is flipped before the command is sent; a later RET_FEEDBACK_TONE_UPDATE
		// overwrites it with the device's own value.
		toneEnabled = !toneEnabled;
		updateIcon(toneEnabled);

		Map<String, String> events = new HashMap<>();
		events.put("tone_status", toneEnabled ? "on" : "off");
		Analytics.logEvent("dashboard_feedback_tone", events);//埋点
		if (toneEnabled) {
			Analytics.logEvent("audio_feedback_on");
			Analytics.setProperty("audio_feedback","on");
		}else {
			Analytics.logEvent("audio_feedback_off");
			Analytics.setProperty("audio_feedback","off");
		}
		AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.ToneToggle,1);
		// The payload is one byte: 1 for on, 0 for off.
		final byte[] emptyBytes = toneEnabled ? new byte[] { 1 } : new byte[] { 0 };
		// getCommand() takes no arguments and returns what setCommand just set, so these two calls must stay
		// together and in this order.
		CommandCodes.setCommand(CommandCodes.CMD_FEEDBACK_TONE, emptyBytes);
		BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), deviceModel);
		// deviceModel was checked at the top of onClick, so a click needs a current device.
		deviceModel.setFeedBackStatusRequired(toneEnabled);
	}
	@Override
	public void onResume() {
		super.onResume();
		titleView.setText(R.string.feedback);
	}
	public void updateIcon(boolean isOn)
	{
		if(isOn)
			statusIcon.setImageResource(R.drawable.switch_on);
		else 
			statusIcon.setImageResource(R.drawable.switch_off);
	}
	public void handleEvent(DeviceEvent event)
	{
		switch (event.getType())
		{
			case RET_FEEDBACK_TONE_UPDATE:
				// Rereads the main device, so the card follows a change of device; if there is
				// none, the previous toneEnabled is kept and redrawn.
				deviceModel = DeviceManager.getInstance().getMainDevice();
				if(deviceModel != null)
					toneEnabled = deviceModel.getFeedBackOperationStatus();
				updateIcon(toneEnabled);
				break;
			default:
				break;
		}
	}
}
