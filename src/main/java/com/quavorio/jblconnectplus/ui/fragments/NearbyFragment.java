/*
 * Lists nearby speakers in a horizontal list and connects to the one the user picks.
 * NearbyController supplies the list and performs connects, and onDiscoveryEvent only posts
 * messages to handler, so list refreshes, adapter resets and failure toasts run on that handler's
 * looper. A picked speaker is first classified by the controller: two stereo types need a
 * confirmation AlertDialogFragment before connectSpeaker, and the rest connect at once. The list
 * panel and a shadow panel swap visibility with a 600 ms AutoTransition.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jbl.portable.model.AddNearbyType;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.nearby.NearbyController;
import com.quavorio.jbl.portable.ui.activities.SpeakerNotShowActivity;
import com.quavorio.jbl.portable.ui.customviews.EmptyRecyclerView;
import com.quavorio.jblconnectplus.ui.customviews.HmToast;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.widget.adapter.NearbySpeakerAdapter;
import com.quavorio.jblconnectplus.widget.adapter.SpacingItemDecoration;

import java.util.List;

public class NearbyFragment extends Fragment implements View.OnClickListener, NearbySpeakerAdapter.OnSpeakerClickListener {

	public static final String TAG = "NearbyFragment";
	/**
	 * Message codes for handler: refresh the list, clear the adapter's connecting state, and show
	 * the connect-failed toast.
	 */
	static final int MSG_REFRESH_LIST = 1;
	static final int MSG_ADAPTER_UPDATE = 2;
	static final int MSG_CONNECT_FAILED = 3;

	private EmptyRecyclerView recyclerView;
	private View nearbyLayout;
	private View shadowLayout;
	private View emptyLayout, emptyButton;
	private View nearbyText;
	private View rootView;
	private ViewGroup rootLayout;
	JBLDeviceModel currentDevice;
	NearbyController discoveryManager;
	List<JBLDeviceModel> nearbyDevices;
	NearbySpeakerAdapter adapter;
	/**
	 * Ensures nearby_speaker_discoveried is logged only the first time this fragment sees a
	 * non-empty list.
	 */
	private boolean hasDiscovered = false;
	/**
	 * Built in a field initializer, so it uses the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_LIST:
					refreshNearbyList();
					break;
				case MSG_ADAPTER_UPDATE:
					if (adapter != null) {
						adapter.resetConnectingState();
					}
					break;
				case MSG_CONNECT_FAILED:
					showConnectFailedToast();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * One shared confirmation dialog. While it is non-null, a further pick does not open a second
	 * dialog. Both of its callbacks set it back to null.
	 */
	AlertDialogFragment dialog;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
		currentDevice = DeviceManager.getInstance().getMainDevice();
		discoveryManager = new NearbyController(this);
		initView(rootView);
		// Must run after initView, because it uses recyclerView and the panel views found there.
		setupList();
		return rootView;
	}

	private void initView(View rootView) {
		nearbyText = rootView.findViewById(R.id.nearby_tv);
		nearbyLayout = rootView.findViewById(R.id.nearby_layout);
		shadowLayout = rootView.findViewById(R.id.shadowLayout);
		recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.RecyclerView);
		emptyLayout = rootView.findViewById(R.id.empty_layout);
		recyclerView.setEmptyView(emptyLayout);
		emptyButton = rootView.findViewById(R.id.empty_ll);
		emptyButton.setOnClickListener(this);
		shadowLayout.setOnClickListener(this);
		nearbyText.setOnClickListener(this);
		rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);
	}

	private void showConnectFailedToast() {
		HmToast.show(getActivity(), getString(R.string.fail_connect));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.empty_ll:
				openSpeakerNotShow();
				break;
			case R.id.shadowLayout:
				// Tapping the shadow panel reopens the list.
				setNearbyVisible(true);
				break;
			case R.id.nearby_tv:
				// Toggles the list: if it is visible it is hidden, otherwise it is shown.
				setNearbyVisible(nearbyLayout.getVisibility() != View.VISIBLE);
				break;
		}
	}

	private void openSpeakerNotShow() {
		Intent intent = new Intent(getActivity(), SpeakerNotShowActivity.class);
		startActivity(intent);
	}

	@Override
	public void onSpeakerSelected(final int postion, final JBLDeviceModel nearbyDeviceModel) {
		// A null type means the speaker cannot be added, and the pick is ignored.
		AddNearbyType stereoType = discoveryManager.getStereoType(nearbyDeviceModel);
		if (stereoType == null)
			return;
		Logger.debug("MainPartyboostActivity", "model.getDeviceName() = " + nearbyDeviceModel.getDeviceName() + " , type  = " + stereoType);
		// stereo_only_one_to_party_two and stereo_two_to_party_more go through a confirmation
		// dialog; any other type connects straight away.
		switch (stereoType) {
			case stereo_only_one_to_party_two:
				showStereoPartyDialog(postion, nearbyDeviceModel);
				break;
			case stereo_two_to_party_more:
				showThirdSpeakerDialog(postion, nearbyDeviceModel);
				break;
			default:
				connectSpeaker(postion, nearbyDeviceModel);
				break;
		}
	}

	/**
	 * Marks the device as connecting in the adapter before asking the controller to connect; a
	 * later MSG_ADAPTER_UPDATE clears that mark on failure or success.
	 */
	private void connectSpeaker(int postion, final JBLDeviceModel nearbyDeviceModel) {
		Analytics.logEvent("nearby_speaker_connecting");
		if (adapter != null) {
			adapter.setConnectingDevice(nearbyDeviceModel);
		}

		discoveryManager.connect(nearbyDeviceModel);

	}

	private void showStereoPartyDialog(final int postion, final JBLDeviceModel model) {
		// Does nothing while another dialog is up. Confirm dismisses the dialog and connects;
		// cancel only dismisses.
		if (dialog == null) {
			dialog = new AlertDialogFragment();
			dialog.setTitleText(getString(R.string.add_more));
			dialog.setContentText(getString(R.string.add_a_dif_speaker_msg));
			dialog.setConfirmText(getString(R.string.ok));
			dialog.setSubConfirmText(getString(R.string.cancel));
			dialog.setSubConfirmVisible(true);
			dialog.setCallback(new AlertDialogFragment.Callback() {

				@Override
				public void onConfirm() {
					dialog.dismiss();
					dialog = null;
					connectSpeaker(postion, model);
				}

				@Override
				public void onSubConfirm() {
					dialog.dismiss();
					dialog = null;
				}
			});

			dialog.show(getFragmentManager(), "stereoOneSpeakerToPartyTwo");
		}

	}

	/**
	 * Same flow as showStereoPartyDialog, with the third-speaker message and its own tag.
	 */
	private void showThirdSpeakerDialog(final int postion, final JBLDeviceModel model) {
		if (dialog == null) {
			dialog = new AlertDialogFragment();
			dialog.setTitleText(getString(R.string.add_more));
			dialog.setContentText(getString(R.string.add_a_3rd_speaker_msg));
			dialog.setConfirmText(getString(R.string.ok));
			dialog.setSubConfirmText(getString(R.string.cancel));
			dialog.setSubConfirmVisible(true);
			dialog.setCallback(new AlertDialogFragment.Callback() {
				@Override
				public void onConfirm() {
					dialog.dismiss();
					dialog = null;
					connectSpeaker(postion, model);
				}

				@Override
				public void onSubConfirm() {
					dialog.dismiss();
					dialog = null;
				}
			});

			dialog.show(getFragmentManager(), "stereoToPartyMore");
		}
	}

	private void setupList() {
		// Puts 18 dp of spacing, converted to pixels, between items.
		recyclerView.addItemDecoration(new SpacingItemDecoration(StatusBarUtils.dpToPx(getActivity(), 18.0F)));
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		adapter = new NearbySpeakerAdapter(getActivity());
		adapter.setOnSpeakerClickListener(this);
		// Loads the current devices into the adapter before it is attached to the list, then opens
		// the list panel.
		refreshNearbyList();
		recyclerView.setAdapter(adapter);
		setNearbyVisible(true);

	}

	/**
	 * Hands the controller's whole list to the adapter, even when it is null or empty. Only a
	 * non-empty list counts toward the discovery event.
	 */
	private void refreshNearbyList() {
		nearbyDevices = discoveryManager.getNearbyDevices();
		Logger.debug("MainPartyboostActivity", "nearbyList = " + nearbyDevices);
		if (adapter != null) {
			adapter.setDevices(nearbyDevices);
			if (nearbyDevices != null && !nearbyDevices.isEmpty()) {
				if (!hasDiscovered) {
					hasDiscovered = true;
					Analytics.logEvent("nearby_speaker_discoveried");
				}
			}
		}
	}

	/**
	 * Each case only posts messages. A connect or send failure posts the adapter reset and then
	 * the toast; a send success posts the reset and then a refresh, and the handler runs them in
	 * that order.
	 */
	public void onDiscoveryEvent(DeviceEvent event) {
		Logger.debug("MainPartyboostActivity", event.getType().toString());
		switch (event.getType()) {
			case NEAR_BY_SPEAKER_CHANGE:
				handler.sendEmptyMessage(MSG_REFRESH_LIST);
				break;
			case NEAR_BY_SPEAKER_CONNECT_FAILED:
			case NEAR_BY_SPEAKER_SEND_FAILED:
				handler.sendEmptyMessage(MSG_ADAPTER_UPDATE);
				handler.sendEmptyMessage(MSG_CONNECT_FAILED);
				break;
			case NEAR_BY_SPEAKER_SEND_SUCCESS:
				handler.sendEmptyMessage(MSG_ADAPTER_UPDATE);
				handler.sendEmptyMessage(MSG_REFRESH_LIST);
				break;
			default:
				break;
		}
	}

	private void setNearbyVisible(boolean visible) {
		// Animates the change over 600 ms. The two panels always end in opposite states, and
		// INVISIBLE keeps the layout space of the hidden one.
		TransitionManager.beginDelayedTransition(rootLayout, new AutoTransition().setDuration(600));
		if (visible) {
			shadowLayout.setVisibility(View.INVISIBLE);
			nearbyLayout.setVisibility(View.VISIBLE);
		} else {
			shadowLayout.setVisibility(View.VISIBLE);
			nearbyLayout.setVisibility(View.INVISIBLE);
		}
	}
}
