/*
 * Tracks linked devices, using the children of m_layoutLinkedDeviceList as the only store: each
 * child is a UCLinkedDevice whose DeviceModel is read back on every query. Lookups match by the
 * Device object when the stored model has one and otherwise by devInfo. Other methods report
 * fullness, count, the main and linked device, and whether both devices share a PID. The class
 * also holds the listeners and actions that callers register through its setters.
 */
package com.quavorio.ble.jbllink.business;

import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.interfaces.OnDeviceClickedListener;
import com.quavorio.ble.jbllink.models.DeviceModel;

import java.util.ArrayList;

public class LinkedDeviceRoot {
	public MyAction linkSystemFullAction;
	public MyAction linkSystemNotFullAction;
	public MyAction switchDeviceAction;
	public MyAction renameSuccessAction;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 */
	Handler handler = new Handler();
	public int mChannelMode = 0;

	LinearLayout m_layoutChannelMode;
	FrameLayout m_layoutLinkedDeviceList;
	FrameLayout layoutStereo;
	FrameLayout layoutPartyMode;
	ImageView ivSwitchDevice;
	TextView tvStereo;
	TextView tvPartyMode;

	public MyAction lightThemeButtonClickedAction;
	public boolean isSwitchingAnimation = false;

	OnDeviceClickedListener mOnDeviceClickedListener;
	UCLinkedDevice.OnRenameEditClickedListener mOnRenameEditClickedListener;
	UCLinkedDevice.OnDeleteButtonClickedListener mOnDeleteButtonClickedListener;

	public interface DeviceConnectionStateChangeListener {
		void onConnected(boolean isConnected);
	}
	DeviceConnectionStateChangeListener mDeviceConnectionStateChangeListener;
	
	protected OnDeviceLinkedListener mOnDeviceLinkedListener;
	public interface OnDeviceLinkedListener {
		void OnDeviceLinked(DeviceModel device);
	}
	
	public OnDeviceUnLinkedListener mOnDeviceUnLinkedListener;
	public interface OnDeviceUnLinkedListener {
		void OnDeviceUnLinked(DeviceModel device);
	}
	public void setOnDeviceClickedListener(OnDeviceClickedListener listener) {
		mOnDeviceClickedListener = listener;
	}

	public void setOnRenameEditClickedListener(
			UCLinkedDevice.OnRenameEditClickedListener listener) {
		mOnRenameEditClickedListener = listener;
	}

	public void setOnDeleteButtonClickedListener(
			UCLinkedDevice.OnDeleteButtonClickedListener listener) {
		mOnDeleteButtonClickedListener = listener;
	}

	public void setDeviceConnectionStateChangeListener(
			DeviceConnectionStateChangeListener listener) {
		mDeviceConnectionStateChangeListener = listener;
	}
	
	public void setOnDeviceLinkedListener(OnDeviceLinkedListener listener) {
		mOnDeviceLinkedListener = listener;
	}
	
	public void setOnDeviceUnLinkedListener(OnDeviceUnLinkedListener listener) {
		mOnDeviceUnLinkedListener = listener;
	}

	public boolean isLinkSystemFull() {
		// Full means exactly two children; any other count, including more than two, reports not
		// full.
		if (m_layoutLinkedDeviceList.getChildCount() == 2) {
			return true;
		} else
			return false;
	}
	
	public int getLinkedDeviceCount()
	{
		return m_layoutLinkedDeviceList.getChildCount();
	}

	/**
	 * Every child must be a UCLinkedDevice, or the cast throws. The list is rebuilt on each call,
	 * so changing it does not touch the layout.
	 */
	private ArrayList<DeviceModel> getDeviceList() {
		ArrayList<DeviceModel> deviceList = new ArrayList<DeviceModel>();
		for (int i = 0; i < m_layoutLinkedDeviceList.getChildCount(); i++) {
			UCLinkedDevice uc = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(i);
			DeviceModel model = uc.getDeviceModel();
			deviceList.add(model);
		}

		return deviceList;
	}

	public boolean isItemExist(DeviceModel newDeviceItem) {
		boolean isExist = false;
		if (newDeviceItem != null) {
			ArrayList<DeviceModel> deviceList = getDeviceList();
			for (int j = 0; j < deviceList.size(); j++) {
				DeviceModel deviceItem = deviceList.get(j);
				if (deviceItem != null) {
					// When the stored model has a Device, only Device equality counts; devInfo is
					// compared only when Device is null.
					if (deviceItem.Device != null) {
						if (deviceItem.Device.equals(newDeviceItem.Device)) {
							isExist = true;
							break;
						}
					} else if (deviceItem.devInfo
							.equals(newDeviceItem.devInfo)) {
						isExist = true;
						break;
					}
				}
			}
		}

		return isExist;
	}

	public DeviceModel getDeviceModel(int deviceIndex) {
		DeviceModel deviceModel = null;
		ArrayList<DeviceModel> deviceList = getDeviceList();
		for (int j = 0; j < deviceList.size(); j++) {
			DeviceModel deviceItem = deviceList.get(j);
			if (deviceItem != null
					&& deviceItem.devInfo.deviceIndex == deviceIndex) {
				deviceModel = deviceItem;
				break;
			}
		}

		return deviceModel;
	}

	public UCLinkedDevice getDevice(DeviceModel device) {
		if (device == null)
			return null;

		UCLinkedDevice ucDevice = null;
		int itemCount = m_layoutLinkedDeviceList.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			UCLinkedDevice ucTemp = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(i);
			DeviceModel item = ucTemp.getDeviceModel();
			if (item != null) {
				// Same rule as isItemExist, decided by the stored item: a null Device on the
				// stored item switches the comparison to devInfo.
				if (item.Device == null) {
					if (item.devInfo.equals(device.devInfo)) {
						ucDevice = ucTemp;
						break;
					}
				} else {
					if (item.Device.equals(device.Device)) {
						ucDevice = ucTemp;
						break;
					}
				}
			}
		}

		return ucDevice;
	}

	public UCLinkedDevice getMainDevice() {
		UCLinkedDevice ucDevice = null;

		int itemCount = m_layoutLinkedDeviceList.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			UCLinkedDevice ucTemp = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(i);
			if (ucTemp != null) {
				DeviceModel itemModel = ucTemp.getDeviceModel();
				// The loop does not stop at a match, so if several models are marked main, the
				// last one in child order is returned; it returns null if none is.
				if (itemModel.isMainDevice)
					ucDevice = ucTemp;
			}
		}

		return ucDevice;
	}

	public UCLinkedDevice getLinkDevice() {
		UCLinkedDevice ucDevice = null;

		int itemCount = m_layoutLinkedDeviceList.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			UCLinkedDevice ucTemp = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(i);
			DeviceModel itemModel = ucTemp.getDeviceModel();
			// Likewise returns the last child not marked main, or null.
			if (!itemModel.isMainDevice)
				ucDevice = ucTemp;
		}

		return ucDevice;
	}

	public void refreshDevice(DeviceModel device) {
		UCLinkedDevice ucDevice = getDevice(device);
		// A device not already in the layout is ignored; nothing is added.
		if (ucDevice != null) {
			ucDevice.setDeviceModel(device);
		}
	}

	public void hideUnlinkButton() {
		int itemCount = m_layoutLinkedDeviceList.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			UCLinkedDevice ucTemp = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(i);
			DeviceModel itemModel = ucTemp.getDeviceModel();
			if (itemModel != null) {
				// Clears the flag on each stored model and passes the model back through
				// setDeviceModel.
				itemModel.showUnlinkButton = false;
				ucTemp.setDeviceModel(itemModel);
			}
		}
	}

	public boolean IsAllSameDeviceInLinkedSystem() {
		boolean isAllSame = true;

		int size = m_layoutLinkedDeviceList.getChildCount();
		// One child counts as all same, two must share devInfo.PID, and zero or more than two
		// children return false.
		if (size == 1)
			;

		else if (size == 2) {
			UCLinkedDevice uc0 = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(0);
			UCLinkedDevice uc1 = (UCLinkedDevice) m_layoutLinkedDeviceList
					.getChildAt(1);
			DeviceModel u0 = uc0.getDeviceModel();
			DeviceModel u1 = uc1.getDeviceModel();
			if (u0.devInfo.PID == u1.devInfo.PID) {
				;
			} else {
				isAllSame = false;
			}
		} else
			isAllSame = false;

		return isAllSame;
	}
}
