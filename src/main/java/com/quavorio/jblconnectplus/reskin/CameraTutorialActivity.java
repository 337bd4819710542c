/*
 * Shows a two-step overlay tutorial by reusing the light show layout with a translucent dark
 * background and most of its controls hidden. onCreate moves the left and right button containers
 * to the bottom corners, shows the right-side tip, and stores a preference flag. The first tap
 * anywhere on the root layer swaps to the left-side tip, and the second tap finishes the activity.
 * Both tip views are built lazily and kept in fields, so each show method can hide the other's
 * tip.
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
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.ui.reskinviews.CustomFontTextView;

public class CameraTutorialActivity extends AppCompatActivity {

    private CustomFontTextView leftTip;
    private CustomFontTextView rightTip;

    /**
     * True until the first tap. The click handler uses it to choose between showing the left tip
     * and finishing.
     */
    boolean isFirstStep = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_light_show);

        // The ARGB value cc000000 is black at alpha 204 of 255, about 80 percent opaque, so the
        // screen underneath stays faintly visible.
        findViewById(R.id.root_layer).setBackgroundColor(Color.parseColor("#cc000000"));
        findViewById(R.id.effect_background).setVisibility(View.INVISIBLE);
        findViewById(R.id.effect_background2).setVisibility(View.INVISIBLE);
        findViewById(R.id.brightness).setVisibility(View.INVISIBLE);
        findViewById(R.id.color_picker_entry).setVisibility(View.INVISIBLE);
        findViewById(R.id.root_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFirstStep) {
                    showLeftTip();
                    isFirstStep = false;
                } else {
                    CameraTutorialActivity.this.finish();
                }
            }
        });

        // The rules can only be applied to RelativeLayout params. With any other params type, the
        // container keeps its layout position and nothing is logged.
        ViewGroup.LayoutParams leftContainerLayoutParams = findViewById(R.id.left_button_container).getLayoutParams();
        if (leftContainerLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams leftContainerLayoutParams2 = (RelativeLayout.LayoutParams) leftContainerLayoutParams;
            // Clearing CENTER_IN_PARENT leaves the bottom-corner alignment and the margin as the
            // placement for this container.
            leftContainerLayoutParams2.removeRule(RelativeLayout.CENTER_IN_PARENT);
            leftContainerLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftContainerLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftContainerLayoutParams2.leftMargin = StatusBarUtils.dpToPx(this, 30);
            // The edited params are set back on the view so it is laid out again with the new
            // rules.
            findViewById(R.id.left_button_container).setLayoutParams(leftContainerLayoutParams2);
            DebugLog.log(" do left container params successfully");
        }
        ViewGroup.LayoutParams rightContainerLayoutParams = findViewById(R.id.right_button_container).getLayoutParams();
        if (rightContainerLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rightContainerLayoutParams2 = (RelativeLayout.LayoutParams) rightContainerLayoutParams;
            rightContainerLayoutParams2.removeRule(RelativeLayout.CENTER_IN_PARENT);
            rightContainerLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightContainerLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightContainerLayoutParams2.rightMargin = StatusBarUtils.dpToPx(this, 30);
            findViewById(R.id.right_button_container).setLayoutParams(rightContainerLayoutParams2);
            DebugLog.log(" do right container params successfully");
        }
        showRightTip();
        // The flag is written when the tutorial opens, not when it finishes, so leaving after the
        // first step still counts as shown.
        PreferenceStore.putBoolean(AppConstants.CAMERA_TUTORIAL_SHOWN, true, this);

    }




    /**
     * Hides any left tip and builds the right tip on first use. It anchors the tip to the left of
     * the right button container, top-aligned with it, and shows the camera trigger in place of
     * the shutter trigger.
     */
    private void showRightTip() {
        RelativeLayout rl = findViewById(R.id.color_picker_container);

        if (leftTip != null)
            leftTip.setVisibility(View.INVISIBLE);

        if (rightTip == null) {
            rightTip = new CustomFontTextView(CameraTutorialActivity.this);
            rightTip.setTypeface(FontHelper.getTypeface(this));
            rightTip.setTextColor(Color.WHITE);
            rightTip.setTextSize(18);
            rightTip.setText(R.string.tips_use_camera);
        }



        // New params are built on each call. The 25.89 dp and 7 dp margins offset the tip from the
        // button container.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rp.rightMargin = StatusBarUtils.dpToPx(CameraTutorialActivity.this, 25.89f);
        rp.topMargin = StatusBarUtils.dpToPx(CameraTutorialActivity.this, 7);
        rp.addRule(RelativeLayout.LEFT_OF, R.id.right_button_container);
        rp.addRule(RelativeLayout.ALIGN_TOP, R.id.right_button_container);
        // addView needs the cached tip to have no parent yet. onCreate is this method's only
        // caller, so it runs once.
        rl.addView(rightTip, rp);

        findViewById(R.id.right_button_container).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_shutter_trigger).setVisibility(View.GONE);
        findViewById(R.id.camera_trigger).setVisibility(View.VISIBLE);
    }

    /**
     * Second step: animates the change, hides the right tip and the right container, builds the
     * left tip on first use, and places it to the right of the left button container with the
     * restore trigger visible.
     */
    private void showLeftTip() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.color_picker_container);

        // The transition is started before the visibility and view changes below so that they
        // animate instead of jumping.
        TransitionManager.beginDelayedTransition(rl);

        if (rightTip != null)
            rightTip.setVisibility(View.INVISIBLE);

        if (leftTip == null) {
            leftTip = new CustomFontTextView(CameraTutorialActivity.this);
            leftTip.setTypeface(FontHelper.getTypeface(this));
            leftTip.setTextColor(Color.WHITE);
            leftTip.setTextSize(18);
            leftTip.setText(R.string.tips_change_color);
        }


        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.leftMargin = StatusBarUtils.dpToPx(CameraTutorialActivity.this, 25.89f);
        rp.topMargin = StatusBarUtils.dpToPx(CameraTutorialActivity.this, 6);
        rp.addRule(RelativeLayout.RIGHT_OF, R.id.left_button_container);
        rp.addRule(RelativeLayout.ALIGN_TOP, R.id.left_button_container);
        // As with the right tip, the cached view is added once, because the click handler reaches
        // here only on the first tap.
        rl.addView(leftTip, rp);

        findViewById(R.id.right_button_container).setVisibility(View.INVISIBLE);
        findViewById(R.id.camera_cancel_trigger).setVisibility(View.GONE);

        findViewById(R.id.left_button_container).setVisibility(View.VISIBLE);
        findViewById(R.id.restore_trigger).setVisibility(View.VISIBLE);
    }
}
