/*
 * Inflates the single-speaker party page, fills in the main speaker's name and image when there is
 * one, and wires the switch to PartyBoostManager.swapChannels. The party-state callback decides
 * whether the switch shows.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.util.DeviceImages;
import com.quavorio.jblconnectplus.util.PartyBoostManager;

/** Party page with the main speaker alone; on one channel of stereo its switch changes the side. */
public class PBOneSpeakerFragment extends BasePartyFragment {
    /**
     * Kept so onPartyStateChanged can show or hide the switch; it is set in onCreateView.
     */
    private View switchChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pb_one_speaker, container, false);
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        if (model != null) {
            ((TextView) view.findViewById(R.id.device_name)).setText(model.getDeviceName());
            ((ImageView) view.findViewById(R.id.device_img)).setImageResource(DeviceImages.getDeviceImage(getActivity(), model));
        }
        switchChannel = view.findViewById(R.id.switch_ch);
        switchChannel.setOnClickListener(v -> PartyBoostManager.getInstance().swapChannels());
        return view;
    }

    @Override
    public void onPartyStateChanged(SpeakerPartyBoostStatus mode) {
        // Only party_one_speaker hides the switch, and every other state shows it. INVISIBLE keeps
        // its space in the layout, so the page does not shift when the switch toggles.
        switchChannel.setVisibility(mode == SpeakerPartyBoostStatus.party_one_speaker ? View.INVISIBLE : View.VISIBLE);
    }
}
