/*
 * Screen shown while a device restarts after a firmware update: it counts down in minutes and then
 * moves to a success, failure or reconnect page. The countdown is 8 minutes for a PD update, 2 for
 * a device preferring GATT BR/EDR, otherwise 6. An outcome arrives either as a page-status string
 * from OTARestartActivityViewModel in onChanged, which cancels the timer first, or at timer
 * expiry, where checkAndDisplayOTARestartStatus decides and the reconnect page is the fallback. On
 * creation it also empties the stored resume MAC and saves source and target firmware versions
 * under a key per connect address.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jbl.portable.ui.customviews.HMRotatingStrokeCircle;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.jbl.portable.utils.VersionHelper;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.OTAStatus;
import com.quavorio.utils.SharePreferenceHelper;

import java.util.concurrent.TimeUnit;

public class OTARestartActivity extends BaseActivity<OTARestartActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "OTARestartActivity";
    private TextView time_remaining,debug_info;
    private CountDownTimer timer = null;
    /**
     * Countdown lengths in minutes, chosen in onCreate.
     */
    public static final int TIME = 6;
    public static final int TIME_GATT = 2;
    public static final int TIME_X3_PD_OTA = 8;

    @Override
    protected OTARestartActivityViewModel createViewModel() {

        // Fetched from this activity's ViewModelStore through the shared factory, so the same
        // instance survives configuration changes.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(OTARestartActivityViewModel.class);
    }
    private HMPostfixThreeDotsAnimationTextView progress_center_text;
    private CustomFontTextView otaInterruptDescription;
    private HMRotatingStrokeCircle progress_rotate_circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_ota_restart);
        Logger.d(TAG,"ota test OTARestartActivity onCreate");
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        // Title bar is pushed below the status bar, and the content layout is lifted above the
        // navigation bar plus 20 dp; returning CONSUMED stops the insets from reaching child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.titleBar), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            return WindowInsetsCompat.CONSUMED;
        });

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upgrade_info_content_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = systemBars.bottom + dpToPx(20);
            return WindowInsetsCompat.CONSUMED;
        });

        findViewById(R.id.close).setOnClickListener(this);
        progress_rotate_circle = (HMRotatingStrokeCircle) findViewById(R.id.progress_rotate_circle);
        time_remaining = findViewById(R.id.time_remaining);

        progress_center_text = (HMPostfixThreeDotsAnimationTextView)findViewById(R.id.progress_center_text);
        progress_center_text.setVisibility(View.VISIBLE);

        otaInterruptDescription = (CustomFontTextView) findViewById(R.id.ota_interrupt_description);
        // The interruption description stays visible when mainDevice is null or supports
        // RADIO_SUPPORT.
        if (mainDevice !=null && !DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
            otaInterruptDescription.setVisibility(View.GONE);
        }
        // Example: a non-PD update on a device preferring GATT BR/EDR gives 2 minutes, so the
        // timer runs 2 * 60 * 1000 = 120000 ms.
        int time = TIME;
        if (!viewModel.isPDOTA()) {
            if (mainDevice !=null && mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
                time = TIME_GATT;
            }
        } else {
            time = TIME_X3_PD_OTA;
        }


        // Whole-minute text shown before the first tick.
        time_remaining.setText(time + " " + getString(R.string.time_unit_min));
        // Ticks every second, but the text only changes when the rounded-up minute count does.
        timer = new CountDownTimer(time * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

                time_remaining.setText(formatTime(millisUntilFinished, OTARestartActivity.this));
            }

            public void onFinish() {
                // A true result means a page was already chosen; otherwise the user is sent to
                // reconnect the speaker.
                if(!checkAndDisplayOTARestartStatus()) {
                    Logger.d(TAG,"checkAndDisplayOTARestartStatus ret false");
                    gotoOTAConnectSpeakerPage();
                }
            }
        }.start();
        // Empties KEY_RESUME_OTA_MAC now that the update has reached the restart stage.
        SharePreferenceHelper.INSTANCE.setString(this, "KEY_RESUME_OTA_MAC", "");
        // Saved only when a remote OTA config exists; the Bundle is serialised to JSON with the
        // key suffixed by the connect address.
        if (mainDevice != null && mainDevice.getRemoteOTAConfig() != null) {
            Bundle otaSourceBundle = new Bundle();
            otaSourceBundle.putString("di_source_firmware_version", mainDevice.getFirmwareVer());
            otaSourceBundle.putString("di_target_firmware_version", DeviceUtils.getConfigVersion(mainDevice));
            SharePreferenceHelper.INSTANCE.setString(this, "key_ota_reconnect_analytics_" + mainDevice.getConnectAddress(), JsonUtil.getJson().toJson(otaSourceBundle));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // timer is always assigned in onCreate, so it is non-null here; cancelling stops onFinish
       // from navigating after the screen is gone.
       timer.cancel();
    }

    private String formatTime(long millis, Context context) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

        // toMinutes truncates, so one is added to round up: 299000 ms gives 4 + 1 = "5 min",
        // 240000 ms also gives "5 min", and the final seconds show "1 min".
        minutes += 1;

        return minutes + " " + context.getString(R.string.time_unit_min);
    }

    @Override
    protected void onPause() {
        Logger.d(TAG,"On Pause called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG,"On Resume called, so check if device is reboot successfully");
        super.onResume();
    }

    /**
     * Requires a connected device whose OTA task reports STATUS_SUCCEED; it then picks the success
     * page when the config version matches the firmware, or when the auto-OTA test preference is
     * on with a non-empty firmware version, and otherwise the failure page. It returns true
     * whenever a page was chosen, even if that page method then does nothing for lack of a connect
     * address.
     */
    private boolean checkAndDisplayOTARestartStatus() {
        Logger.d(TAG,"checkAndDisplayOTARestartStatus called");
        if (mainDevice !=null && mainDevice.isConnected()) {
            OTAStatus taskStatus = DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus();
            if(taskStatus == OTAStatus.STATUS_SUCCEED) {
                // isNewVersion returning 0 is taken to mean the config version and the firmware
                // version are the same.
                if (mainDevice.getRemoteOTAConfig() != null && VersionHelper.isNewVersion(DeviceUtils.getConfigVersion(mainDevice), mainDevice.getFirmwareVer()) == 0) {
                    Logger.d(TAG, "checkAndDisplayOTARestartStatus called, device is already connected with version match");
                    viewModel.logEventOtaReconnected();
                    gotoSuccessPage();
                    return true;
                } else if (JBLConnectPreferences.isAutoOtaTestEnabled(this) && !TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
                    Logger.d(TAG, "checkAndDisplayOTARestartStatus called, isAutoOtaTestEnabled");
                    viewModel.logEventOtaReconnected();
                    gotoSuccessPage();
                    return true;
                } else {
                    Logger.d(TAG, "checkAndDisplayOTARestartStatus called, gotoFailPage");
                    gotoFailPage();
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Empty and never calls super, so Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onChanged(Object o) {

        // Matched by literal string; the product-list case leaves the timer running until
        // onDestroy cancels it, while the other outcome cases cancel it first so onFinish cannot
        // navigate a second time.
        if ("PAGE_GO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        } else if ("PAGE_OTA_FAILED".equals(o)) {
            Logger.d(TAG,"ota test OTARestartActivityViewModel.PAGE_OTA_FAILED");
            timer.cancel();
            gotoFailPage();

        } else if ("PAGE_NEW_FW_VER_APPLIED".equals(o)) {
            Logger.d(TAG,"ota test OTARestartActivityViewModel.PAGE_NEW_FW_VER_APPLIED");
            timer.cancel();
            viewModel.logEventOtaReconnected();
            gotoSuccessPage();
        } else if ("PAGE_NEW_FW_VER_NOT_MATCHED".equals(o)) {
            Logger.d(TAG,"ota test OTARestartActivityViewModel.PAGE_NEW_FW_VER_NOT_MATCHED");
            timer.cancel();
            gotoFailPage();
        } else if ("MAIN_DEVICE_UPDATED".equals(o)) {
            // Refreshes the activity's reference when the view model reports a new main device.
            mainDevice = viewModel.getMainDevice();
        }
    }
    private void gotoSuccessPage() {

            // Each navigation method runs only with a device and a connect address, passes that
            // address as KEY_DEVICE_HOLDER, and finishes this activity.
            if (mainDevice !=null && mainDevice.getConnectAddress() != null) {
                Logger.d(TAG,"OTASuccessActivity called");
                // Clears the BLE-to-BR/EDR switch flag so a later BLE disconnect is no longer
                // treated as part of a switch.
                mainDevice.setSwitchBLEToBrEdr(false);
                Intent intent = new Intent(this, OTASuccessActivity.class);
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                startActivity(intent);
                finish();
            }

    }

    private void gotoFailPage() {

            if (mainDevice !=null && mainDevice.getConnectAddress() != null) {
                Intent intent = new Intent(this, OTAFailActivity.class);
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                startActivity(intent);
                finish();
            }

    }

    private void gotoOTAConnectSpeakerPage(){

        // Reached only from timer expiry when no success or failure page was chosen.
        if (mainDevice !=null && mainDevice.getConnectAddress() != null) {
            Logger.d(TAG,"gotoOTAConnectSpeakerPage");
            Intent intent = new Intent(this, OTAConnectSpeakerActivity.class);
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(intent);
            finish();
        }

    }
}
