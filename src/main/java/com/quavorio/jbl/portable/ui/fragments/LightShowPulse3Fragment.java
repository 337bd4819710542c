/*
 * Adapts the shared light-show screen to a device with a color mode view and brightness limits
 * that depend on the device's color id. The base fragment calls updateExtraUI with the active
 * pattern, and this class sets the color view and its label from the pattern's id, status and
 * color.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.graphics.Color;
import android.view.View;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ColorModeViewPulse3;
import com.quavorio.sdk.message.LightShowSettings;

public class LightShowPulse3Fragment extends LightShowBaseFragment {

    private ColorModeViewPulse3 colorModeView;

    @Override
    protected void initView(View view) {
        super.initView(view);
        colorModeView = view.findViewById(R.id.color_mode_view_pulse3);
        colorModeView.setOnActionListener(this);
    }

    @Override
    protected void updateExtraUI(LightShowSettings.PatternItem patternItem) {
        // Pattern id 08 locks the view: it is half transparent, not clickable, and painted white
        // with the default-color label. Otherwise, status 01 shows white with the default label
        // and 00 shows the pattern's own color. Any other status leaves the color and label as
        // they were.
        if ("08".equalsIgnoreCase(patternItem.getId())) {
            colorModeView.setAlpha(0.5F);
            colorModeView.setClickable(false);
            colorModeView.setColor(0xFFFFFFFF);
            color_edit_content.setText(R.string.default_color);
        } else {
            colorModeView.setAlpha(1);
            colorModeView.setClickable(true);
            if ("01".equalsIgnoreCase(patternItem.getStatus())) {
                colorModeView.setColor(0xFFFFFFFF);
                color_edit_content.setText(R.string.default_color);
            } else if ("00".equalsIgnoreCase(patternItem.getStatus())) {
                // The stored color has no leading '#', so one is added before Color.parseColor,
                // which throws on a malformed string.
                colorModeView.setColor(Color.parseColor("#" + patternItem.getColor()));
                color_edit_content.setText(R.string.single_color);
            }
        }
    }

    @Override
    protected int getMinBrightness() {
        // Devices with id 02 use the range 10..200 and all others 30..255. mainDevice must be set
        // before the base fragment asks for these limits.
        return MID_WHITE.equalsIgnoreCase(mainDevice.getDeviceMid()) ? MIN_BRIGHTNESS_PULSE3_WHITE : MIN_BRIGHTNESS_PULSE3_BLACK;
    }

    @Override
    protected int getMaxBrightness() {
        return MID_WHITE.equalsIgnoreCase(mainDevice.getDeviceMid()) ? MAX_BRIGHTNESS_PULSE3_WHITE : MAX_BRIGHTNESS_PULSE3_BLACK;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_light_show_pulse3;
    }

    public static final int MIN_BRIGHTNESS_PULSE3_WHITE = 10;
    public static final int MIN_BRIGHTNESS_PULSE3_BLACK = 30;

    public static final int MAX_BRIGHTNESS_PULSE3_WHITE = 200;
    public static final int MAX_BRIGHTNESS_PULSE3_BLACK = 255;

    private static final String MID_WHITE = "02";    // 02 --> white device

    private static final String COLOR_PREFIX = "#";

}
