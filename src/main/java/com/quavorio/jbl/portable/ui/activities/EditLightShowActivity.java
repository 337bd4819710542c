/*
 * Lets the user browse the light-show packages and patterns stored on the connected device and
 * preview them. onCreate builds a horizontal, page-snapping package carousel and a vertical
 * pattern list from mainDevice's light-show package, then asks the ViewModel to turn pattern
 * notifications on; onDestroy turns them off again. User actions, such as settling on a carousel
 * page or tapping pattern cells and switches, become ViewModel commands. Device notifications come
 * back through onChanged, which re-reads the active package and pattern and refreshes the
 * adapters, the background gradient and the page indicator. onResume runs the same refresh, so the
 * screen matches the device state whenever it returns to the foreground.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.graphics.Color;
import static com.quavorio.jbl.portable.ui.activities.EditLightShowActivityViewModel.PAGE_GO_PRODUCT_LIST;
import static com.quavorio.jbl.portable.ui.activities.EditLightShowActivityViewModel.PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS;
import static com.quavorio.jbl.portable.ui.activities.EditLightShowActivityViewModel.PAGE_NOTIFY_LED_PATTERN_INFO_STATUS;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.adapter.LightShowPackageEditAdapter;
import com.quavorio.jbl.portable.ui.adapter.LightShowPatternNewAdapter;
import com.quavorio.jbl.portable.ui.customviews.HMIndicatorView;
import com.quavorio.jbl.portable.ui.fragments.LightshowTipsFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class EditLightShowActivity extends BaseActivity<EditLightShowActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "EditLightShowActivity";

    private static final int PACKAGE_GRID_COLS = 4;
    private static final int PATTERN_GRID_COLS = 3;

    private LightShowPackageEditAdapter packageAdapter;
    private LightShowPatternNewAdapter patternAdapter;

    private TextView page_title;
    private ImageView page_back;
    private ImageView page_close;

    private RecyclerView package_recycler_view;
    private RecyclerView pattern_recycler_view;

    /**
     * The two byte values passed to sendCommandForEnableNotifyPattern: enable in onCreate and
     * disable in onDestroy, so notifications stay on only while this screen exists.
     */
    private Byte enable_notify_pattern = (byte) 0x01;
    private Byte disable_notify_pattern = (byte) 0x00;

    private LightshowTipsFragment lightshowTipsFragment;
    /**
     * Set with getAndSet in showLightShowTips so that repeated title taps open at most one tips
     * dialog; it is cleared only by the fragment's listener callback.
     */
    private AtomicBoolean hasLightshowTipsFragment = new AtomicBoolean(false);

    private HMIndicatorView indicator;


    @Override
    protected EditLightShowActivityViewModel createViewModel() {
        // Taking the ViewModel from this activity's ViewModelStore keeps one instance across
        // configuration changes instead of a new one per onCreate.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(EditLightShowActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改语言 global 语言
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        // set the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_edit_light_show);
        initView();
        // Must run before initPatternLibrary, because it stores a parsed package on mainDevice
        // when none exists, and the pattern list only gets an adapter if a package is present.
        initLightShowLibrary();
        initPatternLibrary();
        viewModel.sendCommandForEnableNotifyPattern(enable_notify_pattern);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.sendCommandForEnableNotifyPattern(disable_notify_pattern);
    }

    private void initView() {
        page_title = findViewById(R.id.page_title);
        page_title.setOnClickListener(this);
        page_back = findViewById(R.id.page_back);
        page_back.setOnClickListener(this);
    }

    protected void initLightShowLibrary(){
        indicator = findViewById(R.id.indicator);
        package_recycler_view = findViewById(R.id.package_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        PagerSnapHelper mCardScaleHelper = new PagerSnapHelper();
        // The snap helper stops the carousel on exactly one package card, and the scroll listener
        // below asks this same helper which card it landed on.
        mCardScaleHelper.attachToRecyclerView(package_recycler_view);

        package_recycler_view.setLayoutManager(layoutManager);

        Logger.d(TAG,"  initLightShowLibrary1");
        if (mainDevice == null){
            Logger.d(TAG,"  initLightShowLibrary2 mainDevice");
            return;
        }
        // When the device has no package yet, the literal payload is parsed and stored on
        // mainDevice, so the carousel, the refresh methods and the pattern list all have a package
        // to read.
        if (mainDevice.getLightShowPackage() == null) {
            String packageString = "06010104040102030401ad52ff020505080605070901fabc030303030b0a0c01ff6c00040404141315160100cbff0505050d110e0f10010052ffc10500000001000200030004";
            LightShowPackage lightShowPackage = LightShowPackage.parsePackageFromPayload(packageString);
            mainDevice.setLightShowPackage(lightShowPackage);
            Logger.d(TAG,"  initLightShowLibrary3");
        }
        Logger.d(TAG,"  initLightShowLibrary4");
        LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
        // One indicator dot for each package in the carousel.
        indicator.setCount(lightShowPackage.getPackageCount());
        Logger.d(TAG,"  initLightShowLibrary3");
        // The adapter gets the device-coloured gradient from the no-argument overload, plus the
        // gd_bg view whose background refreshLightShowLibrary later replaces.
        packageAdapter = new LightShowPackageEditAdapter(this, lightShowPackage, makeLightShowLibraryDrawable(), findViewById(R.id.gd_bg));
        package_recycler_view.setAdapter(packageAdapter);

        package_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Logger.d(TAG,"  onScroll newState = "+newState);

                if(packageAdapter != null){
                    // The left/right arrows are hidden while the list is dragged or still settling
                    // and shown again once it is idle, which is also the only moment a package
                    // switch is sent.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        packageAdapter.showLeftRight(false);
                    } else {
                        packageAdapter.showLeftRight(true);
                        View snapView = mCardScaleHelper.findSnapView(layoutManager);
                        if (snapView != null) {
                            int position = layoutManager.getPosition(snapView);
                            int childCount = layoutManager.getChildCount();
                            Logger.d(TAG, "  onScroll position = " + position);
                            // The bounds check keeps getPackageList().get(position) inside the
                            // list; a snapped view without an adapter position yields NO_POSITION
                            // and is skipped.
                            if (position != RecyclerView.NO_POSITION && position < lightShowPackage.getPackageCount()) {
                                indicator.setCurrent(position);

                                LightPackageItem packageItem =  lightShowPackage.getPackageList().get(position);
                                if (packageItem != null) {
                                    // Settling on a page switches the device to that package, so
                                    // swiping alone selects a package. Any later notification then
                                    // refreshes the screen through onChanged.
                                    viewModel.sendCommandForSwitchPackage(packageItem.getPackageId());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.d(TAG,"  onScroll dx = "+dx);

            }
        });
    }
    protected void initPatternLibrary(){
        pattern_recycler_view = findViewById(R.id.pattern_recycler_view);

        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        pattern_recycler_view.setLayoutManager(layoutManager);

        Logger.d(TAG,"  initLightShowLibrary1");
        // After initLightShowLibrary this fails only when mainDevice is null, and then
        // patternAdapter stays null, which is why every later use checks it.
        if (mainDevice == null || mainDevice.getLightShowPackage() == null){
            Logger.d(TAG,"  initLightShowLibrary2");
            return;
        }
        Logger.d(TAG,"  initLightShowLibrary3");
        patternAdapter = new LightShowPatternNewAdapter(this);
        pattern_recycler_view.setAdapter(patternAdapter);
        // Normal cells and switches send package and pattern ids, while canvas cells and switches
        // pass the whole items, plus the switch byte for a canvas switch.
        patternAdapter.setListener(new LightShowPatternNewAdapter.OnItemClickListener() {
            @Override
            public void onNormalCellClick(LightPackageItem item, LightPatternItem pattern) {
                viewModel.sendCommandForPreviewPattern(item.getPackageId(), pattern.getPatternId());
            }

            @Override
            public void onCanvasCellClick(LightPackageItem item, LightPatternItem pattern) {
                viewModel.sendCommandForPreviewCanvasPattern(item, pattern);
            }

            @Override
            public void onNormalSwitchClick(LightPackageItem item) {
                viewModel.sendCommandForLightShowLibrary(item);
            }

            @Override
            public void onCanvasSwitchClick(LightPackageItem item, LightPatternItem pattern, byte switchStatus) {
                viewModel.sendCommandForCanvas(item, pattern, switchStatus);
            }
        });
    }

    /**
     * Builds a top-to-bottom gradient from the item's two colour strings, ending in light grey; a
     * string that fails to parse leaves that stop magenta.
     */
    private GradientDrawable makeLightShowLibraryDrawable(LightPackageItem item){
        String sStartColor = item.getGradientS();
        String sEndColor = item.getGradientE();
        int startColor = Color.MAGENTA;
        int endColor = Color.MAGENTA;

        try {
            startColor = Color.parseColor(sStartColor);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.d(TAG,"  makeLightShowLibraryDrawable startColor = "+sStartColor);
        Logger.d(TAG,"  makeLightShowLibraryDrawable start = "+startColor);
        try {
            endColor = Color.parseColor(sEndColor);
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.d(TAG,"  makeLightShowLibraryDrawable endColor = "+sEndColor);
        Logger.d(TAG,"  makeLightShowLibraryDrawable end = "+endColor);
        int[] colors = new int[]{startColor, endColor,Color.parseColor("#f5f5f5")};

        // Because o2p0 + o2event always equals origin2end, totalR is always 407 + 405 = 812. With
        // offset 0, o2event = 203.5 and o2p0 = 203.5, giving stops of about 0.25, 0.25 and 0.50.
        // With offset 100, o2event = 253.5 and o2p0 = 153.5, giving about 0.19, 0.31 and 0.50.
        double origin2end = 407;
        double end2side = item.getGradientOffset() + origin2end;
        double o2event = end2side * 0.5;
        double o2p0 = origin2end - o2event;
        double totalR = o2p0+o2event+405;

        float[] positions = new float[]{(float) (o2p0/totalR), (float) (o2event/totalR), (float) (405/totalR)};

        GradientDrawable mGroupDrawable = new GradientDrawable();
        mGroupDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        /*不同的版本*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGroupDrawable.setColors(colors,positions);
        }
        else{
            mGroupDrawable.setColors(colors);
        }
        return mGroupDrawable;
    }
    /**
     * Gradient for the carousel cards, taken from the product entry looked up by the device pid,
     * with the device mid choosing the colour variant; it falls back to magenta like the item
     * overload.
     */
    private GradientDrawable makeLightShowLibraryDrawable(){
        String pid = mainDevice.getDevicePid();
        String filterColor = mainDevice.getDeviceMid();
        String sStartColor = DeviceUtils.getProductItem(pid).getStartColor(filterColor);
        String sEndColor = DeviceUtils.getProductItem(pid).getEndColor(filterColor);
        int startColor = Color.MAGENTA;
        int endColor = Color.MAGENTA;

        try {
            startColor = Color.parseColor(sStartColor);
        }catch (Exception e){
            Logger.d(TAG,"  makeLightShowLibraryDrawable startColor = "+sStartColor);
            e.printStackTrace();
        }
        try {
            endColor = Color.parseColor(sEndColor);
        }catch (Exception e){
            Logger.d(TAG,"  makeLightShowLibraryDrawable endColor = "+sEndColor);
            e.printStackTrace();
        }

        int[] colors = new int[]{startColor, endColor};
        GradientDrawable mGroupDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        // Bounds run from 201 dp above the origin down to 0, and 407 dp wide, with a 12 dp corner
        // radius set next.
        mGroupDrawable.setBounds(0,0- ScreenUtil.dip2px(this,201),ScreenUtil.dip2px(this,407),0);
        mGroupDrawable.setCornerRadius(ScreenUtil.dip2px(this,12));
        return mGroupDrawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs both lists with whatever package and pattern the device reports as active,
        // since either may have changed while the screen was hidden.
        refreshLightShowLibrary();
        refreshLightShowPatter();
    }

    private void refreshLightShowLibrary(){
        if (mainDevice == null){
            return;
        }
        LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
        if (lightShowPackage == null){
            return;
        }
        // Every step below depends on the active package; without one, the adapter, background,
        // scroll position and indicator are left as they are.
        LightPackageItem item = lightShowPackage.getActivePackageItem();
        if (item == null){
            return;
        }
        if (packageAdapter != null) {
            packageAdapter.setActivePackageId(item.getPackageId());
        }
        // The page background takes the active item's own gradient, which replaces the device
        // gradient that the adapter was given.
        findViewById(R.id.gd_bg).setBackground(makeLightShowLibraryDrawable(item));
        if(package_recycler_view != null) {
            // The carousel and the indicator use the same index from getPackageIndexById, so the
            // dot and the visible card stay aligned.
            package_recycler_view.scrollToPosition(LightShowPackage.getPackageIndexById(item.getPackageId()));
        }
        indicator.setCurrent(LightShowPackage.getPackageIndexById(item.getPackageId()));
    }

    private void refreshLightShowPatter(){
        if (mainDevice == null){
            return;
        }
        LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
        if (lightShowPackage == null){
            return;
        }
        LightPackageItem item = lightShowPackage.getActivePackageItem();
        if (item == null){
            return;
        }

        if (patternAdapter != null) {
            // The active package is set before the pattern check, so its patterns are listed even
            // when the device reports no playing pattern.
            patternAdapter.setActivePackage(item);
        }
        String patternId = item.getActivePatternId();
        // An empty or null active pattern id means nothing is marked as playing; the previous mark
        // is left unchanged.
        if (TextUtils.isEmpty(patternId)){
            return;
        }
        if (patternAdapter != null) {
            patternAdapter.setCurrentPlayingPattern(patternId);
        }

    }

    @Override
    public void onChanged(Object o) {
        // Dispatches on the event constant posted by the ViewModel. A product-list event returns
        // to the main tab screen and closes this one.
        if(PAGE_GO_PRODUCT_LIST.equals(o)){
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }else if(PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS.equals(o)){
            Logger.d(TAG," LightShowPackage  aa87 onChanged  PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS ");
            refreshLightShowLibrary();
            refreshLightShowPatter();
        }else if(PAGE_NOTIFY_LED_PATTERN_INFO_STATUS.equals(o)){
            // A pattern-only event moves just the playing mark, without rebuilding the carousel,
            // background or indicator as the package event does.
            if (patternAdapter == null){
                return;
            }
            if (mainDevice == null){
                return;
            }
            LightShowPackage lightShowPackage = mainDevice.getLightShowPackage();
            if (lightShowPackage == null){
                return;
            }
            LightPackageItem item = lightShowPackage.getActivePackageItem();
            if (item == null){
                return;
            }
            String patternId = item.getActivePatternId();
            if (TextUtils.isEmpty(patternId)){
                return;
            }
            patternAdapter.setCurrentPlayingPattern(patternId);
            Logger.d(TAG,"  LightShowPackage aa88 onChanged  PAGE_NOTIFY_LED_PATTERN_INFO_STATUS " + patternId);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.page_title) {
            showLightShowTips();
        } else if (id == R.id.page_back) {
            // finishAfterTransition plays any shared-element return transition before the activity
            // finishes.
            finishAfterTransition();
        }
    }

    private void showLightShowTips() {
        Logger.d(TAG,"  showLightShowTips");
        if(!hasLightshowTipsFragment.getAndSet(true)) {
            lightshowTipsFragment = new LightshowTipsFragment();
            lightshowTipsFragment.show(getSupportFragmentManager(), "showLightShowTips");
            lightshowTipsFragment.setListener(()->{
                hasLightshowTipsFragment.set(false);
            });
        }
    }
}
