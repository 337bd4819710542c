/*
 * Screen shown while a firmware update (OTA) runs on the inherited mainDevice. On first creation
 * it starts the update through its view model; a recreated instance finishes instead. After that,
 * each string event passed to onChanged either refreshes the progress ring, remaining time and
 * debug text, or sends the user on to a failure, restart, info or main-tab screen and finishes.
 * The close button and the back key share one confirmation dialog whose confirm action stops the
 * update, and onDestroy also stops it whenever the screen goes away.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jbl.portable.ui.customviews.HMProgress;
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.utils.SharePreferenceHelper;

import java.util.concurrent.TimeUnit;

public class OTAActivity extends BaseActivity<OTAActivityViewModel>
        implements View.OnClickListener {

    private static final String TAG = "OTAActivity";

    private HMProgress ota_progress;

    private TextView time_remaining;

    private TextView debug_info;

    private HMPostfixThreeDotsAnimationTextView progress_center_text;

    /**
     * Non-null only while a pause or cancel dialog is open, so pauseUpdate builds at most one
     * dialog however often it is triggered.
     */
    private HmDialogFragment mPauseDialog = null;
    /**
     * Set once the first PAGE_OTA_FAILED is handled, so a repeated failure event cannot start a
     * second failure screen.
     */
    private Boolean isPageOTAFailed=false;

    @Override
    protected OTAActivityViewModel createViewModel() {
        // The view model is scoped to this activity's own view model store and built by the shared
        // factory.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(OTAActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView so the inflated layout picks up
        // localized strings.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        Logger.d(TAG, "onCreate");
        setContentView(R.layout.activity_ota);

        // Pushes the title bar below the status bar by its inset height. Returning CONSUMED stops
        // the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.titleBar), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = bars.top;
            return WindowInsetsCompat.CONSUMED;
        });

        // Lifts the bottom content above the navigation bar, with an extra 20 dp gap.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upgrade_info_content_layout), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = bars.bottom + dpToPx(20);
            return WindowInsetsCompat.CONSUMED;
        });
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        // Views must be looked up before startOta, because events can arrive and touch these
        // fields as soon as the update runs.
        initView();

        boolean isStarted = false; // 默认值，假设 isStarted 未被保存
        if (savedInstanceState != null) {
            isStarted = savedInstanceState.getBoolean("ota_status", false); // 从 Bundle 中获取 isStarted
        }
        Logger.d(TAG, "isStarted: " + isStarted);
        // onSaveInstanceState always stores true, so any restored instance finishes instead of
        // starting a second update on top of the one already running.
        if (isStarted == false){
            viewModel.startOta();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written unconditionally: any saved state means an update was already started from this
        // screen.
        outState.putBoolean("ota_status", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");

        // Runs on every destroy, including the finishes that follow success or failure navigation
        // below.
        viewModel.stopOta(false);
    }

    @Override
    public void onChanged(Object it) {

        // Drops events once finish() has been called, so two quick events cannot each launch a
        // screen.
        if(isFinishing()) {
            return;
        }

        // Checked before every event, progress ticks included. Losing Bluetooth at any point sends
        // the user to the failure screen flagged as a disconnect.
        if (!DeviceMgr.INSTANCE.isBluetoothEnabled()) {
            Intent intent;
            intent = new Intent(OTAActivity.this, OTAFailActivity.class);

            intent.putExtra("KEY_DICONNECTED_OTA_FAILED", true);
            intent.putExtra("KEY_PRIMARY_MAC_ADDRESS", mainDevice.getDeviceMAC());
            startActivity(intent);
            finish();
            return;
        }
        if ("PAGE_PROGRESS_UPDATE".equals(it)) {
            ota_progress.setProgress(viewModel.getCurrentProgress());
            time_remaining.setVisibility(View.VISIBLE);
            // Remaining time comes from the view model in milliseconds and is shown in whole
            // minutes or seconds.
            time_remaining.setText(formatTimeInterval(viewModel.getRemainingTime(), this));
            return;
        }
        if ("PAGE_OTA_TRANSFER_COMPLETED".equals(it)) {
            if(mainDevice != null) {
                mainDevice.setSwitchBLEToBrEdr(false);
                Intent intent = new Intent(OTAActivity.this, OTARestartActivity.class);
                Logger.d(TAG, "ota test getConnectAddress" + mainDevice.getConnectAddress());

                // For these two product kinds, the device is marked disconnected and the whole
                // device object is passed as JSON. Other products pass only the connect address. A
                // serialization error is swallowed, so the intent then carries no device extra.
                if (DeviceUtils.isConnectPlusProduct(mainDevice) || DeviceUtils.isTwsProduct(mainDevice)) {
                    mainDevice.setConnected(false);
                    try {
                        intent.putExtra("KEY_WHOLE_DEVICE_HOLDER", JsonUtil.getJson().toJson(mainDevice));
                    } catch (Exception e) {
                    }
                } else {
                    intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                }

                startActivity(intent);
                finish();
            }
            return;
        }
        if("PAGE_A2DP_DISCONNECTED".equals(it)) {
            if(mainDevice != null) {
                // Devices with RADIO_SUPPORT return to the main tab instead of a failure screen.
                if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                    MainTabActivity.backToMainTabActivity(getApplicationContext());
                    finish();
                    return;
                }
                Logger.d(TAG, "ota test PAGE_OTA_FAILED_A2DP_DISCONNECTED");
                Intent intent;
                intent = new Intent(OTAActivity.this, OTAFailActivity.class);

                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                intent.putExtra("KEY_DICONNECTED_OTA_FAILED", true);

                startActivity(intent);
                finish();
            }
            return;
        }
        if ("PAGE_OTA_FAILED".equals(it)) {
            if(mainDevice != null) {
                // Guard for duplicate failure events. It sits before the RADIO_SUPPORT branch, but
                // that branch finishes the activity, and the earlier isFinishing check already
                // covers that case.
                if (isPageOTAFailed) return;
                if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                    MainTabActivity.backToMainTabActivity(getApplicationContext());
                    finish();
                    return;
                }
                Logger.d(TAG, "ota test PAGE_OTA_FAILED");
                isPageOTAFailed=true;
                Intent intent;
                intent = new Intent(OTAActivity.this, OTAFailActivity.class);

                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());

                startActivity(intent);
                finish();
            }
            return;
        }
        if ("PAGE_DEBUG_INFO".equals(it)) {
            debug_info.setText(viewModel.getDebugInfo());
            return;
        }
        if ("PAGE_GO_PRODUCT_LIST".equals(it)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
            return;
        }
        if ("PAGE_FINISH_SELF".equals(it)) {
            finish();
            return;
        }
        // Opens the info screen with EXIT_FLAG but does not finish this activity.
        if ("PAGE_BACK_TO_DASHBOARD".equals(it)) {
            if(!isFinishing()) {
                Intent intent = new Intent(getApplicationContext(), OTAInfoActivity.class);
                intent.putExtra("EXIT_FLAG", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Both values truncate, and minutes win from one minute up. For example, 125,000 ms gives "2
     * min", 119,999 ms gives "1 min", and 59,999 ms gives "59 sec".
     */
    private String formatTimeInterval(long millis, Context context) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(millis);

        if (totalMinutes >= 1) {
            return totalMinutes + " " + context.getString(R.string.time_unit_min);
        } else {
            return totalSeconds + " " + context.getString(R.string.time_unit_sec);
        }
    }

    private void initView() {
        ota_progress = findViewById(R.id.ota_progress);
        time_remaining = findViewById(R.id.time_remaining);
        progress_center_text = findViewById(R.id.progress_center_text);
        debug_info = findViewById(R.id.debug_info);
        // The debug text is shown only when the view model enables OTA logging.
        if (viewModel.isShowOtaLog()) {
            debug_info.setVisibility(View.VISIBLE);
        } else {
            debug_info.setVisibility(View.GONE);
        }
        progress_center_text.setVisibility(View.VISIBLE);
        findViewById(R.id.close).setOnClickListener(this);
        // RADIO_SUPPORT devices get no close button. With a null mainDevice, the layout's own
        // visibility is kept.
        if(mainDevice != null) {
            if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                findViewById(R.id.close).setVisibility(View.GONE);
            } else {
                findViewById(R.id.close).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            pauseUpdate();
        }
    }

    /**
     * The dialog wording depends on the device. The confirm action clears the saved resume
     * address, stops the update, and for non-radio devices leaves the screen.
     */
    private void pauseUpdate() {
        if (mPauseDialog == null) {
            mPauseDialog = new HmDialogFragment();

            // Devices matching isVimicroOrActionsProduct, and lacking RADIO_SUPPORT, get pause
            // wording. All other devices get cancel wording with continue/no buttons.
            if(DeviceUtils.isVimicroOrActionsProduct(mainDevice) && !DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                mPauseDialog.setTitleText(getString(R.string.pause_upgrade_title));
                mPauseDialog.setMessageText(getString(R.string.pause_upgrade_msg));
                mPauseDialog.setComfirmText(getString(R.string.pause));
                mPauseDialog.setSubComfirmText(getString(R.string.cancel));
            } else {
                mPauseDialog.setTitleText(getString(R.string.cancel_upgrade));
                mPauseDialog.setMessageText(getString(R.string.cancel_upgrade_msg));
                mPauseDialog.setComfirmText(getString(R.string.continue_ok));
                mPauseDialog.setSubComfirmText(getString(R.string.no));
            }
            mPauseDialog.setSubComfirmShow(true);
            mPauseDialog.setListener(new HmDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    // Storing an empty string for this key drops any record of an update to
                    // resume. The field is cleared before stopping so a later tap builds a new
                    // dialog.
                    SharePreferenceHelper.INSTANCE.setString(OTAActivity.this, "KEY_RESUME_OTA_MAC", "");
                    mPauseDialog = null;

                    viewModel.stopOta(false);

                    // For RADIO_SUPPORT devices, confirming only stops the update and the screen
                    // stays open.
                    if(!DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                        // These product kinds have their firmware version reset and role set back
                        // to NORMAL before returning to the main tab.
                        if (DeviceUtils.isConnectPlusProduct(mainDevice) || DeviceUtils.isTwsProduct(mainDevice)) {
                            if (mainDevice != null) {
                                mainDevice.setFirmwareVer("");
                                mainDevice.setRole(DeviceRole.NORMAL);
                            }
                            MainTabActivity.backToMainTabActivity(getApplicationContext());
                        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                            // These products reopen the dashboard for the same connect address.
                            Intent intent = new Intent(getApplicationContext(), NewDashboardActivity.class);
                            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                            startActivity(intent);
                        }
                        // Reached for every non-radio device; products matching neither check
                        // simply close this screen.
                        finish();
                    }
                }

                @Override
                public void onSubConfirm() {
                    // The cancel button only closes the dialog, and the update keeps running.
                    if (mPauseDialog != null) {
                        mPauseDialog.dismiss();
                        mPauseDialog = null;
                    }
                }
            });
            // Clearing the field on any dismissal lets the next close tap build a fresh dialog.
            // The null check makes this a no-op once the field is already cleared.
            mPauseDialog.setDismissListener(() -> {
                if (mPauseDialog != null) {
                    Logger.d(TAG, "PauseDialogFragment.dismiss() called");
                    mPauseDialog.dismissAllowingStateLoss();
                    mPauseDialog = null;
                }
            });
            mPauseDialog.show(getSupportFragmentManager(), "pauseUpdate");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so for RADIO_SUPPORT devices the key is ignored while the
        // update runs. For other devices it opens the same dialog as the close button.
        if(!DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
            pauseUpdate();
        }
    }
}
