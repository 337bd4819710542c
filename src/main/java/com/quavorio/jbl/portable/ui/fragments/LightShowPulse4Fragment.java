/*
 * Extends the shared light-show screen with a color edit button, a brightness on/off switch and a
 * color mode view. Color mode actions either open the color picker or reset the theme through the
 * view model, while the edit button opens the newer picker. Pattern updates set the edit button's
 * label, background and swatch from the pattern's status, and disable the button for pattern 08 on
 * one firmware version. The brightness switch keeps a local flag in step with the device's light
 * status and sends changes through the view model.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.customviews.ColorModeViewPulse4;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.message.LightShowSettings;

public class LightShowPulse4Fragment extends LightShowBaseFragment implements View.OnClickListener {

    private static final String TAG = LightShowPulse4Fragment.class.getSimpleName();

    private ColorModeViewPulse4 colorModeView;

    /**
     * Local copy of the switch state. updateBrightnessStatus writes it, and the click handler
     * flips it before sending.
     */
    private boolean isBrightnessOn = true;

    private ImageView brightness_switch;

    private ImageView color_edit_iv;

    /**
     * Firmware version string that updateExtraUI compares exactly, ignoring case.
     */
    private static final String VERSION_OF_NOT_SUPPORT_CUSTOMIZE = "0.3.7.0";

    @Override
    public void onAction(ClickEventType clickEventType) {
        switch (clickEventType) {
            case ACTION_COLOR_WHEEL:
                showColorPicker();
                break;
            case ACTION_COLOR_RESET:
            // Both actions restore the default theme from the device's settings and log the same
            // update action.
            case ACTION_COLOR_LOOP: {
                viewModel.setCurrentThemeToDefault(mainDevice.getLightShowSettings());
                viewModel.logUpdateLightShowAction("update_color_mode");
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        colorModeView = view.findViewById(R.id.color_mode_view);
        colorModeView.setOnActionListener(this);
        brightness_switch = view.findViewById(R.id.brightness_switch);
        brightness_switch.setOnClickListener(this);
        color_edit_iv = view.findViewById(R.id.color_edit_iv);
        color_edit_iv.setOnClickListener(this);

        // Light status 1 means on; any other value shows the switch as off.
        if (mainDevice != null) {
            updateBrightnessStatus(mainDevice.getLightStatus() == 1);
        }
    }

    @Override
    protected void updateExtraUI(LightShowSettings.PatternItem patternItem) {
        // Status and color must both be present; a partial pattern changes nothing.
        if (patternItem == null || TextUtils.isEmpty(patternItem.getStatus()) || TextUtils.isEmpty(patternItem.getColor())) {
            Logger.d(TAG, "patternItem exit null ");
            return;
        }

        // Status 01 shows the loop background with no swatch, and 00 shows a rounded swatch of the
        // pattern color. Other statuses keep the current look but still run the enable logic
        // below.
        if ("01".equalsIgnoreCase(patternItem.getStatus())) {
            colorModeView.selectColorLoop(true);
            color_edit_content.setText(R.string.colorful_loop);
            color_edit_iv.setBackground(getResources().getDrawable(R.drawable.colorful_loop));
            color_edit_iv.setImageDrawable(null);
        } else if ("00".equalsIgnoreCase(patternItem.getStatus())) {
            colorModeView.selectColorLoop(false);
            color_edit_content.setText(R.string.single_color);
            color_edit_iv.setBackground(getResources().getDrawable(R.drawable.color_edit_bg));
            color_edit_iv.setImageDrawable(makeColorModeDrawable(patternItem.getColor()));
        }
        // Only on that exact firmware does pattern 08 disable the edit button and force the loop
        // look, overriding the status branch above. Every other case re-enables the button.
        if (mainDevice != null && VERSION_OF_NOT_SUPPORT_CUSTOMIZE.equalsIgnoreCase(mainDevice.getFirmwareVer())) {
            if ("08".equalsIgnoreCase(patternItem.getId())) {
                color_edit_iv.setAlpha(0.5F);
                color_edit_iv.setEnabled(false);
                colorModeView.selectColorLoop(true);
                color_edit_content.setText(R.string.colorful_loop);
                color_edit_iv.setBackground(getResources().getDrawable(R.drawable.colorful_loop));
                color_edit_iv.setImageDrawable(null);
            } else {
                color_edit_iv.setAlpha(1);
                color_edit_iv.setEnabled(true);
            }
        } else {
            color_edit_iv.setAlpha(1);
            color_edit_iv.setEnabled(true);
        }
    }

    /**
     * Builds a filled rectangle with a 29 dp corner radius. A color that Color.parseColor rejects
     * is logged and replaced by the fixed fallback value.
     */
    private Drawable makeColorModeDrawable (String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(getContext(), 29));
        int parseColor = -65281;
        try {
            parseColor = Color.parseColor("#" + color);
        } catch (Exception e) {
            Logger.d(TAG, "  makeColorModeDrawable colorStr = "+color);
            e.printStackTrace();
        }
        gradientDrawable.setColor(parseColor);
        return gradientDrawable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_edit_iv:
                showColorPickerNew();
                break;
            case R.id.brightness_switch:
                // Flips the flag inside the call's argument, so the UI updates before the new
                // status is sent.
                updateBrightnessStatus(isBrightnessOn = !isBrightnessOn);
                setLightStatus(isBrightnessOn);
                break;
        }
    }

    private void updateBrightnessStatus(boolean isBrightnessOn) {
        // The views exist only after initView, so updates that arrive earlier are dropped and the
        // flag stays unchanged.
        if (brightness_switch == null || brightness_view == null) {
            return;
        }
        if (isBrightnessOn) {
            brightness_switch.setImageResource(R.drawable.switch_on);
        } else {
            brightness_switch.setImageResource(R.drawable.switch_off);
        }
        this.isBrightnessOn = isBrightnessOn;
        brightness_view.setBrightnessFlag(this.isBrightnessOn);
    }

    private void setLightStatus(boolean isBrightnessOn) {
        byte target = isBrightnessOn ? (byte) 0x01 : (byte) 0x00;
        viewModel.setLightStatus(target);
    }

    /**
     * Handles light-status and highlight events. The highlight event also refreshes the theme
     * number, which needs the device's light show settings to be non-null. Any other event goes to
     * the base fragment.
     */
    @Override
    public void onChanged(Object data) {
        if ("PAGE_LIGHT_STATUS_UPDATE".equals(data)) {
            if (mainDevice != null) {
                Logger.d(TAG, "  onChanged  PAGE_LIGHT_STATUS_UPDATE " + mainDevice.getLightStatus());
                updateBrightnessStatus(mainDevice.getLightStatus() == 1);
            }
        } else if ("PAGE_STATUS_UPDATE_LED_HIGHLIGHT".equals(data)) {
            if (mainDevice != null) {
                Logger.d(TAG, "  onChanged light status " + mainDevice.getLightStatus());
                updateBrightnessStatus(mainDevice.getLightStatus() == 1);
                Logger.d(TAG, "  onChanged  update light theme " + mainDevice.getLightStatus());
                updateThemeNumber(mainDevice.getLightShowSettings().getActivePatterId());
            }
        } else {
            super.onChanged(data);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_light_show_pulse4;
    }
}
