/*
 * Supplies a ViewPager with exactly two pages, each inflated from its own layout. The inflated
 * view is added to the container and also returned as the page key, which lets destroyItem and
 * isViewFromObject work with the view directly.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.jbl.portable.R;

public class PartyPagerAdapter extends PagerAdapter {


    private final LayoutInflater layoutInflater;

    public PartyPagerAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflates page one up front, so any position other than 0 or 1 would fall back to it;
        // getCount limits positions to 0 and 1.
        @LayoutRes int listingLayout = R.layout.party_pager_page_one_layout;
        View view = layoutInflater.inflate(listingLayout, container, false);
        switch (position) {
            case 0:
                listingLayout = R.layout.party_pager_page_one_layout;
                view = layoutInflater.inflate(listingLayout, container, false);
                break;
            case 1:
                listingLayout = R.layout.party_pager_page_two_layout;
                view = layoutInflater.inflate(listingLayout, container, false);
                break;
        }
        // Appends the view to the container, then returns the view. isViewFromObject and destroyItem
        // rely on that view being the key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the view that instantiateItem returned, so casting it back to View removes
        // that same page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
