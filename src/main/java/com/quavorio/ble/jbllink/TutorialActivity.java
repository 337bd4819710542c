/*
 * Shows a six-page swipeable tutorial. onCreate applies the saved language, inflates the layout
 * and calls init. init wires a ViewPager to MyPagerAdapter, keeps six indicator images in step
 * with page changes, and then fills viewList with the six tutorial views that the adapter serves.
 * The last page's startAction ends the activity and, unless the static fromInfoActivity flag is
 * set, stores false under the FIRST_TIME_RUN_OLD_DEV first-launch preference. onDestroy resets the
 * flag, so it applies to one showing only.
 */
package com.quavorio.ble.jbllink;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialConnect2;
import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialMode3;
import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialRename1;
import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialSwitch4;
import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialUpgrade5;
import com.quavorio.ble.jbllink.uc.tutorial.UCTutorialVoiceControl0;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.utils.UiUtils;

public class TutorialActivity extends BaseActivity<TutorialActivityViewModel> {
    private static final String TAG = TutorialActivity.class.getSimpleName();
    private MyPagerAdapter adapter;
    /**
     * Static, so it is shared across instances and set from outside the activity; it decides
     * whether leaving the last page writes the first-launch preference.
     */
    public static boolean fromInfoActivity = false;

    /**
     * Holds the six page views in display order, and its length is the adapter's page count.
     * Adding a page means growing this array, filling it in initViewList and adding an indicator
     * case in onPageSelected.
     */
    private View[] viewList = new View[6];

    @Override
    protected void onPause() {
        // Applies the fade-in/fade-out pair to the transition under way when the activity pauses;
        // onResume does the same for the transition coming in.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected TutorialActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(TutorialActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language change runs before setContentView, so the layout is inflated after it.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_tutorial);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown, so the next launch writes the preference again unless a
        // caller sets the flag first.
        fromInfoActivity = false;
    }

    private void initViewList() {
        UCTutorialVoiceControl0 uctvoiceControl = new UCTutorialVoiceControl0(this);
        UCTutorialRename1 uctRename = new UCTutorialRename1(this);
        UCTutorialConnect2 uctConnect = new UCTutorialConnect2(this);
        UCTutorialMode3 uctMode = new UCTutorialMode3(this);
        UCTutorialSwitch4 uctSwitch = new UCTutorialSwitch4(this);
        UCTutorialUpgrade5 uctUpgrade = new UCTutorialUpgrade5(this);
        // Only the final page gets an action, and that action is what closes the tutorial.
        uctUpgrade.startAction = new MyAction() {
            @Override
            public void OnAction() {
                // When opened from the info screen the preference is left as it is; otherwise
                // FIRST_TIME_RUN_OLD_DEV is stored as false before the activity finishes.
                if (!fromInfoActivity)
                    JBLConnectPreferences.setFirstTimeLaunchBoolean("FIRST_TIME_RUN_OLD_DEV", false, TutorialActivity.this);
                finish();
            }
        };

        viewList[0] = uctvoiceControl;
        viewList[1] = uctRename;
        viewList[2] = uctConnect;
        viewList[3] = uctMode;
        viewList[4] = uctSwitch;
        viewList[5] = uctUpgrade;
    }

    ViewPager viewpager;
    LinearLayout layoutIndicator;
    ImageView ivIndicator0;
    ImageView ivIndicator1;
    ImageView ivIndicator2;
    ImageView ivIndicator3;
    ImageView ivIndicator4;
    ImageView ivIndicator5;

    private void init() {
        viewpager = (ViewPager) findViewById(R.id.viewPager);
        layoutIndicator = (LinearLayout) findViewById(R.id.layoutIndicator);
        ivIndicator0 = (ImageView) findViewById(R.id.ivIndicator0);
        ivIndicator1 = (ImageView) findViewById(R.id.ivIndicator1);
        ivIndicator2 = (ImageView) findViewById(R.id.ivIndicator2);
        ivIndicator3 = (ImageView) findViewById(R.id.ivIndicator3);
        ivIndicator4 = (ImageView) findViewById(R.id.ivIndicator4);
        ivIndicator5 = (ImageView) findViewById(R.id.ivIndicator5);
        adapter = new TutorialActivity.MyPagerAdapter();
        viewpager.setAdapter(adapter);
        // The change listener is attached only after this call, so the first indicator is selected
        // by hand rather than through onPageSelected.
        viewpager.setCurrentItem(0);
        ivIndicator0.setSelected(true);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator is selected for positions 0 to 5; any other position
                // leaves the indicators as they were.
                if (position == 0) {
                    ivIndicator0.setSelected(true);
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                    ivIndicator4.setSelected(false);
                    ivIndicator5.setSelected(false);
                } else if (position == 1) {
                    ivIndicator0.setSelected(false);
                    ivIndicator1.setSelected(true);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                    ivIndicator4.setSelected(false);
                    ivIndicator5.setSelected(false);
                } else if (position == 2) {
                    ivIndicator0.setSelected(false);
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(true);
                    ivIndicator3.setSelected(false);
                    ivIndicator4.setSelected(false);
                    ivIndicator5.setSelected(false);
                } else if (position == 3) {
                    ivIndicator0.setSelected(false);
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(true);
                    ivIndicator4.setSelected(false);
                    ivIndicator5.setSelected(false);
                } else if (position == 4) {
                    ivIndicator0.setSelected(false);
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                    ivIndicator4.setSelected(true);
                    ivIndicator5.setSelected(false);
                } else if (position == 5) {
                    ivIndicator0.setSelected(false);
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                    ivIndicator4.setSelected(false);
                    ivIndicator5.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the adapter is attached. getTutorialView returns whatever the array holds,
        // null before this call, so viewList must be filled before the pager builds its pages.
        initViewList();
    }

    private View getTutorialView(int position) {
        return viewList[position];
    }

    @Override
    public void onChanged(Object o) {

    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Because getCount equals viewList.length, positions run 0 to 5 and the modulo leaves
            // them unchanged, e.g. 5 % 6 = 5.
            int myPos = position % viewList.length;
            View view = getTutorialView(myPos);
            // Each page is a single prebuilt view, so it is added to the pager and returned as its
            // own key; isViewFromObject then matches by identity.
            container.addView(view);
            return view;
        }

        /**
         * Detaches the view the pager is dropping. The view object stays in viewList and is
         * re-added as it is if that page is instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

    }
}
