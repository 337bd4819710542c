/*
 * Shows a party mode panel with the main speaker's name and picture on the left and a partner name
 * or an "other speakers" label on the right. onCreateView reads the main device once, picks a
 * vertical or horizontal layout from DeviceImages.isVertical, and fills the left side.
 * onPartyStateChanged, called through BasePartyFragment, fills the right name according to the
 * party status.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.logging.Logger;
import com.quavorio.jblconnectplus.util.DeviceImages;
import com.quavorio.jblconnectplus.util.PartyBoostManager;

public class PBMoreSpeakersFragment extends BasePartyFragment implements View.OnClickListener {

    public static final String TAG = "PBMoreSpeakersFragment";

    TextView leftSpeakerName;
    TextView rightSpeakerName;
    ImageView partyGenericIcon;

    ImageView deviceImage;
    /**
     * Main device captured in onCreateView; when it is null the left side keeps the layout's
     * defaults.
     */
    JBLDeviceModel model;

    private void initView(View view) {
        leftSpeakerName = (TextView) view.findViewById(R.id.name_left_spk);
        rightSpeakerName = (TextView) view.findViewById(R.id.name_right_spk);
        partyGenericIcon = (ImageView) view.findViewById(R.id.party_generic);
        deviceImage = view.findViewById(R.id.device_img);
    }

    private void updateSpeakerViews() {
        if (model != null) {
            leftSpeakerName.setText(model.getDeviceName());
            deviceImage.setImageResource(DeviceImages.getDeviceImage(getActivity(), model));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        model = DeviceManager.getInstance().getMainDevice();
        // Falls back to the horizontal layout when there is no main device.
        boolean isVertical = false;
        if (model != null) {
            isVertical = DeviceImages.isVertical(getActivity(), model);
            Logger.debug(TAG, "mModel != null isVertical = " + isVertical);
        } else {
            Logger.debug(TAG, "mModel == null");
        }
        Logger.debug(TAG, "isVertical = " + isVertical);
        View view = null;
        if (isVertical) {
            view = inflater.inflate(R.layout.fragment_pb_more_speakers_v, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_pb_more_speakers_h, container, false);
        }
        view.setOnClickListener(this);
        // initView must run before updateSpeakerViews, which writes to the views it finds.
        initView(view);
        updateSpeakerViews();

        return view;
    }

    @Override
    public void onPartyStateChanged(SpeakerPartyBoostStatus mode) {
        super.onPartyStateChanged(mode);
        // A null status leaves the right name unchanged.
        if (mode == null) {
            return;
        }
        if (mode == SpeakerPartyBoostStatus.party_more_speakers) {
            String other = getString(R.string.other_speakers_text);
            // Removes every plus sign and every space from the label; the plus needs escaping
            // because it is a regex quantifier. An input of "+ 2 more", for example, becomes
            // "2more".
            rightSpeakerName.setText(other.replaceAll("\\+", "").replaceAll(" ", ""));
        } else if (mode == SpeakerPartyBoostStatus.party_two_diff_speakers || mode == SpeakerPartyBoostStatus.party_two_same_speakers) {

            // In either two-speaker mode the right side shows the partner's name from
            // PartyBoostManager; with no partner it keeps its previous text.
            PartyBoostManager partyBoostManager = PartyBoostManager.getInstance();
            JBLDeviceModel rightsModel = partyBoostManager.getPartnerDevice();
            if (rightsModel != null) {
                rightSpeakerName.setText(rightsModel.getDeviceName());
            }
        }
    }
}
