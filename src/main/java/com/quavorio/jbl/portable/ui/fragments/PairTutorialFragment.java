/*
 * Runs a two-page pairing tutorial with back, close and one action button. onCreate reads
 * "speakerType" into type, which onCreateView hands to PairTutorialPagerAdapter to build the
 * pages. A page-change listener toggles the close icon and relabels the action button. onClick
 * moves through the pages and opens the system Bluetooth settings from the second page. Back
 * leaves the host activity from the first page, and close returns to MainTabActivity.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.adapter.PairTutorialPagerAdapter;

public class PairTutorialFragment extends BaseFragment<PairTutorialFragmentViewModel> implements View.OnClickListener {
    public static final String TAG = "PairTutorialFragment";
    private ViewPager viewPager;
    private ImageView image_view_settings_back;
    private ImageView image_view_settings_close;

    /**
     * Stays -1 only when there is no arguments bundle; a bundle without the key makes getInt
     * return 0.
     */
    int type = -1;

    @Override
    protected PairTutorialFragmentViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(PairTutorialFragmentViewModel.class);
    }

    @Override
    public void onChanged(Object o) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, because type is read there when the adapter is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("speakerType");
        }

    }

    TextView gotItTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pair_tutorial, container, false);

        image_view_settings_back = rootView.findViewById(R.id.image_view_settings_back);
        image_view_settings_close = rootView.findViewById(R.id.image_view_settings_close);

        image_view_settings_back.setOnClickListener(this);
        image_view_settings_close.setOnClickListener(this);


        viewPager = rootView.findViewById(R.id.speaker_view_pager);
        gotItTextView = rootView.findViewById(R.id.got_it_text_view);
        gotItTextView.setOnClickListener(this);
        PairTutorialPagerAdapter pairTutorialPagerAdapter = new PairTutorialPagerAdapter(this.getActivity(), type);
        viewPager.setAdapter(pairTutorialPagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps one page on each side of the current page alive, so moving between the two pages
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(1);


        // The listener is added after setCurrentItem(0), and it fires only on a change. The close
        // icon and label on the first page therefore come from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 0 hides close and shows "next". Selecting page 1
                // shows close and the "go to Bluetooth" label.
                if (position == 0) {
                    image_view_settings_close.setVisibility(View.GONE);
                    gotItTextView.setText(R.string.next);
                } else {
                    image_view_settings_close.setVisibility(View.VISIBLE);
                    gotItTextView.setText(R.string.go_to_bluetooth);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.got_it_text_view:
                // On page 0 the button moves to page 1, which fires onPageSelected and relabels
                // it. On page 1 it opens Bluetooth settings. Any other page does nothing.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                } else if (viewPager.getCurrentItem() == 1) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    // A launch failure, such as no activity handling the settings action, is
                    // caught and printed, and the tutorial stays open.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.image_view_settings_back:
                // From page 0 the host activity finishes. Otherwise the pager steps back one page,
                // for example from 1 to 0.
                if (viewPager.getCurrentItem() == 0) {
                    getActivity().finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.image_view_settings_close:
                // MainTabActivity is started first, and then the host activity is finished so it
                // does not stay on the back stack.
                MainTabActivity.backToMainTabActivity(getContext());
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
