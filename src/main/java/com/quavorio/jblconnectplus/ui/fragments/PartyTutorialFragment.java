/*
 * Returns a white ViewPager built in code whose TutorialPagerAdapter takes its pages from the
 * party_tutorial_pages array; the adapter's done callback pops the parent back stack.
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

/** How party mode works, page by page; the last page's button closes it. */
public class PartyTutorialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(requireContext());
        // The pager needs a view id so the framework can save and restore its state, such as the
        // current page.
        pager.setId(R.id.speaker_view_pager);
        pager.setBackgroundColor(0xFFFFFFFF);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(requireContext(), R.array.party_tutorial_pages);
        adapter.setOnDone(() -> getParentFragmentManager().popBackStack());
        pager.setAdapter(adapter);
        return pager;
    }
}
