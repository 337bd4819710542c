/*
 * Shows the connect-speaker step of a firmware update and returns to the main tab when the user
 * taps the shadowLayout view. On creation it applies the saved language, pads the title bar below
 * the system bars and sets a white status bar. If a main device is known, it also saves that
 * device's connect address under "KEY_OTA_MAC" in shared preferences. The view model adds nothing,
 * so onChanged has nothing to react to.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.utils.SharePreferenceHelper;

public class OTAConnectSpeakerActivity extends BaseActivity<OTAConnectSpeakerActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "OTAConnectSpeakerActivity";


    @Override
    protected OTAConnectSpeakerActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(OTAConnectSpeakerActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_connect_speaker);
        // Sets the title bar's top margin to the system-bar top inset so it sits below the status
        // bar; returning CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.titleBar), (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.topMargin = statusBars.top;
            return WindowInsetsCompat.CONSUMED;
        });
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        findViewById(R.id.shadowLayout).setOnClickListener(this);
        // With no main device, the stored "KEY_OTA_MAC" value is left as it was.
        if (mainDevice != null) {
            SharePreferenceHelper.INSTANCE.setString(this, "KEY_OTA_MAC", mainDevice.getConnectAddress());
        }
    }

    @Override
    public void onChanged(Object arg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadowLayout:
                // Finishing after the launch removes this screen from the back stack.
                MainTabActivity.backToMainTabActivity(getApplicationContext());
                finish();
                break;
        }

    }

}
