package com.quavorio.jblconnectplus.nearby;

import androidx.fragment.app.Fragment;

import com.quavorio.jbl.portable.model.AddNearbyType;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.util.PartyBoostManager;
import com.quavorio.sdk.utils.DeviceRole;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby list of the PartyBoost screen: the speakers that could join the main speaker, and the
 * join itself (connect, then switch the speaker's PartyBoost on).
 */
public class NearbyController {
    /** For the nearby list of this screen. */
    public NearbyController(Fragment fragment) {
    }

    public List<JBLDeviceModel> getNearbyDevices() {
        return new ArrayList<>(DeviceManager.getInstance().getPossibleDevices().values());
    }

    /** What joining this speaker does to the current mode (stereo ones ask first). */
    public AddNearbyType getStereoType(JBLDeviceModel model) {
        SpeakerPartyBoostStatus status = PartyBoostManager.getInstance().computeStatus();
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        switch (status) {
            case stereo_only_left:
            case stereo_only_right:
                return main != null && model.getProductId().equals(main.getProductId())
                        ? AddNearbyType.none : AddNearbyType.stereo_only_one_to_party_two;
            case stereo_left_right:
            case stereo_right_left:
                return AddNearbyType.stereo_two_to_party_more;
            case party_one_speaker:
                return AddNearbyType.party_one_to_party_two;
            default:
                return AddNearbyType.none;
        }
    }

    public void connect(final JBLDeviceModel model) {
        // it joins the main speaker: its role changes must not make it the main one
        model.setIsMasterSpeaker(false);
        model.connectBLESlave(true, connected -> {
            ConnectionManager events = ConnectionManager.getInstance();
            if (!connected) {
                events.postState(ConnectionState.NEAR_BY_SPEAKER_CONNECT_FAILED);
                return;
            }
            CommandCodes.setCommand(CommandCodes.PARTYBOOST_SWITCH, new byte[]{0x01});
            if (!model.writeCharacteristic(CommandCodes.getCommand())) {
                events.postState(ConnectionState.NEAR_BY_SPEAKER_SEND_FAILED);
                return;
            }
            model.setRole(DeviceRole.SLAVE);
            DeviceManager.getInstance().getDevices().put(model.getMacKey(), model);
            events.postState(ConnectionState.NEAR_BY_SPEAKER_SEND_SUCCESS);
        });
    }
}
