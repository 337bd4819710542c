package com.quavorio.jblconnectplus.navigation;

import androidx.fragment.app.FragmentManager;

/** The fragment manager of the hub activity that shows the named fragments. */
public class FragmentNavigator {
    private static final FragmentNavigator INSTANCE = new FragmentNavigator();
    private FragmentManager fragmentManager;

    public static FragmentNavigator getInstance() {
        return INSTANCE;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
