/*
 * Info screen with entries for language, legal text, a connection entry and the app version. Each
 * resume reloads the entry texts, so a language changed in LanguageActivity shows on return, and
 * reads the version name from the package manager. The view model decides the connection entry's
 * role: with any Bluetooth device connected it reads "switch speaker" and returns to the main tab
 * screen, otherwise it opens the supported device list. Scan updates posted by the view model
 * relabel that entry while the screen is showing.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class InfoActivity extends BaseActivity<InfoActivityViewModel> implements View.OnClickListener {

    private static final int COUNTS = 10;
    private static final String TAG = "InfoActivity";

    private TextView tvLang;
    private TextView tvLegal;
    private TextView tvHowConnect;
    private int clickCount = 0;
    /**
     * Intent extra key: an intent carrying true, delivered through onNewIntent, closes this screen
     * with a fade and bottom-down animation.
     */
    public static final String EXIT_INFO = "EXIT_INFO_ACTIVITY";

    @Override
    protected InfoActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(InfoActivityViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        setContentView(R.layout.activity_infomation);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        tvLang = findViewById(R.id.language);
        tvLang.setOnClickListener(this::onClick);
        tvLegal = findViewById(R.id.legal);
        tvLegal.setOnClickListener(this::onClick);
        tvHowConnect = findViewById(R.id.how_connect);
        tvHowConnect.setOnClickListener(this::onClick);
        findViewById(R.id.image_view_info_back).setOnClickListener(this::onClick);
        clickCount = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        clickCount = 0;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the given animations replace the default exit transition.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isExit = intent.getBooleanExtra(EXIT_INFO, false);
        if (isExit) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_down_animation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Text is set here rather than once in onCreate, so a language chosen on another screen
        // takes effect when the user comes back.
        tvLang.setText(R.string.language);
        tvLegal.setText(R.string.legal);
        if (viewModel.showSwitchSpeaker()) {
            tvHowConnect.setText(R.string.switch_speaker);
        } else {
            tvHowConnect.setText(R.string.how_connect);
        }
        TextView tvVersion = findViewById(R.id.text_view_info_app_version);
        // If the package lookup fails, pi stays null and the version text keeps whatever the
        // layout set.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != pi) {
            String version = pi.versionName;
            // For example, an app_version label of "Version" and versionName "1.2.0" show as
            // "Version:1.2.0".
            tvVersion.setText(getString(R.string.app_version) + ":" + version);
        }
        tvVersion.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_info_back:
                onBackPressed();
                break;
            case R.id.language:
                Intent languageIntent = new Intent(this, LanguageActivity.class);
                startActivity(languageIntent);
                break;
            case R.id.legal:
                Intent legalIntent = new Intent(this, LegalActivity.class);
                startActivity(legalIntent);
                break;
            case R.id.text_view_info_app_version:
                tryStartDebugConfiguration();
                break;
            case R.id.how_connect:
                // Rechecked at click time, so the action matches the current connection state even
                // if the label has not been refreshed yet.
                if (viewModel.showSwitchSpeaker()) {
                    MainTabActivity.backToMainTabActivity(getApplicationContext());
                    finish();
                } else {
                    Intent intent = new Intent(this, SupportedDeviceListActivity.class);
                    // Marks the launch with "from_info" set to true for
                    // SupportedDeviceListActivity to read.
                    intent.putExtra("from_info", true);
                    startActivity(intent);
                }
                break;
        }
    }

    private void tryStartDebugConfiguration() {
    }

    @Override
    public void onChanged(Object o) {
        // Assumes every status value is a String; any other type would throw ClassCastException
        // here.
        String pageStatus = (String) o;
        // Calling equalsIgnoreCase on the constant means a null status fails the match instead of
        // throwing.
        if (InfoActivityViewModel.PAGE_DEVICE_UPDATE.equalsIgnoreCase(pageStatus)) {
            if (viewModel.showSwitchSpeaker()) {
                tvHowConnect.setText(R.string.switch_speaker);
            } else {
                tvHowConnect.setText(R.string.how_connect);
            }
        }
    }
}
