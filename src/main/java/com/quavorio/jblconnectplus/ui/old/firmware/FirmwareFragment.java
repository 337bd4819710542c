package com.quavorio.jblconnectplus.ui.old.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;

/** The guide for a speaker whose firmware links on its own button: how to refresh its PartyBoost; close goes back. */
public class FirmwareFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_party_ble_guide, container, false);
        ((TextView) root.findViewById(R.id.tv_header)).setText(R.string.refresh_partyboost);
        ((TextView) root.findViewById(R.id.tv_desc)).setText(R.string.refresh_partyboost_desc_2);
        root.findViewById(R.id.iv_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return root;
    }
}
