/*
 * Turns scan results, device messages and Bluetooth state for the inherited mainDevice into page
 * actions for a connect screen, posted as strings on the inherited pageStatus, and keeps a
 * party/stereo status posted on speakerPBStatus. onResume registers the scan, global device and
 * connection listeners. Their callbacks feed processMsg and refreshSpeakerPBStatus, and the
 * platform callbacks near the end post the same page strings. refreshSpeakerPBStatus compares each
 * new party-boost status with the previous one held in currentStatus, so it can spot a stereo
 * setup that turned into party mode. The public methods send audio-channel commands through
 * mainDevice's controller, read and write a stored flag, and swap the nearby fragment.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.bluetooth.BluetoothProfile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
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

import java.util.List;

public class MainConnectActivityViewModel extends BaseViewModel {
    /**
     * Values posted on pageStatus; PAGE_GO_PRODUCT_LIST comes from Bluetooth, location or A2DP
     * loss, while PAGE_GOTO_PRODUCT_LIST comes only from a connection-state disconnect of
     * mainDevice, so an observer can tell the two apart.
     */
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_LINK_ON = "PAGE_LINK_ON";
    public static final String PAGE_LINK_OFF = "PAGE_LINK_OFF";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST";
    public static final String PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY";
    public static final String PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY";
    public static final String PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO";
    private MutableLiveData<List<HmDevice>> devicesLiveData = new MutableLiveData<>();
    /**
     * Posted by refreshSpeakerPBStatus on every refresh, even when the status has not changed.
     */
    private MutableLiveData<SpeakerPartyBoostStatus> speakerPBStatus = new MutableLiveData<>();

    public MutableLiveData<List<HmDevice>> deviceList() {
        return devicesLiveData;
    }

    public MutableLiveData<SpeakerPartyBoostStatus> getSpeakerPBStatus() {
        return speakerPBStatus;
    }

    /**
     * Previous status for the transition checks; starting at a party value means the first refresh
     * can never post an auto-party page, because both checks need a stereo previous status.
     */
    private SpeakerPartyBoostStatus currentStatus = SpeakerPartyBoostStatus.party_one_speaker;
    private ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
            // Only other speakers appearing changes the group count; mainDevice's own updates
            // arrive through processMsg instead.
            if (!device.equals(mainDevice)) {
                refreshSpeakerPBStatus();
            }
        }

        @Override
        public void onScanFailed(int errorCode, String msg) {

        }

        @Override
        public void onDeviceOffline(HmDevice device) {
            // Matched by address rather than equals, so losing mainDevice closes the page, while
            // losing any other speaker only recomputes the status.
            if (mainDevice.hasSameAddressWith(device)) {
                finishSelf();
            } else {
                refreshSpeakerPBStatus();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        addScanListener(scanListener);
        // Listeners are fetched per call from DeviceMgr for mainDevice; onPause must unregister
        // the same instances, so these fields must not be replaced while registered.
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
    }

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {


        @Override
        public void onDataReceived(BaseMessage msg) {
        }

        @Override
        public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
            // Only a full disconnect of mainDevice counts; other states and other devices are
            // ignored.
            if (mainDevice.hasSameAddressWith(device) && status == BluetoothProfile.STATE_DISCONNECTED) {
                smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
            }
        }
    };

    private DeviceListener deviceListener = new DeviceListener() {

        @Override
        public void onRead(HmDevice device, StatusCode code, BaseMessage message) {
            // Reads and change notifications go through the same handling.
            processMsg(device, code, message);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode code, BaseMessage message) {
            processMsg(device, code, message);
        }
    };

    /**
     * Only successful messages matter. For mainDevice the role picks LINK_OFF (NORMAL) or LINK_ON.
     * For any other device only LINK_MODE_STATUS triggers a recount.
     */
    private void processMsg(HmDevice device, StatusCode code, BaseMessage message) {
        Logger.d("msg", "msg = " + message + " device.equals(mainDevice) = " + device.equals(mainDevice) + " device = " + device.getRole());
        if (device.equals(mainDevice)) {
            if (code == StatusCode.STATUS_SUCCESS) {
                // There is no return here, so a LINK_ON or LINK_OFF value is still posted after
                // PAGE_FINISH_SELF in the same call.
                if (!device.isA2dpConnected() || !device.isConnected()) {
                    finishSelf();
                }
                if (mainDevice.getRole() == DeviceRole.NORMAL) {
                    smartPostValue(pageStatus, PAGE_LINK_OFF);
                } else {
                    // A TWS product with no linked-device extra is treated as unlinked, and the
                    // call returns before refresh and LINK_ON.
                    if (DeviceUtils.isTwsProduct(mainDevice) && mainDevice.getExtraInfo("KEY_TWS_LINKED_DEVICE") == null) {
                        finishSelf();
                        return;
                    }
                    refreshSpeakerPBStatus();
                    smartPostValue(pageStatus, PAGE_LINK_ON);
                }
            }
        } else {
            if (code == StatusCode.STATUS_SUCCESS && message.getMsgID() == MessageID.LINK_MODE_STATUS) {
                Logger.d("msg", "refresh speakers by add nearby device  = " + device.getDeviceName());
                refreshSpeakerPBStatus();
            }
        }
    }

    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    /**
     * For example, previous stereo_only_left and new party_two_diff_speakers posts
     * PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY. Previous stereo_left_right and new party_more_speakers
     * posts PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY. currentStatus is then overwritten, so each
     * transition is seen only once.
     */
    private void refreshSpeakerPBStatus() {
        SpeakerPartyBoostStatus current = getCurrentPartyBoostStatus();
        if ((currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) && current == SpeakerPartyBoostStatus.party_two_diff_speakers) {
            smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY);
        } else if ((currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left) && current == SpeakerPartyBoostStatus.party_more_speakers) {
            smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY);
        }

        currentStatus = current;
        smartPostValue(speakerPBStatus, current);
    }

    public boolean hasNearbySpeakers() {
        return false;
    }

    public void switchChanel() {
        // Left goes to right; every other channel, including right and NONE_CHANNEL, goes to left.
        // The null callback leaves the result unhandled.
        if (mainDevice.getChannel() == AudioChannel.STEREO_LEFT) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_RIGHT, null);
        } else {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
        }
    }

    private static String IS_SHOW_STEREO_INTRODUCTION = "IS_SHOW_STEREO_INTRODUCTION";

    public boolean isShowStereoIntroduction() {
        // The stored value defaults to false when nothing has been saved yet; the activity comes
        // from the weak reference at call time.
        return JBLConnectPreferences.getFirstTimeLaunchBoolean(IS_SHOW_STEREO_INTRODUCTION, activityWeakReference.get(), false);
    }

    public void setShowStereoIntroduction(boolean isShow) {
        JBLConnectPreferences.setBoolean(IS_SHOW_STEREO_INTRODUCTION, isShow, activityWeakReference.get());
    }

    public void switchToPartyChannel() {
        // NONE_CHANNEL is the value sent for party mode.
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.NONE_CHANNEL, null);
    }

    public void switchToStereoChannel() {
        // Stereo is requested only for a non-NORMAL (linked) role, always starting on the left
        // channel.
        if (DeviceRole.NORMAL != mainDevice.getRole()) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
        }
    }

    public void replaceNearbyFragmentNoAnimation(Fragment fragment, String tag, Boolean addToBackStack) {
        FragmentActivity activity = null;
        // Does nothing when there is no reference or the activity has been collected.
        if (activityWeakReference != null) {
            activity = activityWeakReference.get();
        }
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.nearby_fragment, fragment, tag);
            if (addToBackStack) {
                // The back-stack entry is named by the same tag as the fragment.
                transaction.addToBackStack(tag);
            }
            try {
                // State loss is allowed so a replace after the activity saved its state is not
                // rejected; any IllegalStateException still thrown is only logged.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.e(tag, " replaceFragmentNoAnimation IllegalStateException for " + tag);
            }
        }
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        // Turning Bluetooth off always leaves for the product list.
        if (!enabled) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }


    @Override
    public void onLocationEnabled(boolean enabled) {
        super.onLocationEnabled(enabled);
        // Location loss only matters when mainDevice prefers BLE.
        if (!enabled && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean connected) {
        super.onA2DPConnected(address, connected);
        // The A2DP address may match either the classic MAC or the BLE address, compared
        // case-insensitively.
        if (!connected && (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress()))) {
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }


}
