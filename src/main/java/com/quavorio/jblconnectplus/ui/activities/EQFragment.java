/*
 * Equalizer panel that keeps two sets of bass/mid/treble values, default and custom, both loaded
 * from the main device's EQ model. eqId selects which set is shown, sent and saved: 1 means
 * default and -63 means custom. The reset icon toggles between the two sets, and releasing a
 * slider switches to custom. Each switch sends a CMD_SET_EQ command to the device and writes the
 * chosen values back into the model. onResume and LINK_SYSTEM_CHANGED events re-check the device
 * role; any role other than NORMAL covers the sliders with a shader showing default values, and
 * tapping the shader opens an explanatory dialog.
 */
package com.quavorio.jblconnectplus.ui.activities;

import com.quavorio.jblconnectplus.core.log.DebugLog;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavorio.rating.RatingInAppMgr;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.EQ;
import com.quavorio.jblconnectplus.engine.model.EQItem;
import com.quavorio.jblconnectplus.engine.model.EQParam;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jbl.portable.ui.customviews.EqualizerView;
import com.quavorio.jblconnectplus.ui.fragments.AlertDialogFragment;
import com.quavorio.jblconnectplus.util.Analytics;

import java.util.HashMap;
import java.util.Map;

public class EQFragment extends Fragment implements EqualizerView.OnSeekBarChangeListener, View.OnClickListener {

	public static String TAG = "EQFragment";
	private View rootView;
	private ViewGroup resetLayout;
	ImageView resetIcon;
	EqualizerView equalizer;
	/**
	 * The custom values are what a slider release last produced or what the device's custom item
	 * holds. They are kept while default is shown so that toggling back restores them.
	 */
	int customBass = 0;
	int customMid = 0;
	int customTreble = 0;
	int defaultBass = 0;
	int defaultMid = 0;
	int defaultTreble = 0;
	/**
	 * Gives a slider level count of 2 * 2 + 1 = 5 until the device's scope is loaded.
	 */
	int scope = 2;
	/**
	 * Selects the value set used by updateEqSliders, saveEqValues and the reset toggle: 1 is
	 * default, anything else is custom.
	 */
	byte eqId = 1;
	private ImageView eqInfoIcon;
	private View shader;
	/**
	 * Non-null only while the dialog exists; showBalanceDialog uses it to avoid showing a second
	 * copy.
	 */
	AlertDialogFragment balanceDialog;
	private EQItem defaultEqItem;
	private EQItem customEqItem;

	private void loadCustomEqItem(EQItem eqItem){
		if (eqItem == null) {
			Log.e(TAG, "item is null ");
			return;
		}
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam == null) {
			Log.e(TAG, "bassParam is null ");
		} else {
			customBass = bassParam.value;
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam == null) {
			Log.e(TAG, "midParam is null ");
		} else {
			customMid = midParam.value;
		}
		// As in loadDefaultEqItem, a missing parameter keeps the previous custom value, which
		// starts at 0.
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam == null) {
			Log.e(TAG, "trebleParam is null ");
			return;
		} else {
			customTreble = trebleParam.value;
		}
	}

	private void refreshEqState() {
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		DeviceRole deviceRole = model.getRole();
		// Any role other than NORMAL locks the panel.
		boolean initPBStatus = deviceRole != DeviceRole.NORMAL;
		DebugLog.debug(TAG, "initPBStatus = " + initPBStatus);
		if(initPBStatus){
			shader.setVisibility(View.VISIBLE);
			eqInfoIcon.setVisibility(View.VISIBLE);
			resetIcon.setAlpha(0.3f);
			// The locked view shows the default values without changing eqId, so unlocking
			// restores the selected set through updateEqSliders.
			int values[] = new int[]{defaultBass, defaultMid, defaultTreble};
			equalizer.setValues(values);
			equalizer.setLevel(scope * 2 + 1);
		}else{
			// Unlocking closes the dialog if it is showing, so it does not stay over usable
			// sliders.
			if(balanceDialog != null && balanceDialog.isVisible()){
				balanceDialog.dismiss();
				balanceDialog = null;
			}
			shader.setVisibility(View.GONE);
			eqInfoIcon.setVisibility(View.GONE);
			resetIcon.setAlpha(1.0F);
			updateEqSliders();
		}
	}

	private void showBalanceDialog(){
		// Only one dialog is built at a time. Both buttons dismiss it and clear the field, which
		// lets the next shader tap build a new one.
		if(balanceDialog == null){
			balanceDialog = new AlertDialogFragment();
			balanceDialog.setTitleText(getString(R.string.balance_eq_title));
			balanceDialog.setContentText(getString(R.string.balance_eq_content));
			balanceDialog.setConfirmText(getString(R.string.got_it));
			balanceDialog.setSubConfirmVisible(false);
			balanceDialog.setCallback(new AlertDialogFragment.Callback() {
				@Override
				public void onConfirm() {
					balanceDialog.dismiss();
					balanceDialog = null;
				}

				@Override
				public void onSubConfirm() {
					balanceDialog.dismiss();
					balanceDialog = null;
				}
			});
		}else{
			return;
		}
		balanceDialog.show(getFragmentManager(), "disableEQ");
	}

	private void updateSwitchIcon(boolean isOpen){
		TransitionManager.beginDelayedTransition(resetLayout);
		// The default set (isOpen true) pairs with the switch_off image, matching the "off"
		// analytics status sent when switching to default.
		if(isOpen){
			resetIcon.setImageResource(R.drawable.switch_off);
		}else{
			resetIcon.setImageResource(R.drawable.switch_on);
		}
	}

	private void updateEqSliders(){
		int values[] = new int[3];
		if(eqId == 1){
			values[0] = defaultBass;
			values[1] = defaultMid;
			values[2] = defaultTreble;
		}else{
			values[0] = customBass;
			values[1] = customMid;
			values[2] = customTreble;
		}
		equalizer.setValues(values);
		equalizer.setLevel(scope * 2 + 1);
		updateSwitchIcon(eqId == 1);
		// The reset icon is hidden when the two sets are equal, so it is shown only when toggling
		// would change the values. For example, default 0/0/0 and custom 0/0/0 hide it.
		boolean eqEquals = (customBass == defaultBass) && (customMid == defaultMid) && (customTreble == defaultTreble);
		updateResetVisibility(eqEquals);
	}

	/**
	 * rootView must already be inflated. The reset icon itself is the toggle, with id
	 * reset_to_default.
	 */
	private void bindViews(){
		equalizer = (EqualizerView) rootView.findViewById(R.id.eq);
		resetIcon = (ImageView) rootView.findViewById(R.id.reset_to_default);
		resetLayout = (ViewGroup) rootView.findViewById(R.id.reset_to_default_layout);
		eqInfoIcon = (ImageView) rootView.findViewById(R.id.eq_info);
		shader = rootView.findViewById(R.id.shader);
		resetIcon.setOnClickListener(this);
		equalizer.setListener(this);
		shader.setOnClickListener(this);
	}

	private void saveEqValues() {
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		EQ eq = model.getEQ();
		if (eq == null) {
			return;
		}
		// activeId changes even when no item with this id exists below.
		eq.activeId = eqId;
		EQItem eqItem = eq.getEQItem(eqId);
		if (eqItem == null) {
			return;
		}
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam != null) {
			// The set written depends on eqId, so the toggle and slider paths must update eqId
			// before calling this.
			if(eqId == 1){
				bassParam.value = (byte) defaultBass;
			}else{
				bassParam.value = (byte) customBass;
			}
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam != null) {
			if(eqId == 1){
				midParam.value = (byte) defaultMid;
			}else{
				midParam.value = (byte) customMid;
			}
		}
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam != null) {
			if(eqId == 1){
				trebleParam.value = (byte) defaultTreble;
			}else{
				trebleParam.value = (byte) customTreble;
			}
		}

		Log.d(TAG, "eq = " + eq);
	}

	private void sendEqParams(byte eqId, byte bass, byte mid, byte treble) {
		// The payload has the same layout as in EQActivity: the id, 0x03, then pairs for ids 1, 2
		// and 3. For example, default 0, 2, -1 give {1, 3, 1, 0, 2, 2, 3, -1}.
		byte[] param = { eqId, 0x03, 0x01, bass, 0x02, mid, 0x03, treble };
		Log.d(TAG, "eqid = " + eqId + " ,bass = " + bass + " , mid = " + mid
				+ " , treble = " + treble);
		// The command is staged in CommandCodes and fetched right after by getCommand, so the two
		// calls must stay together.
		CommandCodes.setCommand(CommandCodes.CMD_SET_EQ, param);
		JBLDeviceModel devModel = DeviceManager.getInstance().getMainDevice();
		if (devModel != null) {
			BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), devModel);
			RatingInAppMgr.getInstance().logTriggerEvent(devModel.getProductId(), "eqChange");
		}
	}

	private void sendEqIdCommand() {
		// Sends the fixed payload {1}, whatever eqId holds.
		byte[] param = { 1 };
		Log.d(TAG, "eqid = " + eqId);
		CommandCodes.setCommand(CommandCodes.CMD_SET_EQ, param);
		BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(),
				DeviceManager.getInstance().getMainDevice());
	}

	@Override
	public void onStartTrackingTouch() {

	}

	@Override
	public void onSeekBlock() {
	}

	@Override
	public void onStopTrackingTouch(int currentIndex, int[] sliderValue) {
		// Every slider release is counted as a CustomizeEQ use before the values are applied.
		AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.CustomizeEQ, 1);
		applySliderValues(sliderValue);
	}

	private void applySliderValues(int[] sliderValue){
		// A null array or one with fewer than three values is ignored. Values wrap when cast to
		// byte for sending.
		if(sliderValue != null && sliderValue.length >= 3){
			eqId = -63; // Custom EQ
			customBass = sliderValue[0];
			customMid = sliderValue[1];
			customTreble = sliderValue[2];
			updateResetVisibility((customBass == defaultBass)
					&& (customMid == defaultMid)
					&& (customTreble == defaultTreble));
			// A slider change always selects custom, so the icon shows switch_on.
			updateSwitchIcon(false);
			sendEqParams(eqId, (byte) customBass, (byte) customMid, (byte) customTreble);
			saveEqValues();
		}
	}

	@Override
	public void onProgressChanged(int[] sliderValue, boolean fromUser) {

	}

	private void updateResetVisibility(boolean equalsDefault) {
		TransitionManager.beginDelayedTransition(resetLayout);
		if(equalsDefault){
			// INVISIBLE keeps the icon's layout space; the delayed transition animates the change.
			resetIcon.setVisibility(View.INVISIBLE);
		}else{
			resetIcon.setVisibility(View.VISIBLE);
		}
	}

	private void loadDefaultEqItem(EQItem eqItem){
		if (eqItem == null) {
			Log.e(TAG, "item is null ");
			return;
		}
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam == null) {
			Log.e(TAG, "bassParam is null ");
		} else {
			defaultBass = bassParam.value;
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam == null) {
			Log.e(TAG, "midParam is null ");
		} else {
			defaultMid = midParam.value;
		}
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam == null) {
			Log.e(TAG, "trebleParam is null ");
			return;
		} else {
			defaultTreble = trebleParam.value;
		}
	}

	private void loadEqFromDevice() {
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		Log.d(TAG, "eq = " + model.getEQ());
		EQ eq = model.getEQ();
		if (eq == null) {
			Log.e(TAG, "eq is null ");
			return;
		} else {
			// The device's active id decides which set is shown first; only 1 selects default.
			eqId = eq.activeId;
		}
		scope = eq.scope;
		defaultEqItem = eq.getDefaultEQItem();
		customEqItem = eq.getCustomEQItem();
		// Both items are loaded regardless of which one is active, so the toggle can switch
		// without reading the device again.
		loadCustomEqItem(customEqItem);
		loadDefaultEqItem(defaultEqItem);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_e_q, container, false);
		// The views must be bound before updateEqSliders uses them, and loading must come before
		// the first draw.
		bindViews();
		loadEqFromDevice();
		updateEqSliders();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so a non-NORMAL role overrides the sliders just drawn with the
		// default values.
		refreshEqState();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.reset_to_default:
				// Each toggle is recorded as a CustomizeEQ use, in either direction.
				AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.CustomizeEQ, 1);
				if(eqId != 1){
					Map<String, String> params2 = new HashMap<>();
					params2.put("eq_status", "off");
					Analytics.logEvent("dashboard_eq", params2);
					// The defaults are reloaded from the device item before switching, so changes
					// to that item since creation are picked up.
					loadDefaultEqItem(defaultEqItem);
					eqId = 1;
					updateEqSliders();
					sendEqParams(eqId, (byte) defaultBass, (byte) defaultMid, (byte) defaultTreble);
					saveEqValues();
				}else{
					Map<String, String> params2 = new HashMap<>();
					params2.put("eq_status", "on");
					Analytics.logEvent("dashboard_eq", params2);
					// Switching back resends the stored custom values rather than reading the
					// device's custom item again.
					eqId = -63; //custom EQ
					updateEqSliders();
					sendEqParams(eqId, (byte) customBass, (byte) customMid, (byte) customTreble);
					saveEqValues();
				}

				break;
			case R.id.shader:
				// The shader covers the sliders while locked, so taps there explain why the panel
				// cannot be used.
				showBalanceDialog();
				break;
		}
	}

	public void onDeviceEvent(DeviceEvent event) {
		switch (event.getType()) {
			// A change of link system can change the device role, so the lock state is
			// re-evaluated.
			case LINK_SYSTEM_CHANGED:
				refreshEqState();
			default:
		}
	}
}
