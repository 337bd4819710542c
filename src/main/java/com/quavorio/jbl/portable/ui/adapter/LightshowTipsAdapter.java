/*
 * Pages through a fixed list of ready-made views in a ViewPager, one view per page. Each page's
 * view is added to the container when the page is created and removed when it is destroyed, and
 * the view itself is the page's key object.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class LightshowTipsAdapter extends PagerAdapter {
    private List<View> list;

    public LightshowTipsAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the same view can
        // be added again.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(list.get(position));
    }

    //判断是否允许返回的object
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
