/*
 * Drives the screen shown while a speaker restarts after a firmware update, turning device events
 * into page-state strings posted to pageStatus. init asks devices that are not protocol 4 to apply
 * the new firmware, onResume registers OTA-status, message, connection and scan listeners, and
 * onDestroy removes them again. When a scan finds the main device's address, the scanned object
 * replaces mainDevice and a reconnect may start. After connection status 2, a series of state
 * queries is sent, and a later successful FIRMWARE_STATUS message is compared with the configured
 * version to choose between the applied and not-matched pages. The isConnecting and isConnected
 * flags gate the scan path so that no second connect starts while one is pending or after
 * connecting.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.utils.VersionHelper;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.OTAStatus;
import com.quavorio.sdk.utils.StatusCode;

import java.util.concurrent.atomic.AtomicBoolean;

public class OTARestartActivityViewModel extends BaseViewModel {
    private static final String TAG = "OTARestartActivityViewModel";
    public static final String PAGE_OTA_SUCCEED = "PAGE_OTA_SUCCEED";//OTA成功
    public static final String PAGE_NEW_FW_VER_APPLIED = "PAGE_NEW_FW_VER_APPLIED";//新版本OTA成功
    public static final String X3_VERSION1_FOR_PD_OTA = "0.1.3.0";
    public static final String X3_VERSION2_FOR_PD_OTA = "0.1.8.8";
    public static final String PAGE_NEW_FW_VER_NOT_MATCHED = "PAGE_NEW_FW_VER_NOT_MATCHED";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";//蓝牙或定位关闭，去设备列表
    public static final String MAIN_DEVICE_UPDATED = "MAIN_DEVICE_UPDATED";//重新扫描主设备完成
    public static final String PAGE_OTA_FAILED = "PAGE_OTA_FAILED";//OTA失败
    /**
     * Last code reported by the OTA status listener for the main device; it stays 0 until an OTA
     * status event arrives.
     */
    private int resultCode = 0;
    /**
     * Set by getAndSet(true) just before connect, so scan results arriving close together cannot
     * start a second connect; it is cleared when the connection listener reports any status for
     * the main device.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Becomes true once connection status 2 is seen, and after that every scan result is ignored;
     * init resets it.
     */
    private boolean isConnected = false;


    @Override
    protected void init(FragmentActivity activity, HmDevice mainDevice) {
        super.init(activity, mainDevice);
        if (mainDevice != null) {
            // Protocol-4 devices skip this applyNewFirmware call.
            if(!DeviceUtils.isSupportFeatureProtocol4(mainDevice.getDevicePid())){
                DeviceMgr.INSTANCE.getOTATask(mainDevice).applyNewFirmware(this.mainDevice);
            }
        }
        isConnected = false;
    }

    public int getResultCode() {
        return resultCode;
    }

    public HmDevice getMainDevice() {
        return mainDevice;
    }

    /**
     * True only for an Xtreme3 pid whose firmware version equals one of the two constants,
     * ignoring case; a null main device or any other pid gives false.
     */
    public boolean isPDOTA() {
        if (mainDevice == null) return false;
        if (DeviceUtils.isXtreme3Pid(mainDevice.getDevicePid())) {
            return X3_VERSION1_FOR_PD_OTA.equalsIgnoreCase(mainDevice.getFirmwareVer()) ||
                    X3_VERSION2_FOR_PD_OTA.equalsIgnoreCase(mainDevice.getFirmwareVer());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainDevice != null) {
            //注册监听
                DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
                DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
                DeviceMgr.INSTANCE.getOTATask(mainDevice).registerOTAStatusListener(otaStatusListener);
                addScanListener(scanListener);
                // If the device is already connected and the OTA task reports success, the page is
                // chosen at once instead of waiting for a FIRMWARE_STATUS message. An isNewVersion
                // result of 0 between the config version and the firmware version counts as a
                // match. This path checks the auto OTA test preference.
                if (mainDevice.isConnected()) {// 已连接且OTA成功时，根据固件版本决定跳转页面
                    OTAStatus status = DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus();
                    if (status == OTAStatus.STATUS_SUCCEED) {
                        if (mainDevice.getRemoteOTAConfig() != null &&
                                VersionHelper.isNewVersion(DeviceUtils.getConfigVersion(mainDevice), mainDevice.getFirmwareVer()) == 0) {
                            smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
                        } else if (JBLConnectPreferences.isAutoOtaTestEnabled(activityWeakReference.get().getApplicationContext())) {
                            smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
                        } else {
                            smartPostValue(pageStatus, PAGE_NEW_FW_VER_NOT_MATCHED);
                        }
                        return;
                    }
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the same listeners that onResume registered.
        super.onDestroy();
        //移除监听
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.getOTATask(mainDevice).unregisterOTAStatusListener(otaStatusListener);
        removeScanListener(scanListener);
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        // With Bluetooth or location off, the page cannot reconnect, so the user is sent to the
        // product list.
        if (!enabled) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        if (!enabled) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onA2DPConnected(String mac, boolean connected) {
        super.onA2DPConnected(mac, connected);
        if (!connected) {
            // The disconnect counts only when the MAC matches the main device's BLE address or
            // device MAC. Re-adding the scan listener lets a later scan result start the
            // reconnect.
            if (mac.equalsIgnoreCase(mainDevice.getBleAddress()) || mac.equalsIgnoreCase(mainDevice.getDeviceMAC())) {
                addScanListener(scanListener);
            }
        }
    }

    /**
     * Records the code of every status event for the main device, but posts a page only for
     * success or apply-firmware failure.
     */
    private OTATask.StatusListener otaStatusListener = new OTATask.StatusListener() {
        @Override
        public void onOTAStatusChanged(HmDevice device, OTAStatus status, int code) {
            if (!mainDevice.hasSameAddressWith(device)) return;
            OTARestartActivityViewModel.this.resultCode = code;
            if (status == OTAStatus.STATUS_SUCCEED) {
                smartPostValue(pageStatus, PAGE_OTA_SUCCEED);
            } else if (status == OTAStatus.STATUS_APPLY_FM_FAILED) {
                smartPostValue(pageStatus, PAGE_OTA_FAILED);
            }
        }

        @Override
        public void onFwWhatsNewRead(HmDevice device, RemoteOTAConfig remoteOTAInfo) {

        }

        @Override
        public void onDFUInfoRead(HmDevice device, OTADfuInfo otaDfuInfo) {

        }

        @Override
        public void onRemoteConfigRead(HmDevice device, RemoteOTAConfig remoteOTAInfo) {

        }
    };
    /**
     * Sends both read replies and change notifications through processMsg, so either can complete
     * the version check.
     */
    private DeviceListener deviceListener = new DeviceListener() {

        @Override
        public void onRead(HmDevice device, StatusCode code, BaseMessage msg) {
            processMsg(device, code, msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode code, BaseMessage msg) {
            processMsg(device, code, msg);
        }
    };

    /**
     * Acts only on a successful FIRMWARE_STATUS message from the main device. If there is no
     * remote OTA config and the local OTA test preference is off, it posts
     * PAGE_NEW_FW_VER_NOT_MATCHED. If the config version and the firmware version give an
     * isNewVersion result of 0, it posts applied.
     */
    private void processMsg(HmDevice device, StatusCode code, BaseMessage msg) {
        Logger.d(TAG, "processMsg " +
                "mainDevice.equals(device) = " + mainDevice.hasSameAddressWith(device) +
                " , code = " + code +
                " , msg = " + msg);
        if (!device.hasSameAddressWith(mainDevice) || code != StatusCode.STATUS_SUCCESS || msg.getMsgID() != MessageID.FIRMWARE_STATUS)
            return;
        if (mainDevice.getRemoteOTAConfig() != null) {
            Logger.d(TAG, "processMsg mainDevice.getConfigVersion = " + DeviceUtils.getConfigVersion(mainDevice) +
                    " , mainDevice.getFirmwareVer() = " + mainDevice.getFirmwareVer());
        }
        if (mainDevice.getRemoteOTAConfig() != null &&
                VersionHelper.isNewVersion(DeviceUtils.getConfigVersion(mainDevice), mainDevice.getFirmwareVer()) == 0) {
            // Copies the reported device's properties into mainDevice before posting, so the page
            // reads the updated values.
            mainDevice.copyProperties(device);
            smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
        } else if (JBLConnectPreferences.isLocalOtaTestEnabled(activityWeakReference.get().getApplicationContext())) {
            smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
        } else {
            smartPostValue(pageStatus, PAGE_NEW_FW_VER_NOT_MATCHED);
        }
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {

        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
            Logger.d(TAG, "onStatusChanged " +
                    "mainDevice.equals(device) = " + mainDevice.hasSameAddressWith(device) +
                    " , status = " + status
            );
            if (!mainDevice.hasSameAddressWith(device)) return;
            // Only status 2 marks the device connected and sends the queries; every status for the
            // main device still clears isConnecting at the end.
            if (status == 2) {
                Logger.d(TAG, "setConnected(true) ");
                isConnected = true;
                mainDevice.setConnected(true);
                // TWS products skip the queries and go straight to the applied page.
                if (DeviceUtils.isTwsProduct(device)) {
                    mainDevice.copyProperties(device);
                    smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
                } else {
                    // Non-TWS products get a feature-dependent set of state requests. The page for
                    // them is chosen later in processMsg, when a FIRMWARE_STATUS message arrives.
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "FEEDBACK_SUPPORT")) {
                        Logger.d(TAG, "onStatusChanged getFeedbackToneStatus");
                        PortableControl.INSTANCE.getFeedbackToneStatus(device, null);
                    }
                    if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                        Logger.d(TAG, "onStatusChanged getMicConnectionStatus");
                        PortableControl.INSTANCE.getMicConnectionStatus(mainDevice, null);
                    }
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"AIR_TOUCH_SUPPORT")) {
                        Logger.d(TAG, "onStatusChanged getAirTouchStatus");
                        PortableControl.INSTANCE.getAirTouchStatus(device, null);
                    }
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"LE_AUDIO_CONNECTION_SUPPORT")) {
                        PortableControl.INSTANCE.getLeAudioStatus(mainDevice, null);
                    }
                    PortableControl.INSTANCE.getSerialNumber(mainDevice, null,false);
                    // Play time boost is queried only for devices that have the 7-band EQ and also
                    // support the feature.
                    if (DeviceUtils.is7BandEQ(mainDevice)) {
                        Logger.d(TAG, "onStatusChanged getAdvancedEQ");
                        PortableControl.INSTANCE.getEQData(mainDevice, null);
                        Logger.d(TAG, "onStatusChanged getPlayTimeBoostStatus");
                        if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "PLAY_TIME_BOOST")) {
                            PortableControl.INSTANCE.getPlayTimeBoost(mainDevice, null);
                        }
                    }
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"LIGHT_SHOW")) {
                        PortableControl.INSTANCE.getLightInfo(mainDevice, null);
                    }
                    Logger.d(TAG, "onStatusChanged getBatteryInfo ");
                    PortableControl.INSTANCE.getBatteryStatus(mainDevice, null);
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"BASS_BOOST_SUPPORT")) {
                        PortableControl.INSTANCE.getBassBoost(mainDevice, null);
                    }
                    if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"DEVICE_USAGE_SUMMARY_SUPPORT")) {
                        PortableControl.INSTANCE.getPlaybackTimeAndPowerOnTimeSummary(mainDevice, null);
                    }
                    PortableControl.INSTANCE.getDeviceInfo(mainDevice, null);
                    Logger.d(TAG, "onStatusChanged mainDevice.getFirmwareVer() = " + mainDevice.getFirmwareVer() +
                            " , status = " + status);
                    PortableControl.INSTANCE.getFirmwareVersion(mainDevice, null,false);
                }
            }
            // Clearing this flag on any status lets a later scan result retry the connect after a
            // failed attempt.
            isConnecting.set(false);
        }

        @Override
        public void onDataReceived(BaseMessage msg) {

        }

    };

    ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
            // Once connected, or while a connect is pending, scan results are ignored.
            if (isConnected || isConnecting.get()) {
                return;
            }
            if (mainDevice.hasSameAddressWith(device)) {
                // The scanned instance replaces mainDevice but keeps the old remote OTA config,
                // because the version checks in onResume and processMsg read that config from
                // mainDevice.
                RemoteOTAConfig remoteOTAConfig = mainDevice.getRemoteOTAConfig();
                mainDevice = device;
                mainDevice.setRemoteOTAConfig(remoteOTAConfig);
                // Posting this lets the activity fetch the new object through getMainDevice.
                smartPostValue(pageStatus, MAIN_DEVICE_UPDATED);
                Logger.d(TAG, "onScanResult " +
                        "mainDevice.isConnected() = " + mainDevice.isConnected() +
                        " , mainDevice.isA2dpConnected() = " + mainDevice.isA2dpConnected()
                );
                // Devices without Auracast support that are not Pulse5 reconnect whenever A2DP is
                // up. The other devices need one of these: GATT_BR_EDR without radio support,
                // radio support, or a protocol-4 device with LE audio connected. For example, an
                // Auracast device with A2DP up, another preferred protocol, no radio support and
                // no LE audio reaches only the final error log and no connect is made.
                if (!DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"AURACAST_SUPPORT") && !DeviceUtils.isPulse5Pid(mainDevice.getDevicePid())) {
                    // getAndSet comes last in the chain, so the flag is set only when the other
                    // conditions already hold.
                    if (!mainDevice.isConnected() && mainDevice.isA2dpConnected() && !isConnecting.getAndSet(true)) {
                        Logger.d(TAG, "onScanResult connect ");
                        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
                    }
                } else if (!mainDevice.isConnected() && mainDevice.isA2dpConnected() && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_GATT_BR_EDR && !DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"RADIO_SUPPORT")) {
                    if (!isConnecting.getAndSet(true)) {
                        Logger.d(TAG, "onScanResult connect ");
                        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
                    }
                } else if (!mainDevice.isConnected() && mainDevice.isA2dpConnected() && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(),"RADIO_SUPPORT")) {
                    if (!isConnecting.getAndSet(true)) {
                        Logger.d(TAG, "onScanResult connect ");
                        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
                    }
                } else if (!mainDevice.isConnected() && mainDevice.isLeAudioConnected() && DeviceUtils.isSupportFeatureProtocol4(mainDevice.getDevicePid())) {
                    if (!isConnecting.getAndSet(true)) {
                        Logger.d(TAG, "onScanResult connect ");
                        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
                    }
                } else if (!mainDevice.isConnected() && mainDevice.isA2dpConnected()) {
                    Logger.e(TAG, "Error condition hit if SPP packet not received");
                }
            }
        }

        @Override
        public void onDeviceOffline(HmDevice device) {
        }

        @Override
        public void onScanFailed(int errorCode, String error) {

        }
    };
}
