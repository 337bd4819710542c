package com.quavorio.jblconnectplus.ui.fragments;

/** A see-through screen laid over the dashboard; dismissing it takes it off the back stack. */
public class TransparentDashboardFragment extends BaseDashboardFragment {
    public void dismissFragment() {
        if (isAdded()) getParentFragmentManager().popBackStack();
    }
}
