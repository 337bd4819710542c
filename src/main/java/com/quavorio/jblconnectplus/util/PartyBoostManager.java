package com.quavorio.jblconnectplus.util;

import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.utils.DeviceRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The PartyBoost state of the main speaker and the speakers that joined it: party or stereo mode,
 * worked out from the members' roles and channels; stereo sends each member its channel.
 */
public class PartyBoostManager {
    private static final PartyBoostManager INSTANCE = new PartyBoostManager();
    private static final String LEFT = "LEFT_CHANNEL";
    private static final String RIGHT = "RIGHT_CHANNEL";
    private final List<PartyBoostListener> listeners = new CopyOnWriteArrayList<>();
    private SpeakerPartyBoostStatus status = SpeakerPartyBoostStatus.party_one_speaker;
    private boolean stereoIntroShown;

    /** Told when stereo cannot go on: the partner is another model, or more speakers joined. */
    public interface PartyBoostListener {
        void onNothingDiscovered();

        void onStereoOneSpeaker();

        void onStereoTwoSpeakers();
    }

    public static PartyBoostManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PartyBoostListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PartyBoostListener listener) {
        listeners.remove(listener);
    }

    public boolean isStereoIntroShown() {
        return stereoIntroShown;
    }

    public void setStereoIntroShown(boolean shown) {
        stereoIntroShown = shown;
    }

    public SpeakerPartyBoostStatus getStatus() {
        return status;
    }

    /** The connected speakers out of NORMAL role, the main speaker first. */
    public List<JBLDeviceModel> members() {
        List<JBLDeviceModel> members = new ArrayList<>();
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        if (main == null || main.getRole() == null || main.getRole() == DeviceRole.NORMAL) return members;
        members.add(main);
        for (JBLDeviceModel model : DeviceManager.getInstance().getDevices().values()) {
            if (model != main && model.isLEConected() && model.getRole() != null && model.getRole() != DeviceRole.NORMAL) {
                members.add(model);
            }
        }
        return members;
    }

    /** The first speaker that joined the main speaker, or null. */
    public JBLDeviceModel getPartnerDevice() {
        List<JBLDeviceModel> members = members();
        return members.size() > 1 ? members.get(1) : null;
    }

    /**
     * The mode from the members: one speaker on a channel is single stereo; two of one product on
     * channels are a stereo pair; otherwise party by count. Stereo that cannot hold (another model,
     * more speakers) tells the listeners.
     */
    public SpeakerPartyBoostStatus computeStatus() {
        List<JBLDeviceModel> members = members();
        String channel = members.isEmpty() ? null : members.get(0).getLeftRightNoneChannel();
        boolean stereo = LEFT.equals(channel) || RIGHT.equals(channel);
        if (members.size() == 1 && stereo) {
            status = LEFT.equals(channel) ? SpeakerPartyBoostStatus.stereo_only_left : SpeakerPartyBoostStatus.stereo_only_right;
        } else if (members.size() == 2) {
            boolean same = members.get(0).getProductId() != null && members.get(0).getProductId().equals(members.get(1).getProductId());
            if (same && stereo) {
                status = LEFT.equals(channel) ? SpeakerPartyBoostStatus.stereo_left_right : SpeakerPartyBoostStatus.stereo_right_left;
            } else {
                status = same ? SpeakerPartyBoostStatus.party_two_same_speakers : SpeakerPartyBoostStatus.party_two_diff_speakers;
                if (stereo) for (PartyBoostListener listener : listeners) listener.onStereoOneSpeaker();
            }
        } else if (members.size() > 2) {
            status = SpeakerPartyBoostStatus.party_more_speakers;
            if (stereo) for (PartyBoostListener listener : listeners) listener.onStereoTwoSpeakers();
        } else {
            status = SpeakerPartyBoostStatus.party_one_speaker;
        }
        return status;
    }

    /** Every member back to both channels. */
    public void switchToParty() {
        for (JBLDeviceModel model : members()) DeviceManager.getInstance().setChannel(model, null);
        ConnectionManager.getInstance().postState(ConnectionState.SET_CHANNEL_SEND_OUT);
        computeStatus();
    }

    /** The main speaker plays left and its partner right. */
    public void switchToStereo() {
        setSides(true);
    }

    /** The main speaker and its partner change sides. */
    public void swapChannels() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        setSides(main != null && RIGHT.equals(main.getLeftRightNoneChannel()));
    }

    private void setSides(boolean mainLeft) {
        List<JBLDeviceModel> members = members();
        if (members.isEmpty()) return;
        DeviceManager.getInstance().setChannel(members.get(0), mainLeft ? LEFT : RIGHT);
        if (members.size() > 1) DeviceManager.getInstance().setChannel(members.get(1), mainLeft ? RIGHT : LEFT);
        ConnectionManager.getInstance().postState(ConnectionState.SET_CHANNEL_SEND_OUT);
        computeStatus();
    }
}
