/*
 * Inflates the two-speaker stereo page with the main speaker's image on both sides and wires the
 * switch to PartyBoostManager.swapChannels. Names are filled only when the party state changes,
 * and each call places the main speaker and its partner on the sides the new mode gives.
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

/** Stereo page of a pair: each speaker on its side; the switch swaps left and right. */
public class PBTwoSpeakersFragment extends BasePartyFragment {
    private TextView leftName;
    private TextView rightName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pb_two_speakers_horizontal, container, false);
        leftName = view.findViewById(R.id.name_left_spk);
        rightName = view.findViewById(R.id.name_right_spk);
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        if (model != null) {
            // Both sides show the main speaker's image; the partner's own image is not looked up.
            int image = DeviceImages.getDeviceImage(getActivity(), model);
            ((ImageView) view.findViewById(R.id.left_spk)).setImageResource(image);
            ((ImageView) view.findViewById(R.id.right_spk)).setImageResource(image);
        }
        view.findViewById(R.id.switch_ch).setOnClickListener(v -> PartyBoostManager.getInstance().swapChannels());
        return view;
    }

    @Override
    public void onPartyStateChanged(SpeakerPartyBoostStatus mode) {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        JBLDeviceModel partner = PartyBoostManager.getInstance().getPartnerDevice();
        // If either speaker is missing, the names stay as they were.
        if (main == null || partner == null) return;
        // Only stereo_right_left puts the main speaker on the right, and any other mode puts it on
        // the left. For example, stereo_right_left gives the partner's name on the left label and
        // the main speaker's on the right.
        boolean mainLeft = mode != SpeakerPartyBoostStatus.stereo_right_left;
        leftName.setText((mainLeft ? main : partner).getDeviceName());
        rightName.setText((mainLeft ? partner : main).getDeviceName());
    }
}
