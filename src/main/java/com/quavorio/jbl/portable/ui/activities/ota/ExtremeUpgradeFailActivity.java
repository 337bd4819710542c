/*
 * Shows a static screen with a looping animation and a text view whose content can be copied.
 * Before inflating, it applies the stored app language and a white status bar. The back button
 * finishes the activity, and the copy button puts the text currently shown into the clipboard. The
 * view model has no data, and its observer callback does nothing.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class ExtremeUpgradeFailActivity extends BaseActivity<ExtremeUpgradeFailViewModel> implements View.OnClickListener {

    private CustomFontTextView urlContentTextView;

    @Override
    protected ExtremeUpgradeFailViewModel createViewModel() {
        // Scoped to this activity's ViewModelStore, so the same instance survives configuration
        // changes.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(ExtremeUpgradeFailViewModel.class);
    }

    @Override
    public void onChanged(Object s) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so that the layout inflates with strings
        // in the chosen locale.
        String currentLang = UiUtils.getCurrentLanguage(this);
        UiUtils.changeLanguage(this, currentLang);

        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this,R.color.white),true);
        setContentView(R.layout.activity_extreme_upgrade_fail);
        initView();
    }

    private void initView() {
        // Both clickable views route to onClick, which tells them apart by view id.
        findViewById(R.id.image_view_settings_back).setOnClickListener(this::onClick);
        urlContentTextView = findViewById(R.id.tv_copy_url);
        findViewById(R.id.iv_copy).setOnClickListener(this::onClick);
        LottieAnimationView lottieAnimationView = findViewById(R.id.lottie_animation_view);
        lottieAnimationView.setAnimation("extreme3_upgrade_computer.json");
        // A repeat count of -1 makes the animation loop indefinitely.
        lottieAnimationView.setRepeatCount(-1);
        lottieAnimationView.playAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_view_settings_back) {
            finish();
        } else if (v.getId() == R.id.iv_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies whatever the text view shows when the copy button is tapped, under the clip
            // label download_url.
            ClipData clip = ClipData.newPlainText("download_url", urlContentTextView.getText().toString());
            clipboard.setPrimaryClip(clip);
        }
    }
}
