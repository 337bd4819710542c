/*
 * Runs the light-show editing screen: a horizontal strip of package cards and a vertical list of
 * that package's patterns, both filled from mainDevice's LightShowPackage. Swiping to a card and
 * tapping pattern cells or switches turn into device commands on the view model. Events from the
 * view model arrive in onChanged as strings and refresh the active package and playing pattern.
 * onCreate builds both lists and mCardScaleHelper before onResume first refreshes them, and it
 * turns pattern notifications on; onDestroy turns them off.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.editpattern.CardScaleHelper;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.adapter.LightShowPackageEditAdapter;
import com.quavorio.jbl.portable.ui.adapter.LightShowPatternNewAdapter;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.utils.DeviceUtils;

/**
 * Receives view-model events through onChanged and handles the close button as its own click
 * listener.
 */
public class EditLightActivity extends BaseActivity<EditLightShowActivityViewModel>
                                implements View.OnClickListener{

    private static final String TAG = "EditLightShowActivity";
    private static final int PACKAGE_GRID_COLS = 4;
    private static final int PATTERN_GRID_COLS = 3;
    private TextView page_title;
    private ImageView page_close;
    /**
     * Byte sent by onCreate to turn pattern notifications on; disable_notify_pattern below is the
     * byte onDestroy sends to turn them off.
     */
    private Byte enable_notify_pattern = 0x01;
    private Byte disable_notify_pattern = 0x00;

    private RecyclerView package_recycler_view;
    private RecyclerView pattern_recycler_view;

    private LightShowPackageEditAdapter packageAdapter;
    private LightShowPatternNewAdapter patternAdapter;

    /**
     * Created in initLightShowLibrary during onCreate; refreshLightShowLibrary calls it without a
     * null check, which works only because onResume always follows onCreate.
     */
    private CardScaleHelper mCardScaleHelper = null;



    @Override
    protected EditLightShowActivityViewModel createViewModel(){
        // Uses this activity's own ViewModelStore with the shared factory, so the same view model
        // instance is returned across configuration changes.
        return new ViewModelProvider(getViewModelStore(),BaseViewModelFactory.getInstance()).get(EditLightShowActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar, which is then made transparent so the
        // content shows through it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_edit_light_show);
        initView();
        initLightShowLibrary();
        initPatternLibrary();
        // Sent only after both lists are built; the matching disable byte is sent in onDestroy.
        viewModel.sendCommandForEnableNotifyPattern(enable_notify_pattern);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.sendCommandForEnableNotifyPattern(disable_notify_pattern);
    }

    private void initView() {
        page_title = findViewById(R.id.page_title);
        page_close = findViewById(R.id.page_close);
        page_close.setOnClickListener(this);
    }


    protected void initLightShowLibrary() {
        package_recycler_view = findViewById(R.id.package_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(EditLightActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCardScaleHelper = new CardScaleHelper();
        // The helper reports the settled card position through OnSwapListener, which is registered
        // below only when package data exists.
        mCardScaleHelper.attachToRecyclerView(package_recycler_view);
        package_recycler_view.setLayoutManager(mLayoutManager);
        Logger.d(TAG, "  initLightShowLibrary1");
        // With no device or no package data, packageAdapter stays null; refreshLightShowLibrary
        // checks for that before using it.
        if (mainDevice != null && mainDevice.getLightShowPackage() != null) {
            Logger.d(TAG, "  initLightShowLibrary3");
            packageAdapter = new LightShowPackageEditAdapter(EditLightActivity.this,mainDevice.getLightShowPackage(),makeLightShowLibraryDrawable(),findViewById(R.id.gd_bg));
            package_recycler_view.setAdapter(packageAdapter);
            mCardScaleHelper.setOnSwapListener(new CardScaleHelper.OnSwapListener() {
                @Override
                public void OnSwap(int position) {
                    // The swapped position indexes getPackageList() directly, so the adapter's
                    // card order has to match that list's order.
                    LightPackageItem packageItem = mainDevice.getLightShowPackage().getPackageList().get(position);
                    viewModel.sendCommandForSwitchPackage(packageItem.getPackageId());
                }
            });
        } else {
            Logger.d(TAG, "  initLightShowLibrary2");
        }
    }


    protected void initPatternLibrary() {
        pattern_recycler_view = findViewById(R.id.pattern_recycler_view);
        LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(EditLightActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pattern_recycler_view.setLayoutManager(mLayoutManager);
        Logger.d(TAG, "  initLightShowLibrary1");
        // Same guard as the package list: without package data patternAdapter stays null, and the
        // refresh and onChanged paths skip it.
        if (mainDevice != null && mainDevice.getLightShowPackage() != null) {
            Logger.d(TAG, "  initLightShowLibrary3");
            patternAdapter = new LightShowPatternNewAdapter(EditLightActivity.this);
            pattern_recycler_view.setAdapter(patternAdapter);
            // Each callback maps to one view-model command: normal cells send only the ids, canvas
            // cells and switches send the whole items, and the canvas switch also passes its state
            // byte.
            patternAdapter.setListener(new LightShowPatternNewAdapter.OnItemClickListener() {
                @Override
                public void onNormalCellClick(LightPackageItem packageItem, LightPatternItem patternItem) {
                    viewModel.sendCommandForPreviewPattern(packageItem.getPackageId(),patternItem.getPatternId());
                }

                @Override
                public void onCanvasCellClick(LightPackageItem packageItem, LightPatternItem patternItem) {
                    viewModel.sendCommandForPreviewCanvasPattern(packageItem,patternItem);
                }

                @Override
                public void onNormalSwitchClick(LightPackageItem packageItem) {
                    viewModel.sendCommandForLightShowLibrary(packageItem);
                }

                @Override
                public void onCanvasSwitchClick(LightPackageItem packageItem, LightPatternItem patternItem, byte switchState) {
                    viewModel.sendCommandForCanvas(packageItem,patternItem,switchState);
                }
            });
        } else {
            Logger.d(TAG, "  initLightShowLibrary2");
        }
    }


    /**
     * Builds the top-to-bottom background gradient for one package from its two colour strings.
     * Each string is parsed on its own, so a bad one falls back alone: start "#FF0000" with end
     * "xyz" gives red fading into the fallback value.
     */
    private GradientDrawable makeLightShowLibraryDrawable(LightPackageItem packageItem) {
        int startColor = 0xFFFF00FF;
        int endColor = 0xFFFF00FF;
        String start = packageItem.getGradientS();
        String end = packageItem.getGradientE();
        // Color.parseColor throws on a malformed or missing string; catching any exception keeps
        // the fallback colour instead of crashing the screen.
        try {
            startColor = Color.parseColor(start);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable startColor = " + start);
            e.printStackTrace();
        }

        try {
            endColor = Color.parseColor(end);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable endColor = " + end);
            e.printStackTrace();
        }

        int[] colors = new int[]{startColor, endColor};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        return gd;
    }


    /**
     * Builds the diagonal card gradient for the whole device, with colours looked up by the
     * device's product id and model id. It reads mainDevice without a null check; its only caller
     * runs inside the mainDevice != null branch.
     */
    private GradientDrawable makeLightShowLibraryDrawable() {
        int startColor = 0xFFFF00FF;
        int endColor = 0xFFFF00FF;
        String devicePID = mainDevice.getDevicePid();
        String deviceMID = mainDevice.getDeviceMid();
        String start = DeviceUtils.getProductItem(devicePID).getStartColor(deviceMID);
        String end = DeviceUtils.getProductItem(devicePID).getEndColor(deviceMID);
        try {
            startColor = Color.parseColor(start);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable startColor = " + start);
            e.printStackTrace();
        }

        try {
            endColor = Color.parseColor(end);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable endColor = " + end);
            e.printStackTrace();
        }

        int[] colors = new int[]{startColor, endColor};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        // Converts 12dp to pixels for the screen density, so the corners look the same on every
        // display.
        gd.setCornerRadius(ScreenUtil.dip2px(this, 12));
        return gd;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume so that the cards and pattern list show the device's current
        // active package and pattern.
        refreshLightShowLibrary();
        refreshLightShowPatter();
    }

    /**
     * Brings the package strip in line with the active package: it highlights that card, repaints
     * gd_bg with the package's own gradient and moves the helper to the package's index. Nothing
     * changes while any part of the chain is null.
     */
    private void refreshLightShowLibrary(){
        if(mainDevice != null){
            LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
            if(lightShowPackage != null){
                LightPackageItem lightPackageItem = lightShowPackage.getActivePackageItem();
                if(lightPackageItem != null){
                    if(packageAdapter != null){
                        packageAdapter.setActivePackageId(lightPackageItem.getPackageId());
                    }
                    findViewById(R.id.gd_bg).setBackground(makeLightShowLibraryDrawable(lightPackageItem));
                    // getPackageIndexById is called statically on the class, not on the
                    // lightShowPackage instance fetched above.
                    mCardScaleHelper.setCurrentItemPos(LightShowPackage.getPackageIndexById(lightPackageItem.getPackageId()));
                }
            }
        }
    }

    /**
     * Points the pattern list at the active package first, then marks the playing pattern. A null
     * or empty active pattern id leaves the current marker untouched.
     */
    private void refreshLightShowPatter(){
        if(mainDevice != null){
            LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
            if(lightShowPackage != null){
                LightPackageItem lightPackageItem = lightShowPackage.getActivePackageItem();
                if(lightPackageItem != null){
                    if(patternAdapter != null){
                        patternAdapter.setActivePackage(lightPackageItem);
                    }

                    String patternId = lightPackageItem.getActivePatternId();
                    // TextUtils.isEmpty is true for both null and "", so neither case clears the
                    // marker.
                    if (!TextUtils.isEmpty(patternId)) {
                        if (patternAdapter != null) {
                            patternAdapter.setCurrentPlayingPattern(patternId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onChanged(Object o) {
        // Calling equals on the constant keeps a null event from throwing; it just matches no
        // branch.
        if("PAGE_GO_PRODUCT_LIST".equals(o)){
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }else if("PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS".equals(o)){
            Logger.d(TAG, " LightShowPackage  aa87 onChanged  PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS ");
            refreshLightShowLibrary();
            refreshLightShowPatter();
        } else if ("PAGE_NOTIFY_LED_PATTERN_INFO_STATUS".equals(o)) {
            if (patternAdapter == null || mainDevice == null) {
                return;
            }
            LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
            if (lightShowPackage != null) {
                LightPackageItem activePackage = lightShowPackage.getActivePackageItem();
                if (activePackage != null) {
                    String patternId = activePackage.getActivePatternId();
                    if (!TextUtils.isEmpty(patternId)) {
                        patternAdapter.setCurrentPlayingPattern(patternId);
                        Logger.d(TAG, "  LightShowPackage aa88 onChanged  PAGE_NOTIFY_LED_PATTERN_INFO_STATUS " + patternId);

                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.page_close) {
            // Plays the activity's exit transition, if one is set, before finishing.
            finishAfterTransition();

        }
    }

}
