/*
 * Equalizer screen for the main device with bass, mid and treble sliders. onCreate binds the views
 * and copies the active EQ item's three band values and scope from the device model into fields,
 * then draws them. When a slider is released, the fields take the slider values under id -63, a
 * CMD_SET_EQ command goes to the device, and the values are written back into the model. The reset
 * row reloads the default EQ item and sends it the same way. The screen registers with the
 * EventBus in onCreate and unregisters in onDestroy; the only event it reacts to is a
 * firmware-version log.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.rating.RatingInAppMgr;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.EQ;
import com.quavorio.jblconnectplus.engine.model.EQItem;
import com.quavorio.jblconnectplus.engine.model.EQParam;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jbl.portable.ui.customviews.EqualizerView;

public class EQActivity extends AppCompatActivity implements DeviceEventListener, EqualizerView.OnSeekBarChangeListener, View.OnClickListener {
	String tag = "EQActivity";
	ViewGroup resetLayout;
	View closeButton; 
	EqualizerView equalizer;
	/**
	 * bass, mid and treble keep these start values (1, -1, 1) whenever initEq finds no device, EQ
	 * or matching parameter.
	 */
	int bass = 1;
	int mid = -1;
	int treble = 1;
	/**
	 * Slider level count is derived as scope * 2 + 1, so the start value 1 gives 3 levels.
	 */
	int scope = 1;
	byte eqId = 1;
	private EQItem defaultEqItem;
	private void setEqParams(byte eqId, byte bass, byte mid, byte treble) {
		// The payload is the EQ id, then 0x03, then three id/value pairs whose ids 1, 2 and 3 are
		// the ones read with getEQParamById. For example, sliders 4, -2, 0 under id -63 give {-63,
		// 3, 1, 4, 2, -2, 3, 0}.
		byte[] param = { eqId, 0x03, 0x01, bass, 0x02, mid, 0x03, treble };
		Log.d(tag, "eqid = " + eqId + " ,bass = " + bass + " , mid = " + mid
				+ " , treble = " + treble);
		// The command is staged in CommandCodes and read back by getCommand on the next call, so
		// the two calls must stay next to each other.
		CommandCodes.setCommand(CommandCodes.CMD_SET_EQ, param);
		JBLDeviceModel devModel = DeviceManager.getInstance().getMainDevice();
		if (devModel != null) {
		 	BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), devModel);
		 	RatingInAppMgr.getInstance().logTriggerEvent(devModel.getProductId(), "eqChange");
		}
	}

	private void setEqId() {
		// Sends the fixed one-byte payload {1}; the eqId field only appears in the log.
		byte[] param = { 1 };
		Log.d(tag, "eqid = " + eqId);
		CommandCodes.setCommand(CommandCodes.CMD_SET_EQ, param);
		BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(),
				DeviceManager.getInstance().getMainDevice());
	}

	@Override
	public void registerListener(DeviceEventListener eq) {

	}

	@Override
	public void onDeviceEvent(DeviceEvent theEvent) {
		// Events are ignored while there is no main device.
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		switch (theEvent.getType()) {

		case FIRMWARE_VERSION_RECEIVED: {
			Log.d(tag, "FirmwareVersion = " + model.getmFirmwareVersion());
			break;
		}
		default:
			break;
		}
	}


	@Override
	public void onProgressChanged(int[] sliderValue, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch() {

	}

	@Override
	public void onSeekBlock() {
	}

	@Override
	public void onStopTrackingTouch(int currentIndex, int[] sliderValue) {
		setValues(sliderValue);
	}

	private void setValues(int[] sliderValue){
		// A null array or one with fewer than three values is ignored. Values are cast to byte
		// when sent, so a value outside -128..127 wraps; 200, for example, becomes -56.
		if(sliderValue != null && sliderValue.length >= 3){
			// Any slider change moves the screen to the custom id -63, whatever item was active
			// before.
			eqId = -63;
			bass = sliderValue[0];
			mid = sliderValue[1];
			treble = sliderValue[2];
			refreshResetButton(true);
			setEqParams(eqId, (byte) bass, (byte) mid, (byte) treble);
			saveEqValues();
		}
	}

	private void initEq() {
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		Log.d(tag, "eq = " + model.getEQ());
		EQ eq = model.getEQ();
		if (eq == null) {
			Log.e(tag, "eq is null ");
			return;
		} else {
			// The active id is only a fallback; it is replaced by the active item's own id below.
			eqId = eq.activeId;
		}
		scope = eq.scope;
		EQItem eqItem = eq.getActiveEQItem();
		defaultEqItem = eq.getDefaultEQItem();
		if (eqItem == null) {
			Log.e(tag, "item is null ");
			return;
		} else {
			eqId = eqItem.id;
		}
		// A missing parameter leaves that field at its previous value. The early return on treble
		// only skips the treble assignment.
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam == null) {
			Log.e(tag, "bassParam is null ");
		} else {
			bass = bassParam.value;
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam == null) {
			Log.e(tag, "midParam is null ");
		} else {
			mid = midParam.value;
		}
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam == null) {
			Log.e(tag, "trebleParam is null ");
			return;
		} else {
			treble = trebleParam.value;
		}
	}

	private void updateEq(){
		int values[] = new int[]{bass, mid, treble};
		equalizer.setValues(values);
		// With scope 2, for example, the view gets 5 levels.
		equalizer.setLevel(scope * 2 + 1);
		refreshResetButton(eqId == -63);
	}

	private void updateResetButton() {
		TransitionManager.beginDelayedTransition(resetLayout);
		// The row is hidden only when all three bands are 0. INVISIBLE keeps its layout space, and
		// beginDelayedTransition animates the change.
		if(bass == 0 && mid == 0 && treble == 0){
			findViewById(R.id.reset_to_default_tv).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.reset_to_default_tv).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The isCustom flag is not consulted; visibility is decided solely by updateResetButton from
	 * the band values.
	 */
	private void refreshResetButton(boolean isCustom) {
		updateResetButton();
	}

	private void saveEqValues() {
		JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
		if (model == null)
			return;
		EQ eqNew = model.getEQ();
		if (eqNew == null) {
			return;
		}
		// activeId is set before the item lookup, so it changes even when the model has no item
		// with this id.
		eqNew.activeId = eqId;
		// Values are written only into the item whose id equals eqId. If no such item exists, the
		// parameters stay unchanged.
		EQItem eqItem = eqNew.getEQItem(eqId);
		if (eqItem == null) {
			return;
		}
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam != null) {
			bassParam.value = (byte) bass;
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam != null) {
			midParam.value = (byte) mid;
		}
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam != null) {
			trebleParam.value = (byte) treble;
		}
	}

	private void initView(){
		closeButton = findViewById(R.id.close_btn);
		equalizer = (EqualizerView) findViewById(R.id.eq);
		resetLayout = (ViewGroup) findViewById(R.id.reset_to_default);

		closeButton.setOnClickListener(this);
		resetLayout.setOnClickListener(this);
		equalizer.setListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.close_btn:
				finishAfterTransition();
				break;
			case R.id.reset_to_default:
				// loadEqItem also sets eqId to the default item's id. When defaultEqItem is null,
				// the current values are sent again unchanged.
				loadEqItem(defaultEqItem);
				updateEq();
				setEqParams(eqId, (byte) bass, (byte) mid, (byte) treble);
				saveEqValues();
				break;
		}
	}

	private void loadEqItem(EQItem eqItem){
		if (eqItem == null) {
			Log.e(tag, "item is null ");
			return;
		} else {
			eqId = eqItem.id;
		}
		EQParam bassParam = eqItem.getEQParamById((byte) 1);
		if (bassParam == null) {
			Log.e(tag, "bassParam is null ");
		} else {
			bass = bassParam.value;
		}
		EQParam midParam = eqItem.getEQParamById((byte) 2);
		if (midParam == null) {
			Log.e(tag, "midParam is null ");
		} else {
			mid = midParam.value;
		}
		EQParam trebleParam = eqItem.getEQParamById((byte) 3);
		if (trebleParam == null) {
			Log.e(tag, "trebleParam is null ");
			return;
		} else {
			treble = trebleParam.value;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Registers before super.onCreate, so device events can arrive as soon as the activity is
		// created.
		EventBus.getInstance().register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_q);
		StatusBarUtils.setStatusBarColor(this, getWindow(),
				androidx.core.content.ContextCompat.getColor(this, R.color.gray_dee2e6), true);
		// The views must be bound before updateEq uses the equalizer, and initEq must fill the
		// fields before updateEq draws them.
		initView();
		initEq();
		updateEq();
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}
}
