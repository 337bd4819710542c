/*
 * Runs a two-step overlay tutorial on top of the light-show layout. onCreate darkens the root,
 * hides the effect backgrounds, shows the color tip, and stores the tutorial-shown flag at once.
 * The first tap on the root swaps to the brightness tip, and the second tap finishes the activity.
 * The brightnessStep field holds which step comes next.
 */
package com.quavorio.jblconnectplus.reskin;

import android.graphics.Color;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.ui.reskinviews.CustomFontTextView;

public class LightShowTutorialActivity extends AppCompatActivity {

    private CustomFontTextView colorTipView;

    private CustomFontTextView brightnessTipView;

    /**
     * True until the first tap; that tap moves to the brightness tip, and every later tap finishes
     * the activity.
     */
    boolean brightnessStep = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_light_show);

        // Color.parseColor reads "#cc000000" as ARGB, so the root becomes a partly transparent
        // black over the layout.
        findViewById(R.id.root_layer).setBackgroundColor(Color.parseColor("#cc000000"));

        // Both effect backgrounds are made INVISIBLE rather than GONE, so they still take up their
        // space in the layout.
        findViewById(R.id.effect_background).setVisibility(View.INVISIBLE);
        findViewById(R.id.effect_background2).setVisibility(View.INVISIBLE);

        findViewById(R.id.root_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(brightnessStep){
                    showBrightnessTip();

                    brightnessStep = false;
                } else {
                    finish();
                }
            }
        });

        showColorTip();

        // The flag is written as soon as the tutorial opens, so it counts as shown even if the
        // user leaves before tapping. Pulse4MainActivity reads this key before launching the
        // tutorial.
        PreferenceStore.putBoolean(AppConstants.LIGHT_SHOW_TUTORIAL_KEY,true,this);
    }

    private void showBrightnessTip(){
        // Reverses what showColorTip set: the color entry is hidden and the brightness control is
        // shown.
        findViewById(R.id.color_picker_entry).setVisibility(View.INVISIBLE);
        findViewById(R.id.brightness).setVisibility(View.VISIBLE);
        RelativeLayout container=(RelativeLayout)findViewById(R.id.color_picker_container);
        // beginDelayedTransition animates the changes made under this container after this call,
        // including hiding the color tip and adding the brightness tip.
        TransitionManager.beginDelayedTransition(container);
        if(colorTipView!=null)
            colorTipView.setVisibility(View.INVISIBLE);

        // The tip view is built only on first use; a later call would reuse it and add it to the
        // container again.
        if(brightnessTipView==null){
            brightnessTipView = new CustomFontTextView(LightShowTutorialActivity.this);
            brightnessTipView.setTypeface(FontHelper.getTypeface(LightShowTutorialActivity.this));
            brightnessTipView.setTextColor(Color.WHITE);
            brightnessTipView.setTextSize(18);
            brightnessTipView.setText(R.string.tips_change_brightness);
        }
        RelativeLayout.LayoutParams brightTipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 25.89 dp to pixels with StatusBarUtils, so the gap above the target control
        // scales with screen density.
        brightTipParams.bottomMargin= StatusBarUtils.dpToPx(this,25.89f);
        // The tip sits above the brightness control and is centered horizontally; this rule needs
        // the brightness view to be a sibling in the same RelativeLayout.
        brightTipParams.addRule(RelativeLayout.ABOVE, R.id.brightness);
        brightTipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(brightnessTipView,brightTipParams);
    }

    private void showColorTip(){
        findViewById(R.id.color_picker_entry).setVisibility(View.VISIBLE);
        findViewById(R.id.brightness).setVisibility(View.INVISIBLE);
        RelativeLayout colorFrame=(RelativeLayout)findViewById(R.id.color_picker_layout);

        // Built once, like the brightness tip, with the same white 18-size text and FontHelper
        // typeface.
        if(colorTipView==null){
            colorTipView = new CustomFontTextView(LightShowTutorialActivity.this);
            colorTipView.setTypeface(FontHelper.getTypeface(LightShowTutorialActivity.this));
            colorTipView.setTextColor(Color.WHITE);
            colorTipView.setTextSize(18);
            colorTipView.setText(R.string.tips_change_color);
        }

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.bottomMargin= StatusBarUtils.dpToPx(this,25.89f);
        tipParams.addRule(RelativeLayout.ABOVE, R.id.color_picker_entry);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The color tip goes into color_picker_layout above color_picker_entry, while the
        // brightness tip goes into a different container.
        colorFrame.addView(colorTipView,tipParams);
    }
}
