package com.quavorio.jblconnectplus.presentation.viewmodels;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.nearby.NearbyController;
import com.quavorio.jblconnectplus.util.DeviceImages;
import com.quavorio.jblconnectplus.util.PartyBoostManager;
import com.quavorio.sdk.utils.DeviceRole;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Party and stereo of the main speaker and the speakers that joined it, for the PartyBoost screens:
 * the engine's PartyBoostManager keeps the mode, NearbyController joins nearby speakers. The
 * button states are 0 (dimmed), 1 (available) and 2 (active); pages are asked for by their tags
 * on the navigation.
 */
public class PartyBoostViewModel extends ViewModel implements DeviceEventListener {
    public enum StereoStatus {SUCCESS, MORE, DIFFERENT}

    private static final int MSG_FINISH_ACTIVITY = 260;
    private final MutableLiveData<DeviceEvent> engineResult = new MutableLiveData<>();
    private final MutableLiveData<Integer> partyState = new MutableLiveData<>();
    private final MutableLiveData<Integer> stereoState = new MutableLiveData<>();
    private final MutableLiveData<String> navigation = new MutableLiveData<>();
    private final MutableLiveData<LinkedList<JBLDeviceModel>> devices = new MutableLiveData<>();
    private final MutableLiveData<String> mode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> buttonsVisible = new MutableLiveData<>();
    private final NearbyController nearby = new NearbyController(null);
    private Handler handler;

    public PartyBoostViewModel() {
        registerListener(this);
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    protected void onCleared() {
        EventBus.getInstance().unregister(this);
    }

    /** The screen is told every event; a change of the party refreshes the state. */
    @Override
    public void onDeviceEvent(DeviceEvent event) {
        engineResult.setValue(event);
        switch (event.getType()) {
            case LINK_SYSTEM_CHANGED:
                JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
                // PartyBoost switched off on the speaker closes a screen that asked to be told
                if (handler != null && main != null && main.getRole() == DeviceRole.NORMAL) {
                    handler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
                }
                // and refreshes, as for these:
            case NEAR_BY_SPEAKER_SEND_SUCCESS:
            case SET_CHANNEL_SEND_OUT:
                refresh();
                break;
            default:
                break;
        }
    }

    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    public MutableLiveData<DeviceEvent> getEngineResult() {
        return engineResult;
    }

    public MutableLiveData<Integer> getPartyState() {
        return partyState;
    }

    public MutableLiveData<Integer> getStereoState() {
        return stereoState;
    }

    public MutableLiveData<String> getNavigation() {
        return navigation;
    }

    public MutableLiveData<LinkedList<JBLDeviceModel>> getDevices() {
        return devices;
    }

    public MutableLiveData<String> getMode() {
        return mode;
    }

    public MutableLiveData<Boolean> getButtonsVisible() {
        return buttonsVisible;
    }

    private static boolean isStereo(JBLDeviceModel model) {
        return model != null && ("LEFT_CHANNEL".equals(model.getLeftRightNoneChannel()) || "RIGHT_CHANNEL".equals(model.getLeftRightNoneChannel()));
    }

    /** The main speaker and the speakers that joined it; the main speaker alone while it is in no party. */
    private LinkedList<JBLDeviceModel> group() {
        LinkedList<JBLDeviceModel> group = new LinkedList<>(PartyBoostManager.getInstance().members());
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (group.isEmpty() && main != null) group.add(main);
        return group;
    }

    /**
     * The states from the speakers: party is active while the main speaker is linked and off the
     * channels, stereo while it plays one channel; stereo is available to a linked pair. The mode
     * goes out before the devices, which are drawn for it. No main speaker closes the screen.
     */
    public void refresh() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (main == null) {
            navigation.setValue("");
            return;
        }
        boolean linked = main.getRole() != DeviceRole.NORMAL;
        boolean stereo = linked && isStereo(main);
        LinkedList<JBLDeviceModel> group = group();
        partyState.setValue(linked && !stereo ? 2 : 1);
        stereoState.setValue(stereo ? 2 : linked && group.size() == 2 ? 1 : 0);
        mode.setValue(stereo ? "STEREO" : linked ? "PARTY" : "NONE");
        devices.setValue(group);
        buttonsVisible.setValue(true);
    }

    /** A speaker on its own switches PartyBoost on, a stereo pair goes back to party; in a party the tutorial shows. */
    public void selectParty() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (main == null) return;
        if (main.getRole() == DeviceRole.NORMAL) {
            CommandCodes.setCommand(CommandCodes.PARTYBOOST_SWITCH, new byte[]{0x01});
            main.writeCharacteristic(CommandCodes.getCommand());
        } else if (isStereo(main)) {
            PartyBoostManager.getInstance().switchToParty();
        } else {
            navigation.setValue("PartyTutorialFragment");
        }
    }

    /** Two speakers of one model in a party become a stereo pair; otherwise the tutorial shows how. */
    public void selectStereo() {
        if (PartyBoostManager.getInstance().computeStatus() == SpeakerPartyBoostStatus.party_two_same_speakers) {
            PartyBoostManager.getInstance().switchToStereo();
        } else {
            navigation.setValue("StereoTutorialFragment");
        }
    }

    /** The stereo pair's speakers change sides. */
    public void switchChannel() {
        PartyBoostManager.getInstance().swapChannels();
    }

    public void openGuide() {
        navigation.setValue("PartyBleGuideFragment");
    }

    public List<JBLDeviceModel> getNearbySpeakers(Context context) {
        return nearby.getNearbyDevices();
    }

    public void connectNearbySpeaker(JBLDeviceModel model) {
        nearby.connect(model);
    }

    public void refreshDevices() {
        PartyBoostManager.getInstance().computeStatus();
    }

    public String getCurrentMode() {
        return isStereo(DeviceManager.getInstance().getMainDevice()) ? "STEREO" : "PARTY";
    }

    /** Whether the party can play stereo: more than two speakers, or two models, cannot. */
    public StereoStatus getCurrentStereoStatus() {
        SpeakerPartyBoostStatus status = PartyBoostManager.getInstance().computeStatus();
        return status == SpeakerPartyBoostStatus.party_more_speakers ? StereoStatus.MORE
                : status == SpeakerPartyBoostStatus.party_two_diff_speakers ? StereoStatus.DIFFERENT : StereoStatus.SUCCESS;
    }

    /** Stereo chosen: a party that can play stereo switches to it, the main speaker on the left. */
    public StereoStatus getStereoStatus() {
        StereoStatus status = getCurrentStereoStatus();
        if (status == StereoStatus.SUCCESS && !isStereo(DeviceManager.getInstance().getMainDevice())) {
            PartyBoostManager.getInstance().switchToStereo();
        }
        return status;
    }

    /** Party chosen: a stereo pair goes back to party. */
    public void clearStereoSelection() {
        if (isStereo(DeviceManager.getInstance().getMainDevice())) PartyBoostManager.getInstance().switchToParty();
    }

    /** The pictures of the group's speakers, the main speaker first. */
    public List<Integer> getDeviceIcons() {
        List<Integer> icons = new ArrayList<>();
        for (JBLDeviceModel model : group()) icons.add(DeviceImages.getDeviceImage(EventBus.getInstance().getContext(), model));
        return icons;
    }

    /** The name of the speaker that joined the main speaker first, or "". */
    public String getSecondaryDeviceName() {
        JBLDeviceModel partner = PartyBoostManager.getInstance().getPartnerDevice();
        return partner == null ? "" : partner.getDeviceName();
    }

    public String getAudioChannel() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        return main == null ? null : main.getLeftRightNoneChannel();
    }

    /** The speaker ended the link: the engine lets go of it too. */
    public void disconnect(Context context) {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (main != null) DeviceManager.getInstance().getBluetoothLeService().disconnect(main.getMacKey());
    }
}
