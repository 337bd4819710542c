/*
 * Drives a speaker's light show page: a horizontal list of light show packages, a color mode
 * button, body light and projection toggles, a brightness slider and a speed slider. onCreateView
 * binds every widget through the init methods. onResume and the view model notifications in
 * onChanged then copy the state held by mainDevice into those widgets through the refresh methods.
 * User actions go the other way, through the view model's send and log calls, with brightness,
 * body light and projection kept in shared fields and sent together as one triple. Brightness is
 * stored on the device scale 20–80 while the slider runs 0–100, so fromDeviceToUI and
 * fromUIToDevice convert between the two.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.EditLightShowActivity;
import com.quavorio.jbl.portable.ui.adapter.LightShowPackageDashAdapter;
import com.quavorio.jbl.portable.ui.customviews.ThreeLevelProgressDrawable;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;
import com.quavorio.utils.SharePreferenceHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single onClick serves the color edit button, both light toggles, the library title and the
 * speed label.
 */
public class LightShowPulse5Fragment extends BaseFragment<LightShowPulse5FragmentViewModel>
        implements View.OnClickListener {
    private static final String TAG = "LightShowPulse5Fragment";
    private static final String PICK_COLOR_TAG = "PICK_COLOR_TAG";
    /**
     * Set while the color picker dialog is open so that a second tap cannot open another; the
     * picker's listener clears it.
     */
    private AtomicBoolean hasShowColorPicker = new AtomicBoolean(false);

    private RecyclerView recycler_view;
    private TextView light_show_iv;
    private View color_edit_layout;
    private ImageView color_edit_iv;
    private TextView color_edit_content;
    private TextView brightness_level;
    private ImageView light_left;
    private ImageView light_middle;
    private ImageView light_right;
    private SeekBar brightness_sb;
    private TextView speed_tv;

    private SeekBar hm_speed_sb;
    private HmSpeedDialogFragment speedDialogFragment;
    private ConstraintLayout lightShowContainer;

    /**
     * Device-scale brightness and the two on/off flags (1 on, 0 off); sendCommandForLightControls
     * sends all three together, so each toggle also resends the current values of the other two.
     */
    private byte brightnessLevel;
    private byte brightStatus;
    private byte projectStatus;
    /**
     * Device brightness range; the slider's 0–100 is mapped linearly onto 20–80.
     */
    public static final int MAX_Brightness = 80;
    public static final int MIN_Brightness = 20;

    private LightShowPackageDashAdapter gridAdapter;
    private LightShowColorPickerPulse5Fragment colorPickerFragment;

    /**
     * Re-enables the view carried in a what==1 message; disableView posts these one second after
     * disabling.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    View view = (View)msg.obj;
                    view.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Whether the last brightness slider change came from the user; onStopTrackingTouch only sends
     * a command when it is true, and then resets it.
     */
    private boolean mFromUser  = false;
    /**
     * Last brightness on the device scale, used for the label text; at construction
     * brightnessLevel is still 0.
     */
    private int originalProgress = brightnessLevel;

    /**
     * Clamps to 20–80, then scales to 0–100 with integer division, e.g. 35 gives 15*100/60 = 25
     * and 50 gives 50.
     */
    private int fromDeviceToUI(int input) {
        if (input < MIN_Brightness) {
            input = MIN_Brightness;
        }
        if (input > MAX_Brightness) {
            input = MAX_Brightness;
        }
        int out = (input - MIN_Brightness) * 100 / (MAX_Brightness - MIN_Brightness);
        return out;
    }

    /**
     * Inverse of fromDeviceToUI: clamps to 0–100 and maps onto 20–80 with truncation, e.g. 25
     * gives 25*60/100+20 = 35 and 33 gives 19+20 = 39; the final clamp keeps the result in range.
     */
    private int fromUIToDevice(int input) {
        if (input > 100) {
            input = 100;
        }
        if (input < 0) {
            input = 0;
        }
        int out = input * (MAX_Brightness - MIN_Brightness) / 100 + MIN_Brightness;
        if (out < MIN_Brightness) {
            out = MIN_Brightness;
        }
        if (out > MAX_Brightness) {
            out = MAX_Brightness;
        }
        return out;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_edit_iv:
                // Each button is disabled for one second after a tap so repeated taps cannot send
                // a burst of commands.
                disableView(v);
                showColorPicker();
                break;
            case R.id.light_right:
                disableView(v);
                // Flips the projection state, logs which way it went, then sends the full
                // brightness, light and projection triple.
                if(projectStatus == 1){
                    projectStatus = 0;
                    viewModel.logUpdateLightShowAction("turn_off_projection");
                }else {
                    projectStatus = 1;
                    viewModel.logUpdateLightShowAction("turn_on_projection");
                }
                sendCommandForLightControls();
                // refreshLightControls re-reads the three values from mainDevice, so the icons
                // show the device's stored state rather than just the local flip.
                refreshLightControls();
                break;
            case R.id.light_middle:
                disableView(v);
                if(brightStatus == 1){
                    brightStatus = 0;
                    viewModel.logUpdateLightShowAction("turn_off_body_light");
                }else {
                    brightStatus = 1;
                    viewModel.logUpdateLightShowAction("turn_on_body_light");
                }
                sendCommandForLightControls();
                refreshLightControls();
                break;
            case R.id.light_show_iv:
                goToEditLightShow();
                break;
            case R.id.speed_tv:
                showSpeedTip();
                break;
        }
    }

    /**
     * Only one speed tip dialog at a time: the field stays set until onConfirm clears it.
     */
    private void showSpeedTip() {
        if (speedDialogFragment == null){
            speedDialogFragment = new HmSpeedDialogFragment();
            speedDialogFragment.show(getParentFragmentManager(), "showSpeedTip");
            speedDialogFragment.setListener(new HmSpeedDialogFragment.DialogListener(){
                @Override
                public void onConfirm() {
                    speedDialogFragment = null;
                }
            });
        }
    }

    private void goToEditLightShow() {
        Intent intent = new Intent(getActivity(), EditLightShowActivity.class);
        // Passes the device's connect address so the edit screen can find the same device.
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);
    }
    /**
     * Callers pass the clicked view; the what==1 message turns it back on after 1000 ms.
     */
    private void disableView(Object obj){
        View view = (View)obj;
        view.setEnabled(false);
        Message message = Message.obtain();
        message.obj = obj;
        message.what = 1;
        handler.sendMessageDelayed(message,1000);
    }

    private void sendCommandForLightControls() {
        viewModel.sendCommandForLightControls(brightnessLevel,brightStatus,projectStatus);
    }
    private void showColorPicker() {

        // getAndSet does the check and the claim in one step, so only the first tap opens a picker
        // until the listener resets the flag.
        if(!hasShowColorPicker.getAndSet(true)) {
            colorPickerFragment = new LightShowColorPickerPulse5Fragment();
            colorPickerFragment.setMainDevice(mainDevice);
            colorPickerFragment.show(getFragmentManager(), PICK_COLOR_TAG);
            colorPickerFragment.setListener(()->{
                hasShowColorPicker.set(false);
            });
        }
    }
    @Override
    protected LightShowPulse5FragmentViewModel createViewModel() {
        // Uses this fragment's own ViewModelStore, so the view model is scoped to this fragment.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(LightShowPulse5FragmentViewModel.class);
    }


    /**
     * Reacts to notification keys from the view model. Package info refreshes the library and
     * color mode, brightness refreshes the light controls, and speed refreshes the slider. Pattern
     * info is only logged.
     */
    @Override
    public void onChanged(Object t) {
        if ("PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS".equals(t)) {
            Logger.d(TAG," LightShowPackage  aa87 onChanged  PAGE_NOTIFY_LED_PACKAGE_INFO_STATUS ");
            refreshLightShowLibrary();
        }else if("PAGE_NOTIFY_LED_PATTERN_INFO_STATUS".equals(t)){
            if(mainDevice != null){
                LightShowPackage pack = mainDevice.getLightShowPackage();
                if(pack != null){
                    LightPackageItem currentItem = pack.getActivePackageItem();
                    if(currentItem != null){
                        String patternId = currentItem.getActivePatternId();
                        // A null or empty pattern id ends handling without logging.
                        if(TextUtils.isEmpty(patternId)) return;
                        Logger.d(TAG,"  LightShowPackage aa88 onChanged  PAGE_NOTIFY_LED_PATTERN_INFO_STATUS "+patternId);
                    }
                }
            }
        } else if ("PAGE_RET_LED_BRIGHTNESS_STATUS".equals(t)) {
            refreshLightControls();
        } else if ("PAGE_RET_LED_MOVEMENT_SPEED_STATUS".equals(t)) {
            refreshSpeed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_show_pulse5, container, false);
        Logger.d(TAG,"  onCreateView");

        // These init methods assign every widget field that the refresh methods use, so they must
        // run before onResume's refreshes.
        initLightShowLibrary(view);
        initColorMode(view);
        initLightControls(view);
        initSpeed(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs all three sections from mainDevice each time the page comes back to the
        // foreground, then logs the current settings.
        refreshLightShowLibrary();
        refreshLightControls();
        refreshSpeed();
        logSettingLightShow();
    }

    /**
     * Builds the analytics bundle only when the device, package and active item all exist; the
     * device MAC is hashed with MD5 before it is logged.
     */
    private void logSettingLightShow() {
        if(mainDevice != null){
            LightShowPackage pack = mainDevice.getLightShowPackage();
            if(pack != null){
                LightPackageItem currentItem = pack.getActivePackageItem();
                if(currentItem != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
                    bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
                    if(currentItem.getColorEffect() != null ){
                        // Color effect 1 is logged as the default mode and 0 as customized; any
                        // other value leaves the key out.
                        if( 1 == currentItem.getColorEffect().byteValue()){
                            bundle.putString("di_color_mode", "default");
                        }else if( 0 == currentItem.getColorEffect().byteValue()){
                            bundle.putString("di_color_mode", "customized");
                        }
                    }
                    bundle.putInt("di_brightness_level", mainDevice.getBrightness());
                    bundle.putString("di_light_show_theme_name", currentItem.getPackageAlias());
                    bundle.putString("di_light_status", mainDevice.getLightStatus() == 1 ? "on":"off");
                    bundle.putString("di_light_project_status", mainDevice.getProjectStatus() == 1 ? "on":"off");
                    if(currentItem.getCustomColor() != null && currentItem.getColorEffect() != null && currentItem.getColorEffect().byteValue() == 0) {
                        // The custom color is read as six hex digits after '#' is removed, each
                        // pair being one channel, e.g. "#FF8000" gives red 255, green 128, blue 0.
                        String tmpColorString = currentItem.getCustomColor().replace("#","");
                        bundle.putInt("di_color_red", Integer.valueOf(tmpColorString.substring(0,2),16));
                        bundle.putInt("di_color_green", Integer.valueOf(tmpColorString.substring(2,4),16));
                        bundle.putInt("di_color_blue", Integer.valueOf(tmpColorString.substring(4,6),16));
                    }
                    viewModel.logEventSetting("event_setting_light_show",bundle);
                }
            }
        }
    }

    private void logSettingLightShowSpeed() {
        if(mainDevice == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
        bundle.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
        // Speed values 1, 2 and 3 map to low, mid and high; any other value logs no speed type.
        if(mainDevice.getLightSpeed() == 1){
            bundle.putString("di_light_speed_type", "low");
        }else if(mainDevice.getLightSpeed() == 2){
            bundle.putString("di_light_speed_type", "mid");
        }else if(mainDevice.getLightSpeed() == 3){
            bundle.putString("di_light_speed_type", "high");
        }
        viewModel.logEventSetting("event_setting_light_speed",bundle);
    }

    /**
     * Highlights and scrolls to the active package and refreshes the color mode; it does nothing
     * if the device, package or active item is missing.
     */
    private void refreshLightShowLibrary() {
        if(mainDevice != null){

            LightShowPackage pack = mainDevice.getLightShowPackage();

            if(pack != null){
                LightPackageItem currentItem = pack.getActivePackageItem();

                if(currentItem != null){

                    if(gridAdapter != null){
                        gridAdapter.setActivePackageId(currentItem.getPackageId());
                    }

                    if(recycler_view != null){
                        // getPackageIndexById turns the active package id into the adapter
                        // position to scroll to.
                        recycler_view.smoothScrollToPosition(LightShowPackage.getPackageIndexById(currentItem.getPackageId()));
                    }

                    refreshColorMode(currentItem);
                }

            }
        }
    }

    private void refreshColorMode(LightPackageItem item) {
        // With power saving on and both the body light and projection off, the color button is
        // shown disabled and nothing else is updated.
        if (SharePreferenceHelper.INSTANCE.getBoolean(requireContext(), "POWER_SAVING_STATUS", false)
                && mainDevice.getLightStatus() == 0
                && mainDevice.getProjectStatus() == 0) {
            color_edit_iv.setBackground(getResources().getDrawable(R.drawable.ic_color_mode_disable));
            color_edit_iv.setImageDrawable(null);
            color_edit_iv.setEnabled(false);
            return;
        }
        // Package "c1", the one the adapter's canvas click sends, has no editable color: the loop
        // background is dimmed to 30% and the button is disabled.
        if(item.getPackageId().equalsIgnoreCase("c1")){
            color_edit_iv.setBackground(getResources().getDrawable(R.drawable.colorful_loop));
            color_edit_iv.setImageDrawable(null);
            color_edit_iv.setEnabled(false);
            color_edit_iv.setAlpha(0.3f);
        }else{
            color_edit_iv.setEnabled(true);
            color_edit_iv.setAlpha(1.0f);
            // Color effect 0 means a single custom color, so the button shows a swatch of that
            // color; any other value, or null, shows the colorful loop.
            if(item.getColorEffect() != null && item.getColorEffect().byteValue() ==  0x00){
                color_edit_iv.setBackground(getResources().getDrawable(R.drawable.color_edit_bg));
                color_edit_iv.setImageDrawable(makeColorModeDrawable(item.getCustomColor()));
                color_edit_content.setText(R.string.single_color);
            }else{
                color_edit_iv.setBackground(getResources().getDrawable(R.drawable.colorful_loop));
                color_edit_iv.setImageDrawable(null);
                color_edit_content.setText(R.string.colorful_loop);
            }
        }

    }

    /**
     * Applies power saving: disables or re-enables the library, color button and light toggles,
     * then forces both lights off when it is on, or on when it is off, and sends that to the
     * device.
     */
    public void setPowerSavingMode(Boolean isPowerSavingOpen) {
        // The container is visible only while power saving is on, and its click listener is
        // cleared.
        lightShowContainer.setVisibility(isPowerSavingOpen?View.VISIBLE:View.GONE);
        lightShowContainer.setOnClickListener(null);
        lightShowContainer.setEnabled(!isPowerSavingOpen);

        color_edit_iv.setBackground(isPowerSavingOpen ? getResources().getDrawable(R.drawable.ic_color_mode_disable) : getResources().getDrawable(R.drawable.colorful_loop));
        color_edit_iv.setImageDrawable(null);
        color_edit_iv.setEnabled(!isPowerSavingOpen);
        if (!isPowerSavingOpen) {
            // Leaving power saving restores the real color mode state, replacing the plain loop
            // background set just above.
            refreshLightShowLibrary();
        }
        light_show_iv.setEnabled(!isPowerSavingOpen);
        light_show_iv.setClickable(!isPowerSavingOpen);
        light_show_iv.setAlpha( isPowerSavingOpen ? 0.5f : 1.0f);
        recycler_view.setAlpha(isPowerSavingOpen ? 0.3f : 1.0f);
        light_middle.setEnabled(!isPowerSavingOpen);
        light_right.setEnabled(!isPowerSavingOpen);
        if (isPowerSavingOpen){
            brightStatus = 0;
            projectStatus = 0;
        }else {
            brightStatus = 1;
            projectStatus = 1;
        }
        // Sends the forced states with the current brightnessLevel, then redraws from mainDevice.
        sendCommandForLightControls();
        refreshLightControls();
    }

    private void refreshLightControls() {
        if(mainDevice == null) return;

        // Device values are copied into the shared fields so that later commands start from the
        // device's state; brightness is clamped to 20–80 first.
        brightnessLevel = (byte) mainDevice.getBrightness();
        brightStatus = (byte) mainDevice.getLightStatus();
        projectStatus = (byte) mainDevice.getProjectStatus();

        if(brightnessLevel < MIN_Brightness){
            brightnessLevel  = MIN_Brightness;
        }
        if(brightnessLevel > MAX_Brightness){
            brightnessLevel = MAX_Brightness;
        }

        originalProgress = brightnessLevel;

        // Slider and label use different scales: a device value of 35 sets progress 25, but the
        // label reads "35%".
        brightness_sb.setProgress(fromDeviceToUI(brightnessLevel));
        brightness_level.setText( originalProgress + "%");


        if(brightStatus == 1){
            light_middle.setImageResource(R.drawable.body_light_on);
        }else{
            light_middle.setImageResource(R.drawable.body_light_off);
        }

        if(projectStatus == 1){
            light_right.setImageResource(R.drawable.shan_light_on);
        }else{
            light_right.setImageResource(R.drawable.shan_light_off);
        }

        // The left icon sums up both lights: both on, body light only, projection only, or both
        // off.
        if(brightStatus == 1 ){
            if (projectStatus == 1){
                light_left.setImageResource(R.drawable.all_light_on);
            }else {
                light_left.setImageResource(R.drawable.body_on);
            }
        }else{
            if (projectStatus ==1){
                light_left.setImageResource(R.drawable.all_light_on_half);
            }else {
                light_left.setImageResource(R.drawable.all_light_off);
            }
        }

        // Brightness can be changed while either light is on; with both off, the slider is
        // disabled and drawn in its off style.
        if(brightStatus == 1 || projectStatus ==1){
            brightness_sb.setEnabled(true);
            brightness_sb.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_on_bg));
            brightness_sb.setThumb(getResources().getDrawable(R.drawable.brightness_slider));
        }else{
            brightness_sb.setEnabled(false);
            brightness_sb.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_off_bg));
            brightness_sb.setThumb(getResources().getDrawable(R.drawable.brightness_slider_off));
        }

        // The brightness percentage label is shown only when the KEY_DISPLAY_BRIGHTNESS preference
        // is set.
        if (JBLConnectPreferences.getBoolean("KEY_DISPLAY_BRIGHTNESS",getActivity())){
            brightness_level.setVisibility(View.VISIBLE);
        }else {
            brightness_level.setVisibility(View.GONE);
        }
    }

    private void refreshSpeed() {
        if(mainDevice == null) {
            Logger.d(TAG,"main device is null");
            return;
        }
        // Device speed is 1-based and the slider is 0-based, so speed 2 sets progress 1. The
        // update and the speed log run 200 ms later on a Handler bound to the calling thread's
        // looper.
        byte progress = mainDevice.getLightSpeed();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hm_speed_sb.setProgress(progress - 1);
                logSettingLightShowSpeed();
            }
        },200);

    }

    /**
     * Sets up the horizontal package list; without a device it returns before the adapter is
     * created, leaving gridAdapter null, which refreshLightShowLibrary checks for.
     */
    protected void initLightShowLibrary(View view) {
        light_show_iv = (TextView) view.findViewById(R.id.light_show_iv);
        light_show_iv.setOnClickListener(this);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);//灯光秀框
        lightShowContainer = (ConstraintLayout)view.findViewById(R.id.lightShowContainer);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);

        Logger.d(TAG,"  initLightShowLibrary1");
        if(mainDevice == null) {
            Logger.d(TAG,"  initLightShowLibrary2 mainDevice");
            return;
        }
        if(mainDevice.getLightShowPackage() == null){
            // A device with no package list yet gets one parsed from this fixed payload, so the
            // adapter has packages to show.
            mainDevice.setLightShowPackage(LightShowPackage.parsePackageFromPayload("06010104040102030401ad52ff020505080605070901fabc030303030b0a0c01ff6c00040404141315160100cbff0505050d110e0f10010052ffc10500000001000200030004"));
            Logger.d(TAG,"  initLightShowLibrary3");
        }

        Logger.d(TAG,"  initLightShowLibrary4");
        gridAdapter = new LightShowPackageDashAdapter(getActivity(), mainDevice.getLightShowPackage(), makeLightShowLibraryDrawable());
        recycler_view.setAdapter(gridAdapter);
        gridAdapter.setListener(new LightShowPackageDashAdapter.OnItemClickListener() {
            @Override
            public void onLightShowClick(LightPackageItem item) {
                // Tapping a package only asks the device to switch; highlighting the active one is
                // done in refreshLightShowLibrary.
                viewModel.sendCommandForSwitchPackage(item.getPackageId());
                Logger.d(TAG, "onLightShowClick= " + item.getPackageId());
            }

            @Override
            public void onCanvasClick() {
                // The canvas entry switches to package "c1", which refreshColorMode treats as
                // having no editable color.
                viewModel.sendCommandForSwitchPackage("c1");
                Logger.d(TAG, "onCanvasClick= " + "c1");
            }
        });

    }

    private void initColorMode(View view) {

        color_edit_layout = view.findViewById(R.id.color_edit_layout);

        color_edit_iv = (ImageView) view.findViewById(R.id.color_edit_iv);
        color_edit_iv.setOnClickListener(this);

        color_edit_content = (TextView) view.findViewById(R.id.color_edit_content);
    }

    private void initLightControls(View view) {
        brightness_level = (TextView) view.findViewById(R.id.brightness_level);
        light_left = (ImageView) view.findViewById(R.id.light_left);

        light_middle = (ImageView) view.findViewById(R.id.light_middle);
        light_middle.setOnClickListener(this);

        light_right = (ImageView) view.findViewById(R.id.light_right);
        light_right.setOnClickListener(this);

        brightness_sb = (SeekBar) view.findViewById(R.id.brightness_sb);
        brightness_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //拖动中
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //设备的亮度是20%~80%，后续对100%进行了处理，此返回progress时不用处理填充的数字
                mFromUser = fromUser;
                // With both lights off, the label is left unchanged while dragging.
                if (brightStatus == 0 && projectStatus == 0) {
                    return;
                }
                // The label shows the device-scale value, e.g. progress 50 reads "50%" and
                // progress 0 reads "20%".
                brightness_level.setText(fromUIToDevice(progress) + "%");
            }
            // 用户开始触摸SeekBar调用
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // 用戶停止触摸SeekBar后调用
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recorded on every release, before the mFromUser check.
                originalProgress = fromUIToDevice(seekBar.getProgress());
                if (!mFromUser) return;
                if(brightStatus == 1 || projectStatus == 1) {
                    // Sends only when the last change was made by the user and a light is on; the
                    // new level goes out with the current flags.
                    brightnessLevel = (byte) fromUIToDevice(seekBar.getProgress());
                    sendCommandForLightControls();
                    viewModel.logUpdateLightShowAction("update_brightness_level");
                    mFromUser = false;
                }
            }
        });
    }

    private void initSpeed(View view) {
        speed_tv = (TextView) view.findViewById(R.id.speed_tv);
        hm_speed_sb = (SeekBar) view.findViewById(R.id.hm_speed_sb);
        hm_speed_sb.setProgressDrawable(new ThreeLevelProgressDrawable(getContext()));
        speed_tv.setOnClickListener(this);
        hm_speed_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Plays a click on every progress change, including changes set from code.
                seekBar.playSoundEffect(SoundEffectConstants.CLICK); //调用音频设置

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts back to the device's 1-based speed, e.g. progress 2 sends 3.
                viewModel.sendCommandForSpeed((byte) (seekBar.getProgress() + 1));
            }
        });

    }

    /**
     * Builds the library's rounded gradient from the product's start and end colors for this pid
     * and mid; a color that cannot be parsed keeps the fallback constant.
     */
    private GradientDrawable makeLightShowLibraryDrawable() {
        String pid = mainDevice.getDevicePid();
        String mid = mainDevice.getDeviceMid();
        String startColor = DeviceUtils.getProductItem(pid).getStartColor(mid);
        String endColor = DeviceUtils.getProductItem(pid).getEndColor(mid);

        int sStart = 0xFFFF00FF;
        int sEnd = 0xFFFF00FF;
        try {
            sStart = Color.parseColor(startColor);
        } catch (Exception e) {
            Logger.d(TAG,"  makeLightShowLibraryDrawable startColor = " + startColor);
            e.printStackTrace();
        }
        try {
            sEnd = Color.parseColor(endColor);
        } catch (Exception e) {
            Logger.d(TAG,"  makeLightShowLibraryDrawable endColor = " + endColor);
            e.printStackTrace();
        }
        int[] color = {
                sStart,
                sEnd
        };
        // The gradient runs from top left to bottom right, with 12 dp corners.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, color);
        drawable.setCornerRadius(ScreenUtil.dip2px(getContext(), 12f));
        return drawable;
    }

    /**
     * Prepends '#', so str is expected as bare hex digits such as "FF8000"; if parsing fails, the
     * 29 dp rounded swatch keeps the fallback color.
     */
    private Drawable makeColorModeDrawable(String str){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtil.dip2px(getContext(),29f));
        int sStart = 0xFFFF00FF;
        try {
            sStart = Color.parseColor("#"+str);
        } catch (Exception e) {
            Logger.d(TAG,"  makeColorModeDrawable colorStr = " + str);
            e.printStackTrace();
        }
        drawable.setColor(sStart);
        return drawable;
    }
}
