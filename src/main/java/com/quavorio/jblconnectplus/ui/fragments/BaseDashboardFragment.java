package com.quavorio.jblconnectplus.ui.fragments;

import androidx.fragment.app.Fragment;

/** A screen shown in DashboardActivity's container; the host dismisses the overlay screen on request. */
public class BaseDashboardFragment extends Fragment {
    public interface FragmentDismissListener {
        void dismissFragment();
    }
}
