/*
 * Inflates the shared party guide layout, sets its header and description to the nearby-speakers
 * texts, and makes the close icon pop one entry off a back stack.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.R;

/** How to find nearby speakers for a party or stereo pair; close pops it from the given fragment manager. */
public class StereoHelpFragment extends Fragment {
    private FragmentManager fragmentManager;

    /**
     * Lets a host that added this fragment through another manager say which one holds its
     * back-stack entry; without it, the close icon uses the fragment's own manager.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_party_ble_guide, container, false);
        ((TextView) root.findViewById(R.id.tv_header)).setText(R.string.find_nearby_speakers);
        ((TextView) root.findViewById(R.id.tv_desc)).setText(R.string.introduction_overlay_nearby_context2);
        root.findViewById(R.id.iv_close).setOnClickListener(v -> (fragmentManager != null ? fragmentManager : getFragmentManager()).popBackStack());
        return root;
    }
}
