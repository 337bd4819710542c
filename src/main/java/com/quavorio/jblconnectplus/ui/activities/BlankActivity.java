/*
 * Pairs a colour seekbar with a brightness preview, and offers a two-tab choice between a
 * light-show mode and a lamp mode. While the seekbar is dragged, each colour is passed to the
 * BrightNessView as its start colour. A tab tap goes through selectMode, which stores the mode
 * with setMode and restyles both tabs with an animated transition. It then reports the index to
 * modeListener if one is set. setMode is public, so other callers can set the mode with
 * manual=false to skip the transition.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.lightcontrol.LampSettings;
import com.quavorio.jblconnectplus.ui.reskinviews.BrightNessView;
import com.quavorio.jblconnectplus.ui.reskinviews.LampSeekbar;

public class BlankActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alpha for the icon of the tab that is not selected; the selected icon is drawn at full
     * opacity.
     */
    private static float DIMMED_ALPHA = 0.4f;
    private int state = 0;
    private ViewGroup lightShowLayout;
    private View lightShowIconView;
    private View lightShowTextView;
    private ViewGroup lampLayout;
    private View lampIconView;
    private View lampTextView;
    // 0 = light show, 1 = lamp
    private int selectedMode = 0;
    private boolean selected;

    /**
     * Receives the tab index after a tap; while it is null, selectMode only restyles the tabs.
     */
    private LampSettings.LampModeListener modeListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_light_show:
                selectMode(0);
                break;
            case R.id.layout_lamp:
                selectMode(1);
                break;
            default:
                break;
        }
    }

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        LampSeekbar seekbar=findViewById(R.id.seekBar);
        BrightNessView brightNessView=findViewById(R.id.lampview);


        Button button=findViewById(R.id.button);

        // Only the in-progress callback does anything: each colour seen while dragging becomes the
        // preview's start colour, so the preview follows the thumb. The final selection callback
        // is empty.
        seekbar.setOnColorSelectListener(new LampSeekbar.ColorSelectListener(){

            @Override
            public void onColorChanging(int color) {
                brightNessView.setStartColor(color);
            }

            @Override
            public void onColorSelected(int color) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });




        lightShowLayout = findViewById(R.id.layout_light_show);
        lightShowIconView = findViewById(R.id.iv_light_show);
        lightShowTextView = findViewById(R.id.tv_light_show);
        lampLayout = findViewById(R.id.layout_lamp);
        lampIconView = findViewById(R.id.iv_lamp);
        lampTextView = findViewById(R.id.tv_lamp);

        lightShowLayout.setOnClickListener(this);
        lampLayout.setOnClickListener(this);
    }

    /**
     * When show is true, a delayed transition starts on both tab layouts before their children
     * change, so the alpha and visibility changes below animate. A mode other than 0 or 1 leaves
     * the tabs as they are.
     */
    private void applyModeWithTransition(boolean show) {
        if (show) {
            TransitionManager.beginDelayedTransition(lightShowLayout);
            TransitionManager.beginDelayedTransition(lampLayout);
        }
        switch (selectedMode) {
            case 0:
                showLightShowMode();
                break;
            case 1:
                showLampMode();
                break;
        }
    }

    /**
     * The lamp tab is selected: the light-show icon is dimmed to 0.4, the lamp icon is at full
     * opacity, and only the lamp label is shown. GONE also frees the hidden label's space.
     */
    private void showLampMode() {
        lightShowIconView.setAlpha(DIMMED_ALPHA);
        lampIconView.setAlpha(1f);
        lightShowTextView.setVisibility(View.GONE);
        lampTextView.setVisibility(View.VISIBLE);
    }

    private void showLightShowMode() {
        lightShowIconView.setAlpha(1f);
        lampIconView.setAlpha(DIMMED_ALPHA);
        lightShowTextView.setVisibility(View.VISIBLE);
        lampTextView.setVisibility(View.GONE);
    }
    /**
     * The listener is called after restyling, so the tabs already show the new mode when its
     * callback runs.
     */
    private void selectMode(int mode) {
        setMode(mode, true);
        if (modeListener == null) {
            return;
        }
        modeListener.onTabSelected(mode);
    }

    public void setMode(int lampMode, boolean manual) {
        selectedMode = lampMode;
        applyModeWithTransition(manual);
    }
}
