package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.interfaces.navigation.NavigationCallback;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.views.adapters.TutorialPagerAdapter2;

/**
 * Tutorial screen shown on first run. It opens the dashboard instead once the "FIRST_TIME_RUN"
 * preference has been cleared by a back press.
 */
public class TutorialActivity extends AppCompatActivity implements NavigationCallback  {
    public static final String TAG = "TutorialActivity";
    private boolean backToDashboard = false;
    private ViewPager viewPager;
    private FrameLayout frameLayout;
    private LinearLayout indicatorLayout;
    private ImageView indicatorImage;
    private JBLDeviceModel deviceModel;

    /**
     * @methodname checkFirstTimeRun()
     * @description This method checks if the tutorial is displayed first time and the  shows the screens.
     * @param void
     * @return void
     */
    private void checkFirstTimeRun() {
        // The preference defaults to true, so a fresh install with no stored value shows the
        // tutorial.
        if (PreferenceStore.getBoolean("FIRST_TIME_RUN", TutorialActivity.this, true)) {
            setOverlayVisible(true);
            setupPager();
        } else
            navigateToDashboard();
    }

    /**
     * @methodname updateIndicator()
     * @description This method updates the indicator for Tutorial screen.
     * @param position is the current position of the Tutorial view pager
     * @return void
     */
    private void updateIndicator(int position) {
        // Only positions 0 to 2 are handled. Position 2 hides the whole indicator row, and other
        // positions leave the indicator unchanged.
        switch (position) {
            case 0:
                indicatorImage.setImageResource(R.drawable.swipe_indicator_1_white);
                break;
            case 1:
                indicatorImage.setImageResource(R.drawable.swipe_indicator_2_white);
                break;
            case 2:
                indicatorLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @methodname setOverlayVisible()
     * @description This method is used to set the view pager overlay visible or not when displaying the Tutorial screens.
     * @param visible boolean, if it is true the overlay will be visible
     * @return void
     */
    private void setOverlayVisible(boolean visible) {
        if (visible) {
            frameLayout.setVisibility(View.VISIBLE);
            // Resets the indicator to the first dot whenever the overlay opens.
            updateIndicator(0);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @methodname restartFirstTimeRunCheck()
     * @description This method starts the check to show the Tutorial screens.
     * @param void
     * @return void
     */
    private void restartFirstTimeRunCheck() {
        checkFirstTimeRun();
    }

    /**
     * @methodname setupPager()
     * @description This method populates the tutorial view pager with the Tutorial screens.
     * @param void
     * @return void
     */
    private void setupPager() {
        TutorialPagerAdapter2 pagerAdapter = new TutorialPagerAdapter2(TutorialActivity.this, TAG);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * @methodname initView()
     * @description This method initializes and sets the all views used in {@link TutorialActivity}.
     * @param void
     * @return void
     */
    private void initView() {
        /** Initialise all UI components*/
        viewPager = findViewById(R.id.tutorial_view_Pager);
        // These views must be bound before restartFirstTimeRunCheck() runs, because
        // setOverlayVisible() uses frameLayout and indicatorImage.
        frameLayout= findViewById(R.id.frame_layout);
        indicatorLayout = findViewById(R.id.layoutIndicator);
        indicatorImage = findViewById(R.id.iv_indicator0);
        deviceModel = DeviceManager.getInstance().getMainDevice();
        // With no main device, the indicator keeps the visibility set in the layout.
        if(deviceModel != null){
            if(!ProductFeatures.isSupported(deviceModel.getProductId(), FeatureType.MULTI_FUNCTION_BUTTON_SUPPORT)){
                // INVISIBLE rather than GONE, so the row keeps its space in the layout.
                indicatorLayout.setVisibility(View.INVISIBLE);
            }else{
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        }

        // Pages fade with their distance from the centre. For example, position 0.25 gives alpha
        // 0.75, and pages at or beyond ±1 are fully transparent.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if ((position <= -1.0f || position >= 1.0f)) {
                    page.setAlpha(0f);
                } else if (position == 0f) {
                    page.setAlpha(1f);
                } else {
                    page.setAlpha(1f - Math.abs(position));
                }
            }
        });

        /** Adding the page selection listener for indicator */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Runs last, after the pager listeners are attached, so the first page selection updates
        // the indicator.
        restartFirstTimeRunCheck();
    }


    /**
     * @methodname navigateToDashboard()
     * @description This method navigates to {@link VMNewDashboardActivity}.
     * @param void
     * @return void
     */
    @Override
    public void navigateToDashboard() {
        Intent intent = new Intent(TutorialActivity.this, VMNewDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Any back press clears the first-run flag, so the tutorial does not auto-show on the next
        // launch.
        PreferenceStore.putBoolean("FIRST_TIME_RUN", false, this);
        // Set from the "backToDashboard" intent extra. When true, back always opens the dashboard
        // and finishes this activity.
        if(backToDashboard){
            navigateToDashboard();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
        }
        else {
            // Default back handling applies only when the fragment back stack is empty.
            super.onBackPressed();
        }
    }

    /**
     * @methodname onCreate()
     * @description This method is invoked when the {@link TutorialActivity} is created.
     * @param savedInstanceState is saved Bundle instance the created activity.
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Intent intent = getIntent();
        // The flag is read only when extras exist, otherwise it stays false.
        if (intent != null && intent.getExtras() != null) {
            backToDashboard = intent.getBooleanExtra("backToDashboard", false);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is tracked only for devices that support the multi-function button.
        if(deviceModel != null && ProductFeatures.isSupported(deviceModel.getProductId(), FeatureType.MULTI_FUNCTION_BUTTON_SUPPORT)){
            Analytics.trackScreen("Welcome Tutorial Screen", this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
