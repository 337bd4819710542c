/*
 * Backs the firmware-update info page: it turns device messages, connection changes and system
 * state callbacks into string page-status values that it posts to pageStatus through
 * smartPostValue for the activity to act on. Listeners are registered in onResume and removed in
 * onPause, so events reach this model only between those calls. It also runs a switch from BLE to
 * BR/EDR: switchConnectionBrEdr flags the device and disconnects, the connection listener
 * reconnects 5 seconds after the BLE disconnect, and a BR/EDR connection (state 2) posts
 * START_OTA_ACTIVITY. Losing Bluetooth, the connection, A2DP or (for BLE devices) location sends
 * the page to the product list, and losing network marks update info unavailable.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

public class OTAInfoActivityViewModel extends BaseViewModel {

    /**
     * Page-status values posted to pageStatus; observers compare against these exact strings.
     */
    public static final String PAGE_STATUS_CHARGING = "PAGE_STATUS_CHARGING";
    public static final String PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE = "PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE";

    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";

    public static final String START_OTA_ACTIVITY = "START_OTA_ACTIVITY";
    private static final String TAG = "OTAInfoActivityViewModel";

    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";

    public static final String FLIP6_VERSON1 = "0.4.7.0";
    public static final String FLIP6_VERSON2 = "0.4.8.1";

    /**
     * Guards switchConnectionBrEdr; nothing in this class sets it back to false, so only the first
     * call on a model disconnects.
     */
    boolean isConnecting = false;
    @Override
    public void onResume() {
        super.onResume();

        // Nothing is registered when mainDevice is null.
        if (mainDevice != null) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
            DeviceMgr.INSTANCE.registerObserver(this);

            FragmentActivity fragmentActivity = activityWeakReference.get();
            // A device that prefers BLE cannot be used without location services and Bluetooth
            // permission, so the page is ended right away if either is missing.
            if (fragmentActivity != null && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE && (!isBluetoothLocationEnabled(fragmentActivity.getApplicationContext()) || !isBluetoothPermissionGranted(fragmentActivity.getApplicationContext()))) {
                Logger.d(TAG, "onResume finishSelf");
                finishSelf();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the three registrations from onResume; unlike onResume there is no null check on
        // mainDevice here.
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.unregisterObserver(this);
    }

    public void setDeviceName(String deviceName) {

        // TextUtils.isEmpty also rejects null, so a rename is sent only for a non-empty name that
        // differs from the current one; mainDevice must be non-null.
        if (!TextUtils.isEmpty(deviceName) && !deviceName.equals(mainDevice.getDeviceName())) {

            PortableControl portableControl = PortableControl.INSTANCE;

            portableControl.changeName(mainDevice, null, deviceName);
        }
    }

    /**
     * Reads and change notifications are handled identically by processMsg.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(device, statusCode, baseMessage);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(device, statusCode, baseMessage);
        }
    };

    private void processMsg(HmDevice device, StatusCode statusCode, BaseMessage baseMessage){
        // Only successful messages about the main device are acted on; failures and other devices
        // are ignored.
        if (device.equals(mainDevice) && statusCode == StatusCode.STATUS_SUCCESS) {
            // Ends the page when the device is disconnected, or when a product accepted by
            // isVimicroOrActionsProduct without RADIO_SUPPORT has lost A2DP; finishSelf does not
            // return, so the message check below still runs.
            if (((!device.isA2dpConnected() && !DeviceUtils.isSupportedFeature(device.getDevicePid(), "RADIO_SUPPORT")) && DeviceUtils.isVimicroOrActionsProduct(device)) || !device.isConnected()) {
                Logger.d(TAG, "processMsg finishSelf");
                finishSelf();
            }

            // DEVICE_INFO and BATTERY_STATUS copy the incoming device's properties onto mainDevice
            // before PAGE_STATUS_CHARGING is posted, so observers read the updated values.
            if (baseMessage.getMsgID() == MessageID.DEVICE_INFO || baseMessage.getMsgID() == MessageID.BATTERY_STATUS) {
                mainDevice.copyProperties(device);
                smartPostValue(pageStatus, PAGE_STATUS_CHARGING);
            }
        }
    }

    /**
     * Only posts PAGE_FINISH_SELF; closing the page is left to whoever observes pageStatus.
     */
    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    @Override
    public void onBtEnabled(boolean enable) {
        super.onBtEnabled(enable);

        // Re-enabling Bluetooth posts nothing here.
        if (!enable) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    /**
     * The flag set here makes the connection listener treat the coming BLE disconnect as part of
     * the switch and reconnect instead of leaving the page.
     */
    public void switchConnectionBrEdr() {
        Logger.d(TAG, "switching connection to ble to br edr");
        if (mainDevice != null && !isConnecting) {
            isConnecting = true;
            mainDevice.setSwitchBLEToBrEdr(true);
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).disconnect(mainDevice);
        }
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int state, DeviceProtocol deviceProtocol) {
            Logger.d(TAG, "protocol = " + deviceProtocol + " onStatusChanged mainDevice.equals(device) = " + mainDevice.hasSameAddressWith(device) + " , status = " + state);
            // Devices are matched by address, and events for any other address are ignored.
            if (mainDevice.hasSameAddressWith(device)) {
                // 2 = connected, 0 = disconnected
                if (state == 2 && deviceProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                    // Only a BR/EDR connection starts the update; a connection reported on another
                    // protocol posts nothing.
                    smartPostValue(pageStatus, START_OTA_ACTIVITY);
                    Log.d(TAG, "connected back with br edr");
                } else if (state == 0) {
                    // A BLE disconnect while the switch flag is set is the expected first half of
                    // the switch: after 5000 ms on the main looper the callback's device is
                    // reconnected; any other disconnect, including BR/EDR while flagged, sends the
                    // page to the product list.
                    if(mainDevice.getSwitchBLEToBrEdr() && deviceProtocol == DeviceProtocol.PROTOCOL_BLE){
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "connecting to br edr");
                                DeviceMgr.INSTANCE.getDeviceConnector(device).connect(device);
                            }
                        }, 5000);
                    }
                    else {
                        Logger.d(TAG, "ConnectionListener status:STATE_DISCONNECTED");
                        smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                    }
                }
            }
        }

        // Data is not handled here; messages reach this model through deviceListener.
        @Override
        public void onDataReceived(BaseMessage message) {

        }
    };

    @Override
    public void onLocationEnabled(boolean enable) {
        super.onLocationEnabled(enable);

        if (!enable) {
            // Location only matters for devices that prefer BLE; mainDevice is assumed non-null.
            if ((DeviceProtocol.PROTOCOL_BLE == mainDevice.getPreferredProtocol())) {
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }

    @Override
    public void onNetworkEnabled(boolean networkEnabled) {
        super.onNetworkEnabled(networkEnabled);

        // Regaining network posts nothing.
        if (!networkEnabled) {
            smartPostValue(pageStatus, OTAInfoActivityViewModel.PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE);
        }
    }

    @Override
    public void onA2DPConnected(String mac, boolean a2dpConnected) {
        super.onA2DPConnected(mac, a2dpConnected);

        if (!a2dpConnected) {
            // The reported MAC is compared case-insensitively against both the classic MAC and the
            // BLE address, so either form of the main device's address counts.
            if (mac.equalsIgnoreCase(mainDevice.getDeviceMAC()) || mac.equalsIgnoreCase(mainDevice.getBleAddress())) {
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }
}
