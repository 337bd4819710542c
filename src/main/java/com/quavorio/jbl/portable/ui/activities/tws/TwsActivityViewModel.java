/*
 * Drives a screen for two linked speakers, tracking whether the main device plays in stereo or
 * party mode and telling the page what to show by posting the PAGE_ constants to pageStatus.
 * onResume registers the device, connection and scan listeners, derives the starting mode from the
 * main device's channel and picks up the linked device. Successful device messages then go through
 * processMsg, which resyncs the linked device and calls refreshPartyBoostStatus. That method
 * chooses refreshStereoStatus or refreshPartyStatus, each of which rebuilds the icon list and
 * posts a page. The switch methods set preMode and currentMode before requesting a channel change,
 * so the next refresh knows which transition happened.
 */
package com.quavorio.jbl.portable.ui.activities.tws;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TwsActivityViewModel extends BaseViewModel {
    private static final String TAG = "TwsActivityViewModel";

    /**
     * Devices whose icons the page draws, rebuilt as empty, [main] or [main, linked]. It is
     * guarded by its own monitor, and where both locks are needed this one is taken before
     * SYNC_DEVICES.
     */
    private final List<HmDevice> mDevicesForDrawingIcons = new ArrayList<>();
    /**
     * Linked device name for display. refreshPartyStatus resets it to an empty string, while
     * refreshStereoStatus only overwrites it when a linked device is present.
     */
    private String slaveName = "";

    /**
     * Mode strings are "NONE", "STEREO" or "PARTY", always compared ignoring case. preMode holds
     * the mode a switch came from, so refreshPartyStatus can pick the right page, and each refresh
     * then sets it to the new mode.
     */
    public String currentMode = "NONE";
    public String preMode = "NONE";

    /**
     * Linked device taken from the main device's "KEY_TWS_LINKED_DEVICE" extra by syncDeviceList;
     * it is read and written only while holding SYNC_DEVICES.
     */
    private HmDevice slaveDevice;
    private final Object SYNC_DEVICES = new Object();

    /**
     * Page states posted to pageStatus for the observing screen; each value equals its constant
     * name.
     */
    public static final String PAGE_BACK_DISCOVERY = "PAGE_BACK_DISCOVERY";
    public static final String PAGE_MORE_DEVICES_IN_STEREO_MODE = "PAGE_MORE_DEVICES_IN_STEREO_MODE";
    public static final String PAGE_DIFFERENT_DEVICES_IN_STEREO_MODE = "PAGE_DIFFERENT_DEVICES_IN_STEREO_MODE";
    public static final String PAGE_PARTY_MORE_MODE = "PAGE_PARTY_MORE_MODE";
    public static final String PAGE_PARTY_MODE = "PAGE_PARTY_MODE";
    public static final String PAGE_PARTY_TO_STEREO = "PAGE_PARTY_TO_STEREO";
    public static final String PAGE_STEREO_MODE = "PAGE_STEREO_MODE";
    public static final String PAGE_EXIST_LINK_MODE = "PAGE_EXIST_LINK_MODE";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";


    /**
     * Registered in onResume; all three callbacks have empty bodies, so scan events change nothing
     * here.
     */
    private ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
        }

        @Override
        public void onDeviceOffline(HmDevice device) {
        }

        @Override
        public void onScanFailed(int errorCode, String errorMessage) {
        }
    };

    @Override
    protected void init(Fragment fragment, HmDevice device) {
        super.init(fragment, device);
        // Each init starts from "NONE", so initCurrentMode reports stereo only when the device's
        // channel says so; preMode keeps whatever value it had.
        currentMode = "NONE";
    }

    private void initCurrentMode(){
        // A left or right stereo channel means the pair is already in stereo. Any other channel
        // keeps the mode set in init.
        if(mainDevice.getChannel() == AudioChannel.STEREO_LEFT || mainDevice.getChannel() == AudioChannel.STEREO_RIGHT){
            currentMode = "STEREO";
        }
        refreshPartyBoostStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller and connector listeners added here are removed in onDestroy rather than
        // onPause, so device messages keep arriving while the screen is paused.
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
        addScanListener(scanListener);

        // The mode is set before syncDeviceList, which refreshes a second time only if the linked
        // device changed.
        initCurrentMode();
        syncDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
    }

    @Override
    public void onBtEnabled(boolean isEnable) {
        super.onBtEnabled(isEnable);
    }

    @Override
    public void onLocationEnabled(boolean isEnable) {
        super.onLocationEnabled(isEnable);
        // Losing location access closes the screen.
        if (!isEnable) {
            finishSelf();
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean isConnected) {
        super.onA2DPConnected(address, isConnected);
        // Only a disconnect of the main device closes the screen, matched ignoring case against
        // either its MAC or its BLE address; address must be non-null.
        if (!isConnected){
            if (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress())) {
                finishSelf();
            }
        }
    }

    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    /**
     * Returns a copy taken under the list lock, so callers can iterate it while a refresh clears
     * and rebuilds the original.
     */
    public List<HmDevice> getDevicesForIcons() {
        synchronized (mDevicesForDrawingIcons) {
            return new ArrayList<>(mDevicesForDrawingIcons);
        }
    }

    private void refreshPartyStatus() {
        // The linked device counts only when the main device's role is not NORMAL; the main device
        // is then inserted in front, giving [main] or [main, linked].
        synchronized (mDevicesForDrawingIcons) {
            mDevicesForDrawingIcons.clear();
            slaveName = "";
            FragmentActivity baseFragmentActivity = activityWeakReference.get();
            // With the activity gone the method returns right after clearing, leaving the list
            // empty and posting no page.
            if (baseFragmentActivity == null) {
                return;
            }
            if(mainDevice.getRole() != DeviceRole.NORMAL) {
                synchronized (SYNC_DEVICES) {
                    if (slaveDevice != null) {
                        mDevicesForDrawingIcons.add(slaveDevice);
                        slaveName = slaveDevice.getDeviceName();
                    }
                }
            }
            mDevicesForDrawingIcons.add(0, mainDevice);
        }
        // After a switch from stereo, two icons with stereo unavailable means the linked device's
        // PID differs, because the linked device was only added for a non-NORMAL role; that case
        // gets PAGE_DIFFERENT_DEVICES_IN_STEREO_MODE.
        if(preMode.equalsIgnoreCase("STEREO")){
            currentMode = "PARTY";
            preMode = "PARTY";
            if (mDevicesForDrawingIcons.size() == 2 && !isStereoAvailable()) {
                smartPostValue(pageStatus, PAGE_DIFFERENT_DEVICES_IN_STEREO_MODE);
            } else {
                smartPostValue(pageStatus, PAGE_PARTY_MODE);
            }
        } else if (preMode.equalsIgnoreCase("PARTY") || preMode.equalsIgnoreCase("NONE")){
            // From party or the initial "NONE", the party page is posted without the PID check.
            currentMode = "PARTY";
            preMode = "PARTY";
            smartPostValue(pageStatus, PAGE_PARTY_MODE);
        }
    }

    private void refreshStereoStatus() {
        // Unlike refreshPartyStatus, a missing activity or linked device leaves the list empty,
        // yet the mode is still set to STEREO and the stereo page is still posted.
        FragmentActivity baseFragmentActivity = activityWeakReference.get();
        synchronized (mDevicesForDrawingIcons) {
            mDevicesForDrawingIcons.clear();
            if (baseFragmentActivity != null) {
                synchronized (SYNC_DEVICES) {
                    if (slaveDevice != null) {
                        mDevicesForDrawingIcons.add(slaveDevice);
                        slaveName = slaveDevice.getDeviceName();
                        mDevicesForDrawingIcons.add(0, mainDevice);
                    }
                }

            }
        }
        currentMode = "STEREO";
        preMode = "STEREO";
        smartPostValue(pageStatus, PAGE_STEREO_MODE);
    }

    /**
     * Called from processMsg when the main device reports the NORMAL role.
     */
    private void exitPartyBoost() {
        smartPostValue(pageStatus, PAGE_EXIST_LINK_MODE);
    }

    public void switchToPartyMode(){
        // No-op when already in party mode or when the main device has the NORMAL role. Otherwise
        // the switch is recorded as coming from stereo, so refreshPartyStatus runs its PID check.
        if (currentMode.equalsIgnoreCase("PARTY") || DeviceRole.NORMAL == mainDevice.getRole()) {
            return;
        }
        preMode = "STEREO";
        currentMode = "PARTY";
        // Leaving stereo means asking the device for NONE_CHANNEL. No callback is passed, so this
        // method does not learn whether the request succeeded.
        if(mainDevice.getChannel() != AudioChannel.NONE_CHANNEL) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,AudioChannel.NONE_CHANNEL, null);
        }
        // Only for PIDs matched by isPulse2Pid is the page refreshed at once; for other devices
        // the refresh comes from processMsg when a later device message arrives.
        if (DeviceUtils.isPulse2Pid(mainDevice.getDevicePid())) {
            refreshPartyBoostStatus();
        }
    }

    public void switchToStereo(){

        // Requires stereo to be available: a linked device is present, the role is not NORMAL and
        // the PIDs match.
        if (currentMode.equalsIgnoreCase("STEREO") || !isStereoAvailable()) {
            return;
        }

        preMode = "PARTY";
        currentMode = "STEREO";
        switchChanel();
    }

    /**
     * Requests the opposite stereo channel: STEREO_LEFT goes to STEREO_RIGHT, and any other
     * channel, including NONE_CHANNEL, goes to STEREO_LEFT. Switching from party therefore puts
     * the main device on the left.
     */
    public void switchChanel() {
        if (isStereoAvailable()) {
            if(mainDevice.getChannel() == AudioChannel.STEREO_LEFT){
                DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_RIGHT, null);
            } else {
                DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
            }

            // For isPulse2Pid devices the local channel is flipped by the same rule before
            // refreshing, so getMainDeviceChanel reports the requested channel.
            if (DeviceUtils.isPulse2Pid(mainDevice.getDevicePid())) {
                if(mainDevice.getChannel() == AudioChannel.STEREO_LEFT){
                    mainDevice.setChannel(AudioChannel.STEREO_RIGHT);
                } else {
                    mainDevice.setChannel(AudioChannel.STEREO_LEFT);
                }
                refreshPartyBoostStatus();
            }
        }
    }


    public void refreshPartyBoostStatus() {
        // The stereo view needs both conditions. For example, currentMode "STEREO" with a linked
        // device of another PID falls through to refreshPartyStatus, which then sets currentMode
        // to "PARTY".
        if (isStereoAvailable() && currentMode.equalsIgnoreCase("STEREO")) {
            refreshStereoStatus();
        } else {
            refreshPartyStatus();
        }
    }

    public Collection<HmDevice> getDeviceList(){
        // Delegates to the base lookup, filtered by the main device's platform.
        return getDeviceList(mainDevice.getPlatform());
    }

    public AudioChannel getMainDeviceChanel() {
        return mainDevice.getChannel();
    }

    public String getSlaveName() {
        return slaveName;
    }

    public String getCurrentMode() {
        return currentMode;
    }

    /**
     * If slaveDevice is changed, refresh icon status immediately
     */
    private void syncDeviceList() {
        // instanceof also rejects null, so bindDevice stays null unless the extra holds an
        // HmDevice.
        HmDevice bindDevice = null;
        Object value = mainDevice.getExtraInfo("KEY_TWS_LINKED_DEVICE");
        if (value != null && value instanceof HmDevice) {
            bindDevice = (HmDevice) value;
        }
        boolean isChanged = false;
        synchronized (SYNC_DEVICES) {
            // Compares references first. A different object with the same device index counts as
            // unchanged and the old reference is kept: a stored index 3 against a new object with
            // index 3 causes no refresh, while index 4 replaces it.
            if (bindDevice != slaveDevice) {
                if (bindDevice == null) {
                    slaveDevice = null;
                    isChanged = true;
                } else {
                    if (slaveDevice == null) {
                        isChanged = true;
                        slaveDevice = bindDevice;
                    } else {
                        if (bindDevice.getDeviceIndex() != slaveDevice.getDeviceIndex()) {
                            isChanged = true;
                            slaveDevice = bindDevice;
                        }
                    }
                }
            }
        }

        // The refresh runs after SYNC_DEVICES is released, because the refresh methods take the
        // icon-list lock before SYNC_DEVICES.
        if (isChanged) {
            refreshPartyBoostStatus();
        }
    }

    private void processMsg(HmDevice device, StatusCode statusCode, BaseMessage baseMessage) {
        // Failed reads and changes are ignored.
        if (statusCode == StatusCode.STATUS_SUCCESS) {
            if (device.equals(mainDevice)) {
                // Copies the reporting object's properties into mainDevice, since that object
                // equals it but may be a separate instance; this happens before the linked device
                // and role are checked.
                mainDevice.copyProperties(device);
                syncDeviceList();
                if (mainDevice.getRole() == DeviceRole.NORMAL) {
                    exitPartyBoost();
                }
            }
            // A DEVICE_INFO message from any device, not only the main one, refreshes the page, so
            // a message that also changed the linked device refreshes twice.
            if (baseMessage.getMsgID() == MessageID.DEVICE_INFO) {
                refreshPartyBoostStatus();
            }
        }
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
            // Status changes of other devices are ignored.
            if (mainDevice.hasSameAddressWith(device)) {
                // 0 means the device has disconnected
                if (status == 0) {
                    Logger.d(TAG, "disconnected !!!");
                    mainDevice.setConnected(false);
                    smartPostValue(pageStatus, PAGE_BACK_DISCOVERY);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage message) {

        }
    };

    /**
     * Example: a non-NORMAL main device with PID "abc" and a linked device with PID "ABC" gives
     * true, while a NORMAL role gives false whatever the PIDs are.
     */
    private boolean isStereoAvailable() {
        synchronized (SYNC_DEVICES) {
            if (slaveDevice == null) {
                return false;
            }
            if (mainDevice.getRole() != DeviceRole.NORMAL) {
                if (mainDevice.getDevicePid().equalsIgnoreCase(slaveDevice.getDevicePid())) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }


    /**
     * onRead and onChanged are handled identically by processMsg.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode code, BaseMessage message) {
            processMsg(device,code,message);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode code, BaseMessage message) {
            processMsg(device,code,message);
        }
    };
}
