/*
 * Drives the PartyBoost screen for one speaker by posting status strings that the activity turns
 * into UI actions. While resumed, it listens to connection changes, device replies and scan
 * results for the main device. A scan that shows the speaker in normal role asks for a connect,
 * and a completed connect fetches any missing device info. Each successful reply checks whether
 * battery, firmware and feedback-tone data are present before reporting the device as linked. Loss
 * of Bluetooth, location (for BLE), A2DP or the device, a disconnect, or missing BLE prerequisites
 * post the finish status.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;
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
import com.quavorio.sdk.utils.StatusCode;

public class ConnectOldSpeakerActivityViewModel extends BaseViewModel implements ScanManager.ScanListener {
    private final static String TAG = "ConnectOldSpeakerActivityViewModel";
    /**
     * Status values posted to pageStatus and compared by string equality in the activity.
     */
    public static final String PAGE_CONNECTED_LINKED = "PAGE_CONNECTED_LINKED";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_DEVICE_UNLINKED = "PAGE_DEVICE_UNLINKED";
    public static final String PAGE_CONNECTED = "PAGE_CONNECTED";
    public static final String PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE = "PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE";
    public static final String PAGE_NORMAL_MODE_NO_NEARBY_DEVICE = "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE";
    public static final String PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE = "PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE";
    public static final String PAGE_PARTY_MODE = "PAGE_PARTY_MODE";
    public static final String PAGE_STEREO_MODE = "PAGE_STEREO_MODE";
    public static final String PAGE_OLD_DEVICE_LINK_MODE = "PAGE_OLD_DEVICE_LINK_MODE";

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = activityWeakReference.get();
        // Posts finish when the activity is still alive, the speaker prefers BLE, and either
        // Bluetooth location or Bluetooth permission is missing; if the activity reference is
        // already cleared, this check is skipped.
        if (activity != null
                && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE
                && (!isBluetoothLocationEnabled(activity.getApplicationContext())
                || !isBluetoothPermissionGranted(activity.getApplicationContext()))) {
            finishSelf();
            return;
        }
        // Listeners are registered only while an A2DP audio link exists; without one, the screen
        // closes. The card page is computed on every resume so the card always reflects the
        // current role and channel.
        if (mainDevice != null && mainDevice.isA2dpConnected()) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
            addScanListener(this);
            updatePartyBoostCardPage();
        } else {
            finishSelf();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the two listeners added in onResume so device events stop reaching this model
        // while it is paused.
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
    }

    public void turnOnLinkMode(boolean isLink) {
        // Sends 0x01 to turn link mode on and 0x00 to turn it off, with no result callback.
        SetLinkModeCommand command = new SetLinkModeCommand(isLink ? (byte) 0x01 : (byte) 0x00);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).sendCommand(mainDevice, command, null);
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
            // Events for other devices are ignored, and so are status values other than 2 and 0.
            // On connect, the model posts PAGE_CONNECTED, which the activity does not act on, and
            // starts fetching missing info.
            if (device.equals(mainDevice)) {
                // 2 = connected, 0 = disconnected
                if (status == 2) {
                    smartPostValue(pageStatus, PAGE_CONNECTED);
                    retrieveInfoOnceConnected();
                } else if (status == 0) {
                    finishSelf();
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage msg) {
        }
    };

    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode statusCode, BaseMessage msg) {
            processMsg(device, statusCode, msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode statusCode, BaseMessage msg) {
            processMsg(device, statusCode, msg);
        }
    };

    private void processMsg(HmDevice device, StatusCode statusCode, BaseMessage msg) {
        Logger.d(TAG, "msg = " + msg + " device.equals(mainDevice) = " + device.equals(mainDevice) + " device = " + device.getRole());

        if (device.equals(mainDevice)) {
            if (statusCode == StatusCode.STATUS_SUCCESS) {
                // A success reply showing that the audio link or the control link is gone closes
                // the screen.
                if (!device.isA2dpConnected() || !device.isConnected()) {
                    finishSelf();
                }
                if (mainDevice.isConnected()) {
                    // Linked is posted only when a positive battery level, a non-empty firmware
                    // version and a known feedback-tone state are all cached. Both onRead and
                    // onChanged run this check, so it passes on the first successful reply after
                    // all three are present; a battery level of 0 does not pass.
                    if (mainDevice.getBatteryInfo() != null && mainDevice.getBatteryInfo().getMasterLevel() > 0
                            && !TextUtils.isEmpty(mainDevice.getFirmwareVer()) && mainDevice.getFeedbackToneStatus() != -1) {
                        smartPostValue(pageStatus, PAGE_CONNECTED_LINKED);
                    }
                }
            }
        }
    }

    public void connect() {
        // Skips the request when already connected; the outcome arrives through
        // connectionListener.
        if (!mainDevice.isConnected()) {
            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
        }
    }

    private void retrieveInfoOnceConnected() {
        // Each request below goes out only when its cached value is missing (negative, -1, null,
        // empty or UNKNOWN) and, for optional features, when the device pid supports it. All
        // requests pass a null callback, so answers arrive through deviceListener. Pulse2 speakers
        // also request their LED pattern while its id is negative.
        if (mainDevice instanceof Pulse2Device) {
            Pulse2Device ledDevice = (Pulse2Device) mainDevice;
            if (ledDevice.getLedPatternId() < 0) {
                ReqTwsLedPatternCommand command = new ReqTwsLedPatternCommand();
                DeviceMgr.INSTANCE.getDeviceController(mainDevice).sendCommand(mainDevice, command, null);
            }
        }

        if (TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFirmwareVer(mainDevice, null);
        }

        if (mainDevice.getSimpleEQSettings() == null && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "EQ_BALANCE_SUPPORT")) {
            DeviceMgr.INSTANCE.getSimpleEQController(mainDevice).getEQ(mainDevice, null);
        }

        if (mainDevice.getLightShowSettings() == null && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "LED_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).getPatternList(mainDevice, null);
        }

        if (mainDevice.getLightStatus() == -1 && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "BRIGHTNESS_STATUS_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqLightStatus(mainDevice, null);
        }

        if (mainDevice.getBrightness() == -1 && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "BRIGHTNESS_SUPPORT")) {
            DeviceMgr.INSTANCE.getLightShowController(mainDevice).reqBrightness(mainDevice, null);
        }

        if (mainDevice.getFeedbackToneStatus() == -1 && DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "FEEDBACK_SUPPORT")) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFeedbackToneStatus(mainDevice, null);
        }

        // Battery is requested when missing or negative, e.g. -1; a cached level of 0 is not
        // requested again.
        if ((mainDevice.getBatteryInfo() == null || mainDevice.getBatteryInfo().getMasterLevel() < 0)) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getBatteryInfo(mainDevice, null);
        }

        if (mainDevice.getChannel() == AudioChannel.UNKNOWN) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).getAudioChannel(mainDevice, null);
        }

        // Remote firmware info is fetched when no config or no version is cached, using the
        // application context of the weakly held activity.
        if (mainDevice.getRemoteOTAConfig() == null || TextUtils.isEmpty(mainDevice.getRemoteOTAConfig().getVersion())) {
            FragmentActivity activity = activityWeakReference.get();
            requestRemoteFirmware(activity.getApplicationContext());
        }
    }

    public void updatePartyBoostCardPage() {
        // Any role other than NORMAL is treated as linked: with no channel it shows party mode,
        // otherwise stereo mode.
        if (mainDevice.getRole() != DeviceRole.NORMAL) {
            if (mainDevice.getChannel() == AudioChannel.NONE_CHANNEL) {
                smartPostValue(pageStatus, PAGE_PARTY_MODE);
            } else {
                smartPostValue(pageStatus, PAGE_STEREO_MODE);
            }
        } else if (mainDevice.getRole() == DeviceRole.NORMAL) {
            // A normal speaker whose firmware cannot link from the phone gets the old-firmware
            // page. Otherwise, the size of the device list for its platform decides: a size of 0
            // or 1 gives no-nearby, and 2 or more gives with-nearby.
            if (!mainDevice.isLinkableOnMobile()) {
                smartPostValue(pageStatus, PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE);
            } else if (getDeviceList(mainDevice.getPlatform(), false).size() <= 1) {
                smartPostValue(pageStatus, PAGE_NORMAL_MODE_NO_NEARBY_DEVICE);
            } else {
                smartPostValue(pageStatus, PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE);
            }
        }
    }

    @Override
    public void onScanResult(HmDevice device) {
        // Seeing the main speaker in a scan while it still has the NORMAL role posts unlinked,
        // which makes the activity start a connect.
        if (device.equals(mainDevice)) {
            if (device.getRole() == DeviceRole.NORMAL) {
                smartPostValue(pageStatus, PAGE_DEVICE_UNLINKED);
            }
        }

    }

    @Override
    public void onScanFailed(int errorCode, String errorMsg) {

    }

    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    @Override
    public void onBtEnabled(boolean isOpen) {
        super.onBtEnabled(isOpen);
        // Switching Bluetooth off closes the screen.
        if (!isOpen) {
            finishSelf();
        }
    }

    @Override
    public void onLocationEnabled(boolean isOpen) {
        super.onLocationEnabled(isOpen);
        // Location matters only for speakers that prefer BLE; for others, the screen stays open.
        if (!isOpen && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
            finishSelf();
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean isA2DPConnected) {
        super.onA2DPConnected(address, isA2DPConnected);
        // The reported address is matched case-insensitively against both the classic MAC and the
        // BLE address. On a match, the cached device is marked as not A2DP-connected before the
        // screen closes.
        if (!isA2DPConnected
                && (address.equalsIgnoreCase(mainDevice.getDeviceMAC())
                || address.equalsIgnoreCase(mainDevice.getBleAddress()))) {
            mainDevice.setA2dpConnected(false);
            finishSelf();
        }
    }

    @Override
    public void onDeviceOffline(HmDevice offlineDevice) {
        // Offline notices for other devices are ignored; an address match with the main speaker
        // closes the screen.
        if (mainDevice.hasSameAddressWith(offlineDevice)) {
            finishSelf();
        }
    }
}
