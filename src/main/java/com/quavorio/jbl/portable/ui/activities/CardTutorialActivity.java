/*
 * Full-screen tutorial shown as swipeable cards, built from the TutorialData that the view model
 * picks for the main device. initView binds the views and fills a ViewPager adapter with matching
 * lists of images, headers and content. It also keeps a row of dots in step with the selected
 * page, and on the last page the dots give way to a got-it button. Both close and got-it end the
 * screen, and onChanged returns to the main tab when the view model reports a lost device or link.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.adapter.CardTutorialPagerAdapter;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class CardTutorialActivity extends BaseActivity<CardTutorialActivityViewModel> implements View.OnClickListener {

    private ImageView page_close;
    private TextView page_title;

    private ViewPager view_pager;

    private ViewGroup layout;
    private ViewGroup layout_indicator;
    private ViewGroup layout_got_it;

    @Override
    protected CardTutorialActivityViewModel createViewModel() {
        // Taking the view model from this activity's ViewModelStore keeps the same instance across
        // configuration changes.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(CardTutorialActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the inflated layout uses the chosen
        // locale's strings.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_card_tutorial);
        initView();
    }

    private void initView() {
        page_title = findViewById(R.id.page_title);
        page_close = findViewById(R.id.page_close);
        view_pager = findViewById(R.id.view_pager);
        layout = findViewById(R.id.layout);
        layout_indicator = findViewById(R.id.layout_indicator);
        layout_got_it = findViewById(R.id.layout_got_it);

        page_close.setOnClickListener(this);
        layout_got_it.setOnClickListener(this);

        // getTutorialData builds a new TutorialData on each call. While mainDevice is unchanged
        // every call gives the same lists, so the page count, the dot count and the last-page
        // check agree.
        page_title.setText(viewModel.getTutorialData().getTitle());

        CardTutorialPagerAdapter adapter = new CardTutorialPagerAdapter(
                this,
                viewModel.getTutorialData().getImages(),
                viewModel.getTutorialData().getHeader(),
                viewModel.getTutorialData().getContent());

        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last index is the image count minus one: for three images, page 2. INVISIBLE
                // rather than GONE keeps the hidden view's space, so the layout does not shift.
                if (position == viewModel.getTutorialData().getImages().size() - 1) {
                    layout_got_it.setVisibility(View.VISIBLE);
                    layout_indicator.setVisibility(View.INVISIBLE);
                } else {
                    layout_got_it.setVisibility(View.INVISIBLE);
                    layout_indicator.setVisibility(View.VISIBLE);
                }
                refreshIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // refreshIndicator is called directly so that the dots for page 0 are drawn at startup.
        view_pager.setCurrentItem(0);
        refreshIndicator(0);
    }

    @Override
    public void onChanged(Object o) {
        // A lost device (PAGE_GOTO_PRODUCT_LIST) and Bluetooth, location or A2DP loss
        // (PAGE_GO_PRODUCT_LIST) both leave this screen, once when both come.
        if ((CardTutorialActivityViewModel.PAGE_GOTO_PRODUCT_LIST.equals(o) || CardTutorialActivityViewModel.PAGE_GO_PRODUCT_LIST.equals(o)) && !isFinishing()) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both listened views come here, so close and got-it behave the same, with any exit
        // transition played.
        finishAfterTransition();
    }

    /**
     * Rebuilds every dot from scratch: with three images and checkedIndex 1 the row is grey,
     * orange, grey. Each dot gets 3dp on both sides, which puts 6dp between neighbours.
     */
    private void refreshIndicator(int checkedIndex) {
        layout_indicator.removeAllViews();
        for (int i = 0; i < viewModel.getTutorialData().getImages().size(); i++) {
            ImageView indicator = new ImageView(this);
            int padding = ScreenUtil.dip2px(this, 3.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding;
            params.rightMargin = padding;
            if (i == checkedIndex) {
                indicator.setImageResource(R.drawable.indicator_orange);
            } else {
                indicator.setImageResource(R.drawable.indicator_grey_2);
            }
            layout_indicator.addView(indicator, params);
        }
    }
}
