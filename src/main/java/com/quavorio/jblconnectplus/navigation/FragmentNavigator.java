/*
 * Process-wide registry that hands out one fragment per name for the current fragment manager.
 * getFragment builds a fragment on the first request for a name and returns that same instance
 * afterwards. setFragmentManager empties the cache, so a new host gets new fragments. The class
 * runs no transactions itself; callers use getFragmentManager for those.
 */
package com.quavorio.jblconnectplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.jbl.portable.ui.fragments.PairTutorialFragment;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;
import com.quavorio.jblconnectplus.ui.fragments.BluetoothDisabledFragment;
import com.quavorio.jblconnectplus.ui.fragments.DiscoveryFragment;
import com.quavorio.jblconnectplus.ui.fragments.DownloadUpgradeFailedFragment;
import com.quavorio.jblconnectplus.ui.fragments.TransparentDashboardFragment;
import com.quavorio.jblconnectplus.ui.fragments.UpgradingFragment;

import java.util.HashMap;
import java.util.Map;

/** The fragment manager of the hub activity that shows the named fragments, and those fragments. */
public class FragmentNavigator {
    /**
     * Created eagerly and shared by all callers. Its fields are read and written without locking.
     */
    private static final FragmentNavigator INSTANCE = new FragmentNavigator();
    private FragmentManager fragmentManager;
    /**
     * Cache keyed by the requested name, so two aliases such as DashboardHomeFragment and
     * NewDashboardHomeFragment each hold their own instance.
     */
    private final Map<String, Fragment> fragments = new HashMap<>();

    public static FragmentNavigator getInstance() {
        return INSTANCE;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** A new host: its fragments are made afresh. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Clearing the cache keeps fragments made for an old host from being handed to the new
        // one.
        fragments.clear();
    }

    /** The host's fragment of that name, made on first use with the given arguments. */
    public Fragment getFragment(String name, Bundle bundle) {
        // The bundle only counts on the first call for a name. Later calls return the cached
        // fragment with its original arguments and ignore the new bundle.
        Fragment fragment = fragments.get(name);
        if (fragment == null) {
            switch (name) {
                case "DiscoveryFragment":
                    fragment = new DiscoveryFragment();
                    break;
                case "BluetoothDisabled":
                    fragment = new BluetoothDisabledFragment();
                    break;
                case "DownloadUpgradeFailedFragment":
                    fragment = new DownloadUpgradeFailedFragment();
                    break;
                case "AutomationUpgradingSpeakerFragment":
                    fragment = new UpgradingFragment();
                    break;
                case "DashboardHomeFragment":
                case "NewDashboardHomeFragment":
                    fragment = new BannerFragment();
                    break;
                case "HelpToConnectBLEDeviceFragment":
                case "PairTutorialFragment":
                    fragment = new PairTutorialFragment();
                    break;
                case "TransparentDashboardFragment":
                    fragment = new TransparentDashboardFragment();
                    break;
                default:
                    // Unknown names throw instead of returning null, and nothing is cached for
                    // them.
                    throw new IllegalArgumentException("no fragment " + name);
            }
            // Arguments are set before the fragment is cached, so no caller can get it without
            // them.
            fragment.setArguments(bundle);
            fragments.put(name, fragment);
        }
        return fragment;
    }
}
