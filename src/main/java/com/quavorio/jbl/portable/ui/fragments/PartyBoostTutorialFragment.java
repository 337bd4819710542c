/*
 * Shows a pager of PartyBoost tutorial pages that PartyBoostTutorialPagerAdapter builds from
 * mainDevice, a field this class inherits. If mainDevice or the host activity is missing, no view
 * is created and the fragment shows nothing. The view model comes from the shared factory, and
 * onChanged ignores updates.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.adapter.PartyBoostTutorialPagerAdapter;

public class PartyBoostTutorialFragment extends BaseFragment<PartyBoostTutorialFragmentViewModel> {
    public static final String TAG = "PartyBoostTutorialFragment";
    private ViewPager viewPager;

    @Override
    protected PartyBoostTutorialFragmentViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(PartyBoostTutorialFragmentViewModel.class);
    }

    @Override
    public void onChanged(Object o) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The adapter needs both values. Returning null from onCreateView is allowed and simply
        // leaves the fragment without a view.
        if (mainDevice == null || activity == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_help_to_connect_bledevice_flip5, container, false);
        viewPager = rootView.findViewById(R.id.speaker_view_pager);

        PartyBoostTutorialPagerAdapter partyBoostTutorialPagerAdapter = new PartyBoostTutorialPagerAdapter(activity, mainDevice);
        viewPager.setAdapter(partyBoostTutorialPagerAdapter);
        viewPager.setCurrentItem(0);
        // Starts on the first page and keeps one neighbouring page on each side built.
        viewPager.setOffscreenPageLimit(1);
        return rootView;
    }


}
