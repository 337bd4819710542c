package com.quavorio.ble.jbllink.business;

import android.view.View;

import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.models.DeviceModel;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

/**
 * The linked-speaker cards (main speaker and at most one linked speaker) and the party/stereo
 * buttons. Channel: 0 both (party), 1 left, 2 right.
 */
public class linkedDeviceView extends LinkedDeviceRoot implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (v == layoutPartyMode) {
			partyModeClick();
			SppCmdHelper.setDeviceChannel(0, 0);
		} else if (v == layoutStereo) {
			stereoModeClickWithoutSwitchDeviceChannel(0, 1);
			SppCmdHelper.setDeviceChannel(0, 1);
		} else if (v == ivSwitchDevice && switchDeviceAction != null) {
			switchDeviceAction.OnAction();
		}
	}

	/**
	 * Adds a card for the device, the main speaker first; a device already shown or a third one
	 * is not added.
	 */
	public void addDevice(DeviceModel device) {
		if (device == null || isItemExist(device) || isLinkSystemFull()) {
			return;
		}
		int pid = device.devInfo.PID;
		boolean main = device.isMainDevice;
		UCLinkedDevice.LinkedDeviceType type = UCLinkedDevice.LinkedDeviceType.Pulse2;
		if (MyUIHelper.isFlipDevice(pid)) {
			type = main ? UCLinkedDevice.LinkedDeviceType.FlipLeft : UCLinkedDevice.LinkedDeviceType.FlipRight;
		} else if (MyUIHelper.isXtremeDevice(pid)) {
			type = main ? UCLinkedDevice.LinkedDeviceType.XtremeLeft : UCLinkedDevice.LinkedDeviceType.XtremeRight;
		} else if (MyUIHelper.isChargeDevice(pid)) {
			type = main ? UCLinkedDevice.LinkedDeviceType.ChargeLeft : UCLinkedDevice.LinkedDeviceType.ChargeRight;
		}
		UCLinkedDevice uc = UCLinkedDevice.getLinkedDevice(m_layoutLinkedDeviceList.getContext(), type);
		uc.setOnDeviceClickedListener(mOnDeviceClickedListener);
		uc.setOnRenameEditClickedListener(mOnRenameEditClickedListener);
		uc.setOnDeleteButtonClickedListener(mOnDeleteButtonClickedListener);
		uc.lightThemeButtonClickedAction = new ClickAction() {
			@Override
			public void execute() {
				if (lightThemeButtonClickedAction != null) {
					lightThemeButtonClickedAction.OnAction();
				}
			}
		};
		m_layoutLinkedDeviceList.addView(uc);
		uc.setDeviceModel(device);
		if (main) {
			uc.setLinkedUCDeviceCenter();
		} else {
			uc.setLinkedUCDevice();
		}
	}

	public void removeDevice(DeviceModel device) {
		UCLinkedDevice uc = getDevice(device);
		if (uc != null) {
			m_layoutLinkedDeviceList.removeView(uc);
		}
	}

	public void removeAllLinkedDevice() {
		m_layoutLinkedDeviceList.removeAllViews();
	}

	/** Both speakers play both channels. */
	public void partyModeClick() {
		mChannelMode = 0;
		layoutPartyMode.setSelected(true);
		layoutStereo.setSelected(false);
		for (int i = 0; i < getLinkedDeviceCount(); i++) {
			UCLinkedDevice uc = (UCLinkedDevice) m_layoutLinkedDeviceList.getChildAt(i);
			uc.getDeviceModel().devInfo.ActiveChannel = 0;
			uc.refreshView();
		}
	}

	/**
	 * Shows stereo mode with the device at devIndex on the given channel and the other device on
	 * the opposite one, without telling the speaker.
	 */
	public void stereoModeClickWithoutSwitchDeviceChannel(int devIndex, int channel) {
		mChannelMode = 1;
		layoutPartyMode.setSelected(false);
		layoutStereo.setSelected(true);
		for (int i = 0; i < getLinkedDeviceCount(); i++) {
			UCLinkedDevice uc = (UCLinkedDevice) m_layoutLinkedDeviceList.getChildAt(i);
			DeviceModel model = uc.getDeviceModel();
			model.devInfo.ActiveChannel = model.devInfo.deviceIndex == devIndex ? channel : 3 - channel;
			uc.refreshView();
		}
	}

	/** The main speaker's channel. */
	public int getChannelSetting() {
		UCLinkedDevice uc = getMainDevice();
		return uc == null ? 0 : uc.getDeviceModel().devInfo.ActiveChannel;
	}
}
