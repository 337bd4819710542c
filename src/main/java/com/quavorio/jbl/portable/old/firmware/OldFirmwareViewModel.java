package com.quavorio.jbl.portable.old.firmware;

import androidx.lifecycle.MutableLiveData;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.AudioChannel;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

import java.util.LinkedList;

/**
 * Party and stereo of a speaker with the old firmware. The button states are 0 (dimmed), 1
 * (available) and 2 (active); party is the speaker's link mode and stereo its audio channel. The
 * tutorial and guide pages are asked for by their tags on pageStatus.
 */
public class OldFirmwareViewModel extends BaseViewModel {
    private final MutableLiveData<Integer> partyState = new MutableLiveData<>();
    private final MutableLiveData<Integer> stereoState = new MutableLiveData<>();
    private final MutableLiveData<LinkedList<HmDevice>> devices = new MutableLiveData<>();
    private final MutableLiveData<String> mode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private LinkedList<HmDevice> group = new LinkedList<>();

    public MutableLiveData<Integer> getPartyState() {
        return partyState;
    }

    public MutableLiveData<Integer> getStereoState() {
        return stereoState;
    }

    public MutableLiveData<LinkedList<HmDevice>> getDevices() {
        return devices;
    }

    public MutableLiveData<String> getMode() {
        return mode;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * A change of the main speaker, or another speaker joining or leaving a party, redraws the
     * screen.
     */
    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode status, BaseMessage message) {
            onChanged(device, status, message);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode status, BaseMessage message) {
            if (status == StatusCode.STATUS_SUCCESS && (device.equals(mainDevice) || message.getMsgID() == MessageID.LINK_MODE_STATUS)) {
                refreshState();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
    }

    /**
     * A screen closed for want of a device was never resumed, so there is nothing to unregister.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainDevice != null) {
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        }
    }

    /**
     * The group is the main speaker followed by the other speakers in a party. Stereo needs exactly
     * two. The mode is posted before the devices, which are drawn for it.
     */
    public void refreshState() {
        boolean linked = mainDevice.getRole() != DeviceRole.NORMAL;
        boolean stereo = linked && isStereoChannel();
        LinkedList<HmDevice> list = new LinkedList<>();
        list.add(mainDevice);
        if (linked) {
            for (HmDevice device : getDeviceList(mainDevice.getPlatform())) {
                if (!device.equals(mainDevice) && device.getRole() != DeviceRole.NORMAL) {
                    list.add(device);
                }
            }
        }
        group = list;
        smartPostValue(partyState, linked && !stereo ? 2 : 1);
        smartPostValue(stereoState, stereo ? 2 : linked && list.size() == 2 ? 1 : 0);
        smartPostValue(mode, stereo ? "STEREO" : linked ? "PARTY" : "NONE");
        smartPostValue(devices, list);
        smartPostValue(loading, false);
    }

    public void onGuideClicked() {
        smartPostValue(pageStatus, "PartyBleGuideFragment");
    }

    /**
     * A speaker on its own starts a party, a stereo pair goes back to party, and in a party the
     * tutorial shows how to add speakers.
     */
    public void onPartyClicked() {
        if (mainDevice.getRole() == DeviceRole.NORMAL) {
            smartPostValue(loading, true);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setLinkMode(mainDevice, (byte) 1, null);
        } else if (isStereoChannel()) {
            smartPostValue(loading, true);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.NONE_CHANNEL, null);
        } else {
            smartPostValue(pageStatus, "PartyTutorialFragment");
        }
    }

    /**
     * Two speakers in a party become a stereo pair, the main one on the left; otherwise the
     * tutorial shows how to make one.
     */
    public void onStereoClicked() {
        if (mainDevice.getRole() != DeviceRole.NORMAL && group.size() == 2 && !isStereoChannel()) {
            smartPostValue(loading, true);
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice, AudioChannel.STEREO_LEFT, null);
        } else {
            smartPostValue(pageStatus, "StereoTutorialFragment");
        }
    }

    public void switchChannel() {
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).setAudioChannel(mainDevice,
                mainDevice.getChannel() == AudioChannel.STEREO_LEFT ? AudioChannel.STEREO_RIGHT : AudioChannel.STEREO_LEFT, null);
    }

    private boolean isStereoChannel() {
        return mainDevice.getChannel() == AudioChannel.STEREO_LEFT || mainDevice.getChannel() == AudioChannel.STEREO_RIGHT;
    }
}
