/*
 * Drives a two-page ViewPager tutorial for pairing. Each page is inflated from the same layout and
 * given a header, footer text and image chosen by its position. instantiateItem adds the view to
 * the container and returns the view itself as the page key, which isViewFromObject matches by
 * identity and destroyItem removes again.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.jbl.portable.R;

public class PairTutorialPagerAdapter extends PagerAdapter {

    Context mContext;
    private int type;

    public PairTutorialPagerAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.pager_pair_item, container, false);

        TextView headerText = view.findViewById(R.id.header_text);
        TextView footerInfoText = view.findViewById(R.id.footer_info_text);
        ImageView helpSpeakerImage = view.findViewById(R.id.help_speaker_image);
        // Only positions 0 and 1 are filled; any other position would keep the layout's default
        // text and image, and getCount stops the pager from asking for one.
        switch (position) {

            case 0:

                headerText.setText(R.string.help_screen_2_header_text);
                footerInfoText.setText(R.string.press_bt_des);
                helpSpeakerImage.setImageResource(R.drawable.bt_prevspeakers);

                break;

            case 1:

                headerText.setText(R.string.help_screen_3_header_text2);
                footerInfoText.setText(R.string.help_screen_3_footer_text2);
                helpSpeakerImage.setImageResource(R.drawable.pair_device_android);

                break;
        }
        // The pager does not attach pages itself, so the view must be added here and then
        // returned, letting isViewFromObject recognise it by reference.
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The cast expects the root of pager_pair_item to be a RelativeLayout; any other root type
        // would throw ClassCastException when a page is dropped.
        collection.removeView((RelativeLayout) view);
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
