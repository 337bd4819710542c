package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;

/** The speaker restarts on its new firmware (a disconnect meanwhile is the upgrade screen's failure). */
public class RestartFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_message_cp_upgrade, container, false);
        ((TextView) view.findViewById(R.id.upgrade_message_cp_upgrade)).setText(R.string.restarting_after_upgrade);
        return view;
    }

    /** Back leaves the update screens for the screen shown before the update. */
    public void handleBackPressed() {
        getParentFragmentManager().popBackStack("UpgradingSpeakerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
