/*
 * Watches the main device's connection while the update failure screen is shown and posts the page
 * that screen should move to. A connection listener, registered on resume and removed on destroy,
 * handles the device dropping to status 0. Bluetooth turning off, and an A2DP disconnect of a
 * Vimicro or Actions main device, also post PAGE_GO_PRODUCT_LIST. switchConnection starts the
 * disconnect that the listener then reports.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.util.Log;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;

public class OTAFailActivityViewModel extends BaseViewModel {
    private static final String TAG = "OTAActivityViewModel";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GO_DASHBOARD = "PAGE_GO_DASHBOARD";

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {

        @Override
        public void onStatusChanged(HmDevice device, int newStatus, DeviceProtocol deviceProtocol) {
            // status 0: the device is no longer connected
            if (mainDevice.hasSameAddressWith(device) && newStatus == 0) {
                // Only a drop of the main device itself counts; the device is marked disconnected
                // and the dashboard-jump flag is cleared before the page is chosen.
                mainDevice.setConnected(false);
                ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
                // A radio-capable device dropping over PROTOCOL_GATT_BR_EDR goes back through the
                // dashboard path; any other protocol or device goes to the product list.
                if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT") && deviceProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                    smartPostValue(pageStatus, PAGE_GO_DASHBOARD);
                } else {
                    smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage message) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        DeviceMgr.INSTANCE.registerObserver(this);
        // Without a main device there is no connector to look up, so no listener is registered and
        // status changes are not seen.
        if (null != mainDevice) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceMgr.INSTANCE.unregisterObserver(this);
        if (null != mainDevice) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        }
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        // Only a Bluetooth-off event acts here; turning Bluetooth on changes nothing.
        if (!enabled) {
            ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    public void switchConnection() {
        // Clears the switch flag on the device before asking its connector to disconnect; the
        // resulting status change reaches connectionListener.
        mainDevice.setSwitchBLEToBrEdr(false);
        Log.d(TAG, "disconnecting br edr by cancelled ota");
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).disconnect(mainDevice);
    }


    @Override
    public void onA2DPConnected(String address, boolean isConnected) {
        super.onA2DPConnected(address, isConnected);
        if (mainDevice != null && !isConnected && mainDevice.getConnectAddress().equalsIgnoreCase(address) && DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            //A2DP of the main device disconnected
            if (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress())) {
                ConnectDeviceType.INSTANCE.getJumpedToDashboard().set(false);
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
            }
        }
    }
}
