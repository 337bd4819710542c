/*
 * Shows a static products guide page with a white status bar in the chosen language. If an intent
 * with EXIT_INFO_ACTIVITY set to true reaches an existing instance, the page closes with an
 * animation.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class ProductsGuideActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_products_guide);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent only runs when an intent reaches this existing instance. Setting the
        // transition right after finish makes the exit use fade-in and bottom-down instead of the
        // default animation.
        if (intent.getBooleanExtra("EXIT_INFO_ACTIVITY", false)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_down_animation);
        }
    }
}
