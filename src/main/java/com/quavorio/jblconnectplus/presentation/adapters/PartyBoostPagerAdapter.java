/*
 * Pager adapter whose pages and titles are replaced as a whole by setData. The page count follows
 * the fragment list.
 */
package com.quavorio.jblconnectplus.presentation.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The PartyBoost screen's pages (party, stereo) and their titles. */
public class PartyBoostPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles and fragments are paired by index. titles must be at least as long as fragments, or
     * getPageTitle throws for the extra pages.
     */
    private String[] titles = {};
    private List<Fragment> fragments = new ArrayList<>();

    public PartyBoostPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    public void setData(String[] titles, List<Fragment> fragments) {
        this.titles = titles;
        this.fragments = fragments;
        // notifyDataSetChanged makes the pager ask again for the count and the pages.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
