/*
 * Drives a light-show card: a four-column grid of patterns, a brightness slider and color-edit
 * controls, all reading from and writing to mainDevice's light-show settings through
 * LightShowBaseFragmentViewModel. initView builds the grid and slider only when the device and its
 * settings exist. onResume then pulls the cached brightness and active pattern into the UI and
 * logs them. User actions (slider release, color pick, pattern tap, edit, action buttons) become
 * device commands on the view model. onChanged compares incoming objects with the view model's
 * page-status strings to refresh brightness or the selected theme. Subclasses supply updateExtraUI
 * and may override the layout and the brightness bounds.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.adapter.GridAdapter;
import com.quavorio.jbl.portable.ui.customviews.BrightnessCardView;
import com.quavorio.jbl.portable.ui.customviews.ColorLooperCardView;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightShowSettings;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LightShowBaseFragment extends BaseFragment<LightShowBaseFragmentViewModel>
        implements BrightnessCardView.OnSeekBarChangeListener, ColorLooperCardView.OnSeekBarChangeListener, GridAdapter.OnItemClickListener, OnActionListener {

    private static final String TAG = "LightShowBaseFragment";
    private static final String CUSTOMIZE_TAG = "CUSTOMIZE_TAG";
    private static final String PICK_COLOR_TAG = "PICK_COLOR_TAG";
    /**
     * Number of pattern tiles per grid row.
     */
    private static final int GRID_COLS = 4;
    /**
     * Default brightness bounds in device units, returned by getMinBrightness and
     * getMaxBrightness; the slider's progress range 64..240 is mapped onto them.
     */
    public static final int MIN_BRIGHTNESS_PULSE4 = 20;
    public static final int MAX_BRIGHTNESS_PULSE4 = 80;


    private GridAdapter gridAdapter;


    /**
     * Kept so updateThemeNumber can dismiss the open dialog once the active pattern is no longer
     * "08".
     */
    private LightshowCustomizeDialogFragment hmDialogFragment;
    private LightshowColorPickerFragment colorPickerFragment;
    private LightshowColorPickerNewFragment colorPickerNewFragment;
    private RecyclerView recycler_view;

    /**
     * Prevents stacked dialogs: the show methods claim these flags with getAndSet, and each
     * dialog's listener clears them. hasShowColorPicker is shared by both pickers, so only one of
     * the two can be open at a time.
     */
    private AtomicBoolean hasShowCustomize = new AtomicBoolean(false);
    protected AtomicBoolean hasShowColorPicker = new AtomicBoolean(false);

    protected BrightnessCardView brightness_view;
    protected View color_edit_layout;
    protected TextView color_edit_content;

    @Override
    protected LightShowBaseFragmentViewModel createViewModel() {
        // Uses this fragment's own ViewModelStore, so each fragment instance gets its own view
        // model rather than sharing the activity's.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance());
        return viewModelProvider.get(LightShowBaseFragmentViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayout(), container, false);

        initView(view);

        return view;
    }

    /**
     * Subclasses may override this to use another layout; initView still expects recycler_view,
     * brightness_view and the color-edit views in it.
     */
    protected int getLayout() {
        return R.layout.fragment_light_show_card;
    }

    protected void initView(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), GRID_COLS);

        recycler_view.setLayoutManager(gridLayoutManager);

        // With no device or settings, the adapter and brightness view stay null. updateBrightness
        // and updateThemeNumber check for that.
        if (mainDevice == null || mainDevice.getLightShowSettings() == null) return;
        // The adapter is built from the device's settings plus the gradient tile background, and
        // reports taps back through this fragment's OnItemClickListener methods.
        gridAdapter = new GridAdapter(getActivity(), mainDevice.getLightShowSettings(), makeGradientDrawable());
        gridAdapter.setListener(LightShowBaseFragment.this);

        recycler_view.setAdapter(gridAdapter);

        brightness_view = view.findViewById(R.id.brightness_view);
        brightness_view.setListener(this);

        initColorMode(view);

        Logger.d(TAG, "  aa57 " + mainDevice.getBrightness());
        // Converts the stored brightness to slider progress so the slider opens at the device's
        // current level.
        updateBrightness(mainDevice.getBrightness());
    }

    private void initColorMode(View rootView) {
        color_edit_layout = rootView.findViewById(R.id.color_edit_layout);
        color_edit_content = rootView.findViewById(R.id.color_edit_content);

    }

    @Override
    public void onResume() {
        // reset the dialog flags on resume
        hasShowCustomize.set(false);
        hasShowColorPicker.set(false);

        super.onResume();

        // Re-syncs the slider and subclass UI from cached device state each time the fragment
        // comes back.
        refreshDeviceLightShowSetting();
    }

    /**
     * Pushes cached brightness to the slider and the active pattern's item to updateExtraUI, then
     * logs them. Any exception from these steps is caught and only logged, so a bad settings
     * object leaves the UI partly updated instead of crashing.
     */
    public void refreshDeviceLightShowSetting() {
        if (mainDevice != null) {
            try {
                updateBrightness(mainDevice.getBrightness());
                LightShowSettings lightShowSettings = mainDevice.getLightShowSettings();
                if (lightShowSettings != null) {
                    String patternId = lightShowSettings.getActivePatterId();
                    if (!TextUtils.isEmpty(patternId)) {
                        LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(patternId);

                        updateExtraUI(patternItem);
                        logSettingLightShow(patternItem);
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, e.toString());
            }
        }
    }

    private void logSettingLightShow(LightShowSettings.PatternItem patternItem) {
        if (mainDevice != null && patternItem != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
            mBundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
            // Status "01" is logged as default and "00" as customized; any other status leaves
            // di_color_mode unset.
            if ("01".equalsIgnoreCase(patternItem.getStatus())) {
                mBundle.putString("di_color_mode", "default");
            } else if ("00".equalsIgnoreCase(patternItem.getStatus())) {
                mBundle.putString("di_color_mode", "customized");
            }
            mBundle.putInt("di_brightness_level", mainDevice.getBrightness());
            mBundle.putString("di_light_show_theme_name", patternItem.getThemeName());
            mBundle.putString("di_light_status", mainDevice.getLightStatus() != 0x00 ? "on" : "off");

            // Color channels are logged only for a customized ("00") item that has a color. The
            // color is read as "#RRGGBB": "#FF8000" gives red 255, green 128, blue 0.
            if (!(patternItem.getColor() == null || !"00".equalsIgnoreCase(patternItem.getStatus()))) {
                String pickedColor = patternItem.getColor().replace("#", "");
                mBundle.putInt("di_color_red", Integer.valueOf(pickedColor.substring(0, 2), 16));
                mBundle.putInt("di_color_green", Integer.valueOf(pickedColor.substring(2, 4), 16));
                mBundle.putInt("di_color_blue", Integer.valueOf(pickedColor.substring(4, 6), 16));
            }
            viewModel.logEventSetting("event_setting_light_show", mBundle);
        }

    }


    /**
     * Subclass hook, called from refreshDeviceLightShowSetting and updateThemeNumber with the
     * active pattern's item, which may be null if the id is not found.
     */
    abstract void updateExtraUI(LightShowSettings.PatternItem patternItem);


    @Override
    public void onBrightnessChangedStart() {
    }

    @Override
    public void onBrightnessChanged(int progress, boolean fromUser) {
        Logger.d(TAG, "onProgressChanged progress = " + progress);
    }

    @Override
    public void onBrightnessChangedStop(int progress) {
        Logger.d(TAG, "onBrightnessChangedStop progress = " + progress);
        if (mainDevice != null) {
            // handleProgress is recomputed for each use; it depends only on progress and the
            // bounds, so the log, the cached device value and the sent command all get the same
            // brightness.
            Logger.d(TAG, "onBrightnessChangedStop progress2 = " + handleProgress(progress));
            mainDevice.setBrightness(handleProgress(progress));
            viewModel.setBrightness(handleProgress(progress));
        }
        // The action is logged even when mainDevice is null and no brightness was sent.
        viewModel.logUpdateLightShowAction("update_brightness_level");
    }

    @Override
    public void onColorChangedStart() {
    }

    @Override
    public void onColorChanged(int color, boolean fromUser) {

    }

    @Override
    public void onColorChangedStop(int color) {
        // Integer.toHexString of an opaque ARGB color has eight digits; dropping the first two
        // removes alpha, so 0xFF112233 becomes "112233".
        String pickedColor = Integer.toHexString(color).substring(2);
        viewModel.changeLightShow(mainDevice.getLightShowSettings(), pickedColor);
        viewModel.logUpdateLightShowAction("update_color_mode");
    }


    private int handleProgress(int progress) {
        Logger.d(TAG, "handleBrightness before progress = " + progress);
        // Linear map from slider progress 64..240 onto min..max brightness, with integer division
        // truncating. With the default 20..80, progress 152 gives (88*60)/176+20 = 50, and
        // progress 65 gives 20.
        int targetBrightness = ((progress - 64) * (getMaxBrightness() - getMinBrightness())) / (240 - 64) + getMinBrightness();
        Logger.d(TAG, "handleBrightness after progress = " + targetBrightness);
        return targetBrightness;
    }

    private int convertProgress(int brightness) {
        Logger.d(TAG, "convertBrightness before progress = " + brightness);
        // Inverse of handleProgress: brightness 50 gives (30*176)/60+64 = 152. Truncation makes
        // round trips lossy, e.g. progress 65 becomes brightness 20, which maps back to 64.
        int targetProgress = ((brightness - getMinBrightness()) * (240 - 64)) / (getMaxBrightness() - getMinBrightness()) + 64;
        Logger.d(TAG, "convertBrightness after progress = " + targetProgress);
        return targetProgress;
    }

    /**
     * Overridable upper bound; it must stay above getMinBrightness because convertProgress divides
     * by their difference.
     */
    protected int getMaxBrightness() {
        return MAX_BRIGHTNESS_PULSE4;
    }


    protected int getMinBrightness() {
        return MIN_BRIGHTNESS_PULSE4;
    }

    @Override
    public void onLightShowClick(String pattern) {

        // Each guard logs and returns without sending anything or opening a dialog.
        if (TextUtils.isEmpty(pattern)) {
            Logger.e(TAG, "set to position == null");
            return;
        }
        if (mainDevice == null) {
            Logger.e(TAG, "set to mainDevice == null");
            return;
        }
        LightShowSettings lightShowSettings = mainDevice.getLightShowSettings();
        if (lightShowSettings == null) {
            Logger.e(TAG, "set to lightShowSettings == null");
            return;
        }
        final String patternId = lightShowSettings.getActivePatterId();
        if (TextUtils.isEmpty(patternId)) {
            Logger.e(TAG, "set to activePatterId == null");
            return;
        }

        // Goes ahead when a different pattern is tapped, or whenever "08" is already active.
        // Re-tapping "08" sends no command (setPattern returns early for the active pattern) but
        // still logs and reopens the customize dialog.
        if (!(patternId.equalsIgnoreCase(pattern)) || "08".equalsIgnoreCase(patternId)) {
            Logger.d(TAG, "patternId = " + patternId + " , set to position = " + pattern);

            viewModel.setPattern(lightShowSettings, pattern);
            viewModel.logUpdateLightShowAction("change_light_show_theme");
            //log data
            viewModel.logAppLight(pattern, lightShowSettings);

            if ("08".equalsIgnoreCase(pattern)) {
                if (DeviceUtils.isPulse4Pid(mainDevice.getDevicePid()) && mainDevice.getLightStatus() != 0x01) {
                    // Pulse4 with light not on: show the customize dialog after a delay
                    new Handler().postDelayed(this::showCustomize, 300);
                } else {
                    showCustomize();
                }
            }
        } else {
            Logger.d(TAG, "set to same patternId = " + pattern);
        }
    }

    @Override
    public void onEditClick() {
        showCustomize();
    }

    private void showCustomize() {
        // getAndSet(true) tests and claims the flag in one step, so a second tap before the dialog
        // reports back does nothing; the listener set after show clears the flag.
        if (!hasShowCustomize.getAndSet(true)) {
            hmDialogFragment = new LightshowCustomizeDialogFragment();
            hmDialogFragment.setMainDevice(mainDevice);
            hmDialogFragment.show(getFragmentManager(), CUSTOMIZE_TAG);

            hmDialogFragment.setListener(() -> hasShowCustomize.set(false));
        }
    }

    protected void showColorPicker() {
        if (!hasShowColorPicker.getAndSet(true)) {
            colorPickerFragment = new LightshowColorPickerFragment();
            colorPickerFragment.setMainDevice(mainDevice);
            colorPickerFragment.show(getFragmentManager(), PICK_COLOR_TAG);

            colorPickerFragment.setListener(() -> hasShowColorPicker.set(false));
        }
    }

    /**
     * Same flow as showColorPicker with the newer picker, sharing its flag and tag.
     */
    protected void showColorPickerNew() {
        if (!hasShowColorPicker.getAndSet(true)) {
            colorPickerNewFragment = new LightshowColorPickerNewFragment();
            colorPickerNewFragment.setMainDevice(mainDevice);
            colorPickerNewFragment.show(getFragmentManager(), PICK_COLOR_TAG);

            colorPickerNewFragment.setListener(() -> hasShowColorPicker.set(false));
        }
    }

    /**
     * Applies a pattern change reported by the device. It marks the light as on locally, closes
     * dialogs that no longer fit, then moves the grid selection and refreshes the subclass UI.
     */
    protected void updateThemeNumber(String patternId) {
        if (TextUtils.isEmpty(patternId)) return;
        LightShowSettings lightShowSettings = mainDevice.getLightShowSettings();
        LightShowSettings.PatternItem patternItem = lightShowSettings.getPatternItemById(patternId);
        mainDevice.setLightStatus((byte) 0x01);

        // The customize dialog belongs to pattern "08" only, so it is closed when another pattern
        // becomes active.
        if (!"08".equalsIgnoreCase(patternId)) {
            if (hmDialogFragment != null && hmDialogFragment.isVisible()) {
                hmDialogFragment.dismiss();
                hmDialogFragment = null;
            }
        }

        // This comparison runs before setSelectIndex, so the picker is closed only when the
        // selection actually changes.
        if (gridAdapter != null && !patternId.equalsIgnoreCase(gridAdapter.getSelectIndex())) {
            if (colorPickerFragment != null && colorPickerFragment.isVisible()) {
                colorPickerFragment.dismiss();
                colorPickerFragment = null;
            }
        }


        if (gridAdapter != null) {
            gridAdapter.setSelectIndex(patternId);
        }
        updateExtraUI(patternItem);
    }

    private void updateBrightness(int brightness) {
        if (brightness_view != null) {
            // & 0xFF reads the value as an unsigned byte, 0..255, before it is mapped to slider
            // progress.
            brightness_view.setBrightness(convertProgress(brightness & 0xFF));
        }
    }

    @Override
    public void onChanged(@Nullable Object obj) {
        // PAGE_LIGHT_STATUS_UPDATE matches neither branch and gets no action here.
        if (LightShowBaseFragmentViewModel.PAGE_BRIGHTNESS_STATUS_UPDATE.equals(obj)) {
            Logger.d(TAG, "  aa57" + "onChanged  " + LightShowBaseFragmentViewModel.PAGE_BRIGHTNESS_STATUS_UPDATE + " " + mainDevice.getBrightness());
            updateBrightness(mainDevice.getBrightness());
        } else if (LightShowBaseFragmentViewModel.PAGE_STATUS_UPDATE_LED_HIGHLIGHT.equals(obj)) {
            updateThemeNumber(mainDevice.getLightShowSettings().getActivePatterId());
        }
    }

    @Override
    public void onAction(ClickEventType actionType) {
        // ACTION_COLOR_LOOP and ACTION_COLOR_RESET both restore the active theme's default color;
        // any other action type is ignored.
        switch (actionType) {
            case ACTION_COLOR_WHEEL:
                showColorPickerNew();
                break;
            case ACTION_COLOR_LOOP:
            case ACTION_COLOR_RESET:
                viewModel.setCurrentThemeToDefault(mainDevice.getLightShowSettings());
                viewModel.logUpdateLightShowAction("update_color_mode");
                break;
        }
    }

    /**
     * Builds the grid tile background: a top-left to bottom-right gradient between the product's
     * start and end colors for this pid and mid, with 12dp corners.
     */
    private GradientDrawable makeGradientDrawable() {

        String pid = mainDevice.getDevicePid();
        String mid = mainDevice.getDeviceMid();
        String startColor = DeviceUtils.getProductItem(pid).getStartColor(mid);
        String endColor = DeviceUtils.getProductItem(pid).getEndColor(mid);
        // Fallback kept when Color.parseColor rejects the configured string, which it signals with
        // IllegalArgumentException; each end falls back on its own.
        int colorStartData = 0xFFFF00FF;
        int colorEndData = 0xFFFF00FF;
        try {
            colorStartData = Color.parseColor(startColor);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable startColor = " + startColor);
            e.printStackTrace();
        }

        try {
            colorEndData = Color.parseColor(endColor);
        } catch (Exception e) {
            Logger.d(TAG, "  makeLightShowLibraryDrawable endColor = " + endColor);
            e.printStackTrace();
        }
        int colors[] = {colorStartData, colorEndData};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(getContext(), 12));
        return gradientDrawable;
    }
}
