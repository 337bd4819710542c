/*
 * Keeps the update-success screen watching the main device and moves the page to the product list
 * when that device goes away. On resume it registers with DeviceMgr and, if there is a main
 * device, adds a listener on that device's connector; on destroy it removes both. Three events
 * post PAGE_GO_PRODUCT_LIST to pageStatus: a disconnect status from the connector, Bluetooth
 * turning off, or a matching A2DP disconnect.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.text.TextUtils;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;

public class OTASuccessActivityViewModel extends BaseViewModel {

    private static final String TAG = "OTAActivityViewModel";

    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";

    @Override
    public void onResume() {
        super.onResume();

        DeviceMgr.INSTANCE.registerObserver(this);

        if (mainDevice != null)
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DeviceMgr.INSTANCE.unregisterObserver(this);

        if (mainDevice != null)
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
    }

    /**
     * The same instance is passed to register and unregister. Only status changes for the device
     * sharing mainDevice's address are handled.
     */
    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice hmDevice, int status, DeviceProtocol protocol) {
            if (mainDevice.hasSameAddressWith(hmDevice)) {
                // 0 means the device got disconnected
                if (status == 0) {
                    mainDevice.setConnected(false);
                    smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage baseMessage) {
        }
    };

    public void ensureDeviceStatus() {
        if (mainDevice == null) return;
        // Asks for the version only when it is null or empty, and passes no callback.
        if (TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFirmwareVer(mainDevice, null);
        }
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);

        if (!enabled) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onA2DPConnected(String device, boolean isConnected) {
        super.onA2DPConnected(device, isConnected);
        if (!isConnected && mainDevice != null) {
            if (mainDevice.getConnectAddress().equalsIgnoreCase(device)) {
                // Three conditions must all hold: the address is the main device's connect
                // address, DeviceUtils groups the product as Vimicro or Actions, and the address
                // also equals its MAC or BLE address.
                if (DeviceUtils.isVimicroOrActionsProduct(mainDevice) && (device.equalsIgnoreCase(mainDevice.getDeviceMAC()) ||
                        device.equalsIgnoreCase(mainDevice.getBleAddress()))) {
                    smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                }
            }
        }
    }
}
