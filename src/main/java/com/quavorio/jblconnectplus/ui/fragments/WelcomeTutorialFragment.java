/*
 * Shows the tour as a ViewPager built in code and filled by a TutorialPagerAdapter over the
 * tutorial subtitle array; the adapter's last-page button runs the host activity's back action to
 * leave the tour.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.widget.adapter.TutorialPagerAdapter;

/** The welcome tour of the dashboard: pages to swipe through; the last page's button closes the tour. */
public class WelcomeTutorialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(requireContext());
        pager.setId(R.id.tutorial_view_Pager);
        // The height is 600 pixels, not dp, so the pager's height on screen changes with the
        // display density.
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(requireContext(), R.array.tutorial_sub_title_array);
        // Leaving goes through onBackPressed, so it follows whatever back handling the host
        // activity has.
        adapter.setOnDone(() -> requireActivity().onBackPressed());
        pager.setAdapter(adapter);
        return pager;
    }
}
