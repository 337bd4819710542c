/*
 * Lists the light-show entries for the activity's mainDevice in a RecyclerView through
 * LightShowShuffleAdapter, which reports item clicks and minimum-limit hits back to this activity.
 * An item click refreshes the list, hides the minimum-limit banner if it is showing, and tells the
 * view model the shuffle changed. The banner slides in and out from the bottom, and any touch on
 * the root layout also hides it. The info icon opens a tips dialog, and an AtomicBoolean that the
 * dialog's listener clears keeps a second copy from opening.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.adapter.LightShowShuffleAdapter;
import com.quavorio.jbl.portable.ui.fragments.GripLightshowTipsFragment;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GripEditLightShowActivity extends BaseActivity<EditLightShowActivityViewModel> implements View.OnClickListener, LightShowShuffleAdapter.ItemClickListener {

    private static final String TAG = "EditLightShowActivity";


    private RecyclerView shuffleRecyclerView;
    private ImageView page_back;
    private ImageView icon_info;
    private LightShowShuffleAdapter lightShowShuffleAdapter;
    private ConstraintLayout parent;
    private GripLightshowTipsFragment lightshowTipsFragment;
    private ConstraintLayout minLimitReachedLayout;

    /**
     * True while the tips dialog is open. getAndSet in showLightShowTips lets only the first tap
     * open one, and the dialog's listener sets it back to false.
     */
    private AtomicBoolean hasLightshowTipsFragment = new AtomicBoolean(false);

    @Override
    protected EditLightShowActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(EditLightShowActivityViewModel.class);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Runs before setContentView, so the layout is inflated after the language change.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        /// fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // With the layout-fullscreen flags above, content draws under the status bar, and colour 0
        // (all ARGB bits clear) makes the bar fully transparent.
        getWindow().setStatusBarColor(0);

        setContentView(R.layout.activity_shuffle_light_show);
        if (mainDevice == null) {
            finish();
        }
        initView();
    }

    private void initView() {
        icon_info = findViewById(R.id.icon_info);
        parent = findViewById(R.id.gd_bg);
        shuffleRecyclerView = findViewById(R.id.shuffle_recycler_view);
        minLimitReachedLayout = findViewById(R.id.minimumLimitReached);
        // The adapter is built over mainDevice and calls back into this activity through
        // ItemClickListener, set on the next line.
        lightShowShuffleAdapter = new LightShowShuffleAdapter(this, mainDevice);
        lightShowShuffleAdapter.setClickListener(this);
        shuffleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        shuffleRecyclerView.setHasFixedSize(true);
        shuffleRecyclerView.setAdapter(lightShowShuffleAdapter);
        icon_info.setOnClickListener(this);
        page_back = findViewById(R.id.page_back);
        page_back.setOnClickListener(this);
        // Any touch on the root hides a visible banner. Returning false leaves the event
        // unconsumed, so normal touch handling still runs.
        parent.setOnTouchListener(((view, motionEvent) -> {
            if (minLimitReachedLayout.getVisibility() == View.VISIBLE) {
                toggleMinLimitLayout(false);
            }
            return false;
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onChanged(Object o) {
        // Status from the observed view model: the product-list status sends the user back to the
        // main tab screen and closes this one.
        if ("PAGE_GO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_back:
                finishAfterTransition();
                break;
            case R.id.icon_info:
                showLightShowTips();
                break;
        }
    }

    private void showLightShowTips() {
        Logger.d(TAG, "  showLightShowTips");

        // getAndSet returns the old value, so only a call that finds false creates and shows the
        // dialog. A repeated tap while it is open does nothing.
        if (!hasLightshowTipsFragment.getAndSet(true)) {
            lightshowTipsFragment = new GripLightshowTipsFragment();
            // The tips content varies with whether the device's product id counts as a grip
            // product id.
            lightshowTipsFragment = GripLightshowTipsFragment.newInstance(DeviceUtils.isGripPid(mainDevice.getDevicePid()));
            lightshowTipsFragment.show(getSupportFragmentManager(), "showLightShowTips");
            // Clearing the flag when the dialog reports back allows the next tap on the info icon
            // to open it again.
            lightshowTipsFragment.setListener(() -> {
                hasLightshowTipsFragment.set(false);
            });
        }

    }

    @Override
    public void onItemClick() {
        // Redraws every row, since the callback does not say which entry changed.
        lightShowShuffleAdapter.notifyDataSetChanged();
        if (minLimitReachedLayout.getVisibility() == View.VISIBLE) {
            toggleMinLimitLayout(false);
        }
        // The view model is told only after the list and banner have been updated locally.
        viewModel.lightShowShuffleChanged();
    }

    @Override
    public void showMinReachedDialog() {
        toggleMinLimitLayout(true);
    }

    private void toggleMinLimitLayout(boolean show) {
        // A fresh Slide is built per call. addTarget limits it to the banner, and
        // beginDelayedTransition on parent animates the visibility change below over 600 ms from
        // the bottom edge.
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600);
        transition.addTarget(minLimitReachedLayout);
        TransitionManager.beginDelayedTransition(parent, transition);
        // GONE takes the banner out of the layout entirely rather than leaving an empty gap.
        minLimitReachedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
