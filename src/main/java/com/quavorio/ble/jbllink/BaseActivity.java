package com.quavorio.ble.jbllink;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the link part's screens: the resumed one is CurrentBaseActivity (and
 * MyApplication.currentActivity), and isForeground says whether this one is resumed. The first
 * one makes the app's folders (AppConfigHelper).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    public static BaseActivity CurrentBaseActivity;
    protected Context appContext;
    private boolean foreground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfigHelper.AppUpdatePath.isEmpty()) {
            AppConfigHelper.CreateAppPath(this);
        }
    }

    protected void setContentLayout(int layoutId) {
        appContext = getApplicationContext();
        setContentView(layoutId);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        CurrentBaseActivity = this;
        MyApplication.currentActivity = this;
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    }
}
