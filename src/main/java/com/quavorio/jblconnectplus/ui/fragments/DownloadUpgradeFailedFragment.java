package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;

/** The firmware update failed; the argument FAIL says why (e.g. OTA_CONNECTION_FAILED). */
public class DownloadUpgradeFailedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_message_cp_upgrade, container, false);
        String reason = getArguments() == null ? null : getArguments().getString("FAIL");
        ((TextView) view.findViewById(R.id.upgrade_message_cp_upgrade))
                .setText(getString(R.string.upgrade_failed) + (reason == null ? "" : " (" + reason + ")"));
        return view;
    }

    /** Back leaves the update screens for the screen shown before the update. */
    public void handleBackPressed() {
        getParentFragmentManager().popBackStack("UpgradingSpeakerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
