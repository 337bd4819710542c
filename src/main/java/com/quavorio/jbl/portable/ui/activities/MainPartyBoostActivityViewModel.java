/*
 * Runs the party/stereo linking screen for mainDevice by turning speaker events into two LiveData
 * streams: page commands posted to pageStatus, and the computed SpeakerPartyBoostStatus posted to
 * speakerPBStatus. Scan results, offline events, connection status changes and read or changed
 * messages all feed refreshSpeakerPBStatus or finishSelf. onResume registers the scan, device and
 * connection listeners, and onPause unregisters the device and connection listeners. currentStatus
 * keeps the previous status so a move from a stereo layout to a party layout can raise a one-off
 * auto-switch page. The public switch methods send channel and link-mode commands to the speaker
 * and log analytics.
 */
package com.quavorio.jbl.portable.ui.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;

import java.util.List;

public class MainPartyBoostActivityViewModel extends BaseViewModel {
    /**
     * Values posted to pageStatus that tell the observer which page to show or whether to leave;
     * the LINK values reflect mainDevice's role, and the STEREO values mark an automatic
     * stereo-to-party change.
     */
    public static final String PAGE_LINK_ON = "PAGE_LINK_ON";
    public static final String PAGE_LINK_OFF = "PAGE_LINK_OFF";
    public static final String PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO";
    public static final String PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY";
    public static final String PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST";
    private MutableLiveData<List<HmDevice>> devicesLiveData = new MutableLiveData<>();
    private MutableLiveData<SpeakerPartyBoostStatus> speakerPBStatus = new MutableLiveData<>();


    /**
     * Status from the last refresh; starting at party_one_speaker means the first refresh can
     * never raise an auto-party page, because only stereo starting states are checked.
     */
    private SpeakerPartyBoostStatus currentStatus = SpeakerPartyBoostStatus.party_one_speaker;

    public MutableLiveData<List<HmDevice>> deviceList() {
        return devicesLiveData;
    }


    public MutableLiveData<SpeakerPartyBoostStatus> getSpeakerPBStatus() {
        return speakerPBStatus;
    }

    private ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
            // Any scan hit other than the main speaker may change the nearby speaker set, so the
            // status is recomputed.
            if (!device.equals(mainDevice)) {
                refreshSpeakerPBStatus();
            }
        }

        @Override
        public void onScanFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onDeviceOffline(HmDevice device) {
            // Offline matching is by address, so losing the main speaker closes the screen even if
            // a different HmDevice instance is reported.
            if (mainDevice.hasSameAddressWith(device)) {
                finishSelf();
            } else {
                refreshSpeakerPBStatus();
            }
        }
    };

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice hmDevice, int i, DeviceProtocol deviceProtocol) {
            // A status value of 0 for the main speaker sends the screen back to the product list;
            // other values and other devices are ignored.
            if (mainDevice.hasSameAddressWith(hmDevice) && i == 0) {
                smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST);
            }
        }

        @Override
        public void onDataReceived(BaseMessage baseMessage) {

        }
    };

    /**
     * Read replies and change notifications go through the same processMsg path, so both are
     * handled alike.
     */
    private DeviceListener deviceListener = new DeviceListener() {

        @Override
        public void onRead(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(hmDevice, statusCode, baseMessage);
        }

        @Override
        public void onChanged(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
            processMsg(hmDevice, statusCode, baseMessage);
        }
    };

    /**
     * Listeners are attached on every resume, so this must stay paired with the unregister calls
     * in onPause to avoid duplicate callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        addScanListener(scanListener);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
    }

    /**
     * Failed status codes are ignored. For the main speaker, lost A2DP or a lost connection closes
     * the screen; the NORMAL role shows the link-off page; a TWS product with no
     * KEY_TWS_LINKED_DEVICE extra also closes; any other role refreshes and shows link-on. Another
     * device only matters when it reports LINK_MODE_STATUS.
     */
    private void processMsg(HmDevice hmDevice, StatusCode statusCode, BaseMessage baseMessage) {
        Logger.d("msg", "msg = " + baseMessage + " device.equals(mainDevice) = " + hmDevice.equals(mainDevice) + " device = " + hmDevice.getRole());
        if (hmDevice.equals(mainDevice) && statusCode == StatusCode.STATUS_SUCCESS) {
            if (!hmDevice.isA2dpConnected() || !hmDevice.isConnected()) {
                finishSelf();
                return;
            }
            if (mainDevice.getRole() == DeviceRole.NORMAL) {
                smartPostValue(pageStatus, PAGE_LINK_OFF);
            } else {
                if (DeviceUtils.isTwsProduct(mainDevice) && mainDevice.getExtraInfo("KEY_TWS_LINKED_DEVICE") == null) {
                    finishSelf();
                } else {
                    refreshSpeakerPBStatus();
                    smartPostValue(pageStatus, PAGE_LINK_ON);
                }
            }
        } else if (!hmDevice.equals(mainDevice) && statusCode == StatusCode.STATUS_SUCCESS && baseMessage.getMsgID() == MessageID.LINK_MODE_STATUS) {
            Logger.d("msg", "refresh speakers by add nearby device  = " + hmDevice.getDeviceName());
            refreshSpeakerPBStatus();
        }
    }

    private void finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF);
    }

    /**
     * Compares the new status with currentStatus before overwriting it. For example, previous
     * stereo_only_left and new party_two_diff_speakers posts PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY.
     * Previous stereo_left_right and new party_more_speakers posts
     * PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY. Every other pair only updates the status.
     */
    private void refreshSpeakerPBStatus() {
        SpeakerPartyBoostStatus status = getCurrentPartyBoostStatus();
        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
            if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
                smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY);
            }
        } else if (currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left) {
            if (status == SpeakerPartyBoostStatus.party_more_speakers) {
                smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY);
            }
        }
        // Must follow the comparison above, or the stereo-to-party transition could never be
        // detected.
        currentStatus = status;
        smartPostValue(speakerPBStatus, status);
    }

    /**
     * Preference key for whether the stereo introduction is shown; the read defaults to false when
     * nothing is stored.
     */
    private static String IS_SHOW_STEREO_INTRODUCTION = "IS_SHOW_STEREO_INTRODUCTION";

    public boolean isShowStereoIntroduction() {
        return JBLConnectPreferences.getFirstTimeLaunchBoolean(IS_SHOW_STEREO_INTRODUCTION, activityWeakReference.get(), false);
    }

    public void setShowStereoIntroduction(boolean isShow) {
        JBLConnectPreferences.setBoolean(IS_SHOW_STEREO_INTRODUCTION, isShow, activityWeakReference.get());
    }

    /**
     * Reports no nearby speakers in every case.
     */
    public boolean hasNearbySpeakers() {
        return false;
    }

    /**
     * NONE_CHANNEL puts the speaker in party mode; the null callback means no result is handled
     * here.
     */
    public void switchToPartyChannel() {
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.NONE_CHANNEL, null);
        logUpdatePartyBoostAction("switch_mode");
        SADataAnalyticManager.getInstance().logSpeakerParty();
    }

    public void switchToStereoChannel() {
        // Stereo is only requested when the speaker is not in the NORMAL role. It always starts on
        // the left channel, and switchChanel flips sides later.
        if (DeviceRole.NORMAL != mainDevice.getRole()) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
            logUpdatePartyBoostAction("switch_mode");
            SADataAnalyticManager.getInstance().logSpeakerStereo();
        }
    }

    public void setLinkMode(boolean isOn) {
        // Maps the flag to the byte the command takes: true sends 1 and false sends 0.
        PortableControl.INSTANCE.changeAuraCastMode(mainDevice, null, isOn ? (byte) 1 : 0);
    }

    public void replaceNearbyFragmentNoAnimation(Fragment fragment, String TAG, Boolean isAddToBackStack) {
        // Does nothing when the activity reference is missing or already cleared, so a call after
        // the activity is gone is a no-op.
        FragmentActivity activate = activityWeakReference != null ? activityWeakReference.get() : null;
        if (activate != null) {
            FragmentTransaction fragmentTransaction = activate.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nearby_fragment, fragment, TAG);
            if (isAddToBackStack)
                fragmentTransaction.addToBackStack(TAG);
            try {
                // Allowing state loss lets the replace go through after the activity has saved its
                // state, at the cost of that change not being restored.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.e(TAG, " replaceFragmentNoAnimation IllegalStateException for " + TAG);
            }
        }

    }

    /**
     * Toggles between sides: STEREO_LEFT becomes STEREO_RIGHT, and any other channel, including
     * STEREO_RIGHT or none, becomes STEREO_LEFT.
     */
    public void switchChanel() {
        if (mainDevice.getChannel() == AudioChannel.STEREO_LEFT) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_RIGHT, null);
        } else {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
        }
        logUpdatePartyBoostAction("switch_channel");
    }

}
