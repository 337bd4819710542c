/*
 * Watches one speaker, the shared mainDevice, and turns its connection events, device replies,
 * scan results and Bluetooth, location and A2DP changes into page strings posted to pageStatus.
 * onResume checks preconditions and registers the connection listener, the device listener and
 * this scan listener; onPause unregisters the first two. The expected path runs like this: a scan
 * shows the speaker in NORMAL role, the activity calls connect, and the connected status triggers
 * queries for missing device details. Replies run through processMsg, which turns link mode on
 * once the needed details are known, and a link-mode status with a non-NORMAL role posts
 * PAGE_CONNECTED_LINKED. Losing the speaker, Bluetooth, location or A2DP posts PAGE_FINISH_SELF.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.SetLinkModeCommand;
import com.quavorio.sdk.command.tws.ReqTwsLedPatternCommand;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.device.Pulse2Device;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

public class ConnectNewSpeakerActivityViewModel extends BaseViewModel implements ScanManager.ScanListener {

    public static final String TAG = "ConnectNewSpeakerActivityViewModel";
    public static final String PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE = "PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE";
    public static final String PAGE_NORMAL_MODE_NO_NEARBY_DEVICE = "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE";

    public static final String PAGE_OLD_DEVICE_LINK_MODE = "PAGE_OLD_DEVICE_LINK_MODE";
    public static final String PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE = "PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE";

    public static final String PAGE_STEREO_MODE = "PAGE_STEREO_MODE";
    public static final String PAGE_PARTY_MODE = "PAGE_PARTY_MODE";

    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";

    public static final String PAGE_CONNECTED = "PAGE_CONNECTED";
    public static final String PAGE_CONNECTED_LINKED = "PAGE_CONNECTED_LINKED";

    public static final String PAGE_DEVICE_UNLINKED = "PAGE_DEVICE_UNLINKED";

    /**
     * Reacts only to status changes of mainDevice; status values other than 2 and 0 are ignored,
     * and onDataReceived does nothing.
     */
    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol deviceProtocol) {
            if (device.equals(mainDevice)) {
                // 2: connected, 0: disconnected
                if (status == 2) {
                    // PAGE_CONNECTED is posted before the queries are sent.
                    smartPostValue(pageStatus, PAGE_CONNECTED);
                    retrieveInfoOnceConnected();
                } else if (status == 0) {
                    finishSelf();
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage baseMessage) {

        }
    };

    /**
     * Reads and change notifications are handled the same way, by processMsg.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode statusCode, BaseMessage message) {
            processMsg(device, statusCode, message);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode statusCode, BaseMessage message) {
            processMsg(device, statusCode, message);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = activityWeakReference.get();

        // For a BLE-preferred device, a disabled location service or a missing Bluetooth
        // permission closes the screen before any listener is registered.
        if (activity != null) {
            if (mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
                if (!isBluetoothLocationEnabled(activity.getApplicationContext()) || !isBluetoothPermissionGranted(activity.getApplicationContext())) {
                    finishSelf();
                    return;
                }
            }
        }
        // Listeners are registered only for a device that is A2DP connected. Otherwise the screen
        // is closed and the scan listener is not added.
        if (mainDevice == null || !mainDevice.isA2dpConnected()) {
            finishSelf();
            return;
        } else {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        }

        addScanListener(this);

        // Posts the card page on every resume so the card follows the device's current role and
        // channel.
        updatePartyBoostCardPage();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the two registrations made in onResume.
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
    }


    /**
     * Sends SetLinkModeCommand with 1 for on and 0 for off, with no reply callback.
     */
    public void turnOnLinkMode(boolean on) {
        SetLinkModeCommand cmd;
        if (on) {
            cmd = new SetLinkModeCommand((byte) 1);
        } else {
            cmd = new SetLinkModeCommand((byte) 0);
        }
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).sendCommand(mainDevice, cmd, null);
    }

    private void processMsg(HmDevice device, StatusCode statusCode, BaseMessage msg) {
        Logger.d("msg","msg = " + msg + " device.equals(mainDevice) = " + device.equals(mainDevice) + " device = " + device.getRole());
        if (device.equals(mainDevice) && statusCode == StatusCode.STATUS_SUCCESS) {
            // A success message from a device that has dropped A2DP or its connection posts the
            // finish page, and processing still continues below.
            if (!device.isA2dpConnected() || !device.isConnected()) {
                finishSelf();
            }
            // Link mode is requested only when four values are known: a battery master level above
            // 0, a firmware version, a feedback tone status, and for a Pulse2Device also a
            // non-negative LED pattern id. These are values that retrieveInfoOnceConnected asks
            // for. The command is sent again on every later successful message that meets these
            // conditions.
            if (mainDevice.getBatteryInfo() != null && mainDevice.getBatteryInfo().getMasterLevel() > 0 && !TextUtils.isEmpty(mainDevice.getFirmwareVer()) && mainDevice.getFeedbackToneStatus() != -1) {
                if (mainDevice instanceof Pulse2Device) {
                    if (((Pulse2Device) mainDevice).getLedPatternId() >= 0) {
                        turnOnLinkMode(true);
                    }
                } else {
                    turnOnLinkMode(true);
                }
            }

            // A link-mode status report while the role is no longer NORMAL means the speaker is
            // linked, and the activity answers by opening the dashboard.
            if (msg.getMsgID() == MessageID.LINK_MODE_STATUS) {
                if (mainDevice.getRole() != DeviceRole.NORMAL) {
                    smartPostValue(pageStatus, PAGE_CONNECTED_LINKED);
                }

            }

        }

    }


    public void connect() {
        // Connects only when the device is not already connected, so a second call during an
        // attempt sends nothing.
        if (!mainDevice.isConnected()) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
        }
    }


    /**
     * Each request is sent only when the cached value is missing (null, empty, -1 or UNKNOWN). The
     * feature-gated requests also need the product id to support that feature.
     */
    private void retrieveInfoOnceConnected() {

        if (mainDevice instanceof Pulse2Device && ((Pulse2Device) mainDevice).getLedPatternId() < 0) {
            ReqTwsLedPatternCommand cmd = new ReqTwsLedPatternCommand();
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).sendCommand(mainDevice, cmd, null);
        }

        if (TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFirmwareVer(mainDevice, null);
        }

        if (mainDevice.getSimpleEQSettings() == null &&
                DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "EQ_BALANCE_SUPPORT")) {
            DeviceMgr.INSTANCE.getSimpleEQController(mainDevice).getEQ(mainDevice, null);
        }

        if (mainDevice.getLightShowSettings() == null &&
                DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "LED_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).getPatternList(mainDevice, null);
        }
        if ((mainDevice.getLightStatus() == -1) &&
                DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "BRIGHTNESS_STATUS_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqLightStatus(mainDevice, null);
        }
        if ((mainDevice.getBrightness() == -1) &&
                DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "BRIGHTNESS_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqBrightness(mainDevice, null);
        }

        if (mainDevice.getFeedbackToneStatus() == -1 &&
                DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "FEEDBACK_SUPPORT")) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFeedbackToneStatus(mainDevice, null);
        }

        // Battery is queried when no info exists or the master level is negative; a level of 0 is
        // not queried again.
        if (mainDevice.getBatteryInfo() == null || mainDevice.getBatteryInfo().getMasterLevel() < 0) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getBatteryInfo(mainDevice, null);
        }

        if (mainDevice.getChannel() == AudioChannel.UNKNOWN) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getAudioChannel(mainDevice, null);
        }

        // Remote firmware details are fetched when no config or no version is cached, using the
        // activity's application context.
        if (mainDevice.getRemoteOTAConfig() == null || TextUtils.isEmpty(mainDevice.getRemoteOTAConfig().getVersion())) {
            requestRemoteFirmware(activityWeakReference.get().getApplicationContext());
        }
    }


    public void updatePartyBoostCardPage() {
        // For a linked speaker, no channel means party mode and any assigned channel means stereo
        // mode.
        if (mainDevice.getRole() != DeviceRole.NORMAL) {
            if (mainDevice.getChannel() == AudioChannel.NONE_CHANNEL) {
                smartPostValue(pageStatus, PAGE_PARTY_MODE);
            } else {
                smartPostValue(pageStatus, PAGE_STEREO_MODE);
            }
        } else if (mainDevice.getRole() == DeviceRole.NORMAL) {
            if (mainDevice.isLinkableOnMobile()) {
                // For a normal speaker that can link from the phone, the device list for its
                // platform decides: a size of 0 or 1 gives the no-nearby page, 2 or more gives the
                // nearby page. A speaker that cannot link from the phone gets the old-firmware
                // page.
                if (getDeviceList(mainDevice.getPlatform(), false).size() <= 1) {
                    smartPostValue(pageStatus, PAGE_NORMAL_MODE_NO_NEARBY_DEVICE);
                } else {
                    smartPostValue(pageStatus, PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE);
                }
            } else {
                smartPostValue(pageStatus, PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE);

            }
        }
    }


    private void finishSelf() {
        Logger.d(TAG, "shouldAutoLaunch set to true as device is disconnected");
        // The shared auto-connect flag is set before the finish page is posted. Every exit path in
        // this class goes through here.
        ConnectDeviceType.INSTANCE.setShouldAutoConnect(true);
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        if (!enabled) {
            finishSelf();
        }
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        // Losing location matters only for a BLE-preferred device.
        if (!enabled && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
            finishSelf();
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean isConnected) {
        super.onA2DPConnected(address, isConnected);
        if (!isConnected) {
            //如果断开连接的设备正好是当前设备，则退出页面
            if (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress())) {
                // Clearing the cached A2DP state lets checks such as isA2dpConnected in onResume
                // see the disconnect.
                mainDevice.setA2dpConnected(false);
                finishSelf();
            }
        }
    }

    @Override
    public void onDeviceOffline(HmDevice offlineDevice) {
        // Offline devices are matched by address, not by object equality.
        if (mainDevice.hasSameAddressWith(offlineDevice)) {
            finishSelf();
        }
    }

    @Override
    public void onScanResult(HmDevice scanDevice) {
        // The speaker showing up in a scan in NORMAL role means it is not linked yet, and the
        // activity answers by starting a connection.
        if (scanDevice.equals(mainDevice) && (scanDevice.getRole() == DeviceRole.NORMAL)) {
            smartPostValue(pageStatus, PAGE_DEVICE_UNLINKED);
        }
    }

    @Override
    public void onScanFailed(int errorCode, String errorMsg) {

    }
}
