/*
 * Supplies ViewPager pages for a tutorial, each inflated from card_tutorial_item and filled with
 * the image, title and text resource ids found at the same position in three parallel lists. The
 * page count comes from the image list alone, so the title and content lists must be at least as
 * long. Each page's view serves as its own key: instantiateItem returns it, isViewFromObject
 * compares identity, and destroyItem removes it from the container.
 */
package com.quavorio.jbl.portable.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.jbl.portable.R;

import java.util.List;

public class CardTutorialPagerAdapter extends PagerAdapter {
    private List<Integer> mImages, mHeader, mContent;
    private Context mContext;

    public CardTutorialPagerAdapter(Context context, List<Integer> resId, List<Integer> title ,List<Integer> content) {
        mContext = context;
        mImages = resId;
        mHeader = title;
        mContent = content;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_tutorial_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        imageView.setImageResource(mImages.get(position));
        tvTitle.setText(mHeader.get(position));
        tvContent.setText(mContent.get(position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
