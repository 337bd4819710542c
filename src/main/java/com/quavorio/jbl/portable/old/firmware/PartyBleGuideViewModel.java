/*
 * Drives the guide page by posting page events to pageStatus. retrieveCurrentMode seeds the page.
 * After that, scan results, connection changes, device messages and Bluetooth, location or A2DP
 * state keep mainDevice's role and connection flag current and post events again. onResume
 * registers the device, connection and scan listeners, and onPause unregisters the first two.
 * PAGE_FINISH_SELF tells the fragment to close when the tracked speaker goes offline or loses
 * A2DP, or when Bluetooth or location is turned off.
 */
package com.quavorio.jbl.portable.old.firmware;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

public class PartyBleGuideViewModel extends BaseViewModel {

    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_IS_NEW_FIRMWARE = "PAGE_IS_NEW_FIRMWARE";
    /**
     * The value is PAGE_ROLE_CHANGED, not the constant's name, so compare against the constant
     * rather than its text.
     */
    public static final String PAGE_ROLE_STATUS = "PAGE_ROLE_CHANGED";

    private static final String TAG = "PartyBleGuideViewModel";


    public void retrieveCurrentMode() {
        refreshState();
    }

    /**
     * Starts a connection only while mainDevice is disconnected; the outcome arrives through
     * connectionListener.
     */
    private void connectBLE() {
        if(!mainDevice.isConnected()) {
            DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(mainDevice);
            connector.connect(mainDevice);
        }
    }

    private void refreshState() {
        // A device in a non-NORMAL role gets the role event first; the firmware event then follows
        // in every case.
        if (mainDevice.getRole() != DeviceRole.NORMAL){
            smartPostValue(pageStatus,PAGE_ROLE_STATUS);
        }
        smartPostValue(pageStatus,PAGE_IS_NEW_FIRMWARE);

    }


    private ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
            // Results for other addresses are ignored. Seeing the speaker in NORMAL role while
            // disconnected copies the role, refreshes the page and starts a BLE connection. Any
            // other role is copied and refreshed without connecting. A NORMAL result that is
            // already connected does nothing.
            if (mainDevice.hasSameAddressWith(device)) {

                if (device.getRole() == DeviceRole.NORMAL && !device.isConnected()){
                    mainDevice.setRole(device.getRole());
                    smartPostValue(pageStatus, PAGE_ROLE_STATUS);
                    connectBLE();

                } else if (device.getRole() != DeviceRole.NORMAL){
                    mainDevice.setRole(device.getRole());
                    smartPostValue(pageStatus, PAGE_ROLE_STATUS);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode, String errorMsg) {

        }

        @Override
        public void onDeviceOffline(HmDevice device) {
            if (mainDevice.hasSameAddressWith(device)) {
                smartPostValue(pageStatus,PAGE_FINISH_SELF);
            }
        }
    };

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int newStatus, DeviceProtocol protocol) {
            if (mainDevice.hasSameAddressWith(device)) {
                // 0: disconnected, 2: connected
                if (newStatus == 0) {
                    Logger.d(TAG, "disconnected !!!");
                    mainDevice.setConnected(false);
                    smartPostValue(pageStatus, PAGE_ROLE_STATUS);
                } else if (newStatus == 2) {
                    Logger.d(TAG, "setConnected(true) ");
                    mainDevice.setConnected(true);
                    smartPostValue(pageStatus, PAGE_ROLE_STATUS);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage message) {

        }
    };


    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode status, BaseMessage response) {
            processMsg(device, status, response);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode status, BaseMessage notification) {
            processMsg(device, status, notification);
        }
    };



    @Override
    public void onResume() {
        super.onResume();

        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);

        addScanListener(scanListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        if (!enabled){
            smartPostValue(pageStatus,PAGE_FINISH_SELF);
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        if (!enabled){
            smartPostValue(pageStatus,PAGE_FINISH_SELF);
        }
    }

    @Override
    public void onA2DPConnected(String A2DPDeviceMacAddress, boolean connectStatus) {
        super.onA2DPConnected(A2DPDeviceMacAddress, connectStatus);
        // A disconnect matches if the address equals either the classic MAC or the BLE address,
        // ignoring case; a connect report does nothing.
        if (!connectStatus && (A2DPDeviceMacAddress.equalsIgnoreCase(mainDevice.getDeviceMAC()) ||
                 A2DPDeviceMacAddress.equalsIgnoreCase(mainDevice.getBleAddress()))){
            smartPostValue(pageStatus,PAGE_FINISH_SELF);
        }
    }

    private void processMsg(HmDevice device, StatusCode status, BaseMessage response){
        // Equality here is HmDevice.equals, unlike the address comparison used by the listeners.
        if (!device.equals(mainDevice)) return;

        if (status == StatusCode.STATUS_SUCCESS){
            // On a successful message, losing A2DP posts the finish event, but a DEVICE_INFO
            // message is still handled afterwards.
            if (!device.isA2dpConnected()){
                smartPostValue(pageStatus,PAGE_FINISH_SELF);
            }
            if (response.getMsgID() == MessageID.DEVICE_INFO) {
                // The role event is posted again only on a real role change, so repeated
                // DEVICE_INFO replies do not redraw the page.
                if (device.getRole() != mainDevice.getRole()){
                    mainDevice.setRole(device.getRole());
                    smartPostValue(pageStatus, PAGE_ROLE_STATUS);
                }
            }
        }
    }
}
