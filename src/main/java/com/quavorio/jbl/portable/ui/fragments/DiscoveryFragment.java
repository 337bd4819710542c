/*
 * Starts the logo pulse when the view is created, and offers restart and finish calls for the
 * host. Both calls check logoView, so they do nothing before onCreateView. The field is not
 * cleared when the view is destroyed.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.quavorio.jbl.portable.R;

/**
 * The searching page of the device list: the logo pulses while the scan looks for speakers.
 */
public class DiscoveryFragment extends Fragment {

    private View logoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        logoView = rootView.findViewById(R.id.image_view_dashboard_logo);
        restartDiscovery();
        return rootView;
    }

    public void restartDiscovery() {
        if (logoView != null) {
            // Each call loads a fresh animation, which replaces whatever animation the logo was
            // running.
            logoView.startAnimation(AnimationUtils.loadAnimation(logoView.getContext(), R.anim.anim_scale_on_slow));
        }
    }

    public void finishDiscovery() {
        if (logoView != null) {
            logoView.clearAnimation();
        }
    }
}
