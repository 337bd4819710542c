/*
 * Runs a looping firmware-update screen for the connected device. On creation it calls preDfu on
 * the view model and starts the upgrade two seconds later. String events arriving in onChanged
 * then drive a circular progress indicator, a remaining-time readout and a status label. A
 * completed transfer applies the firmware, raises a persisted success counter and calls postDfu
 * five seconds later, while failures raise a persisted failure counter. A one-minute repeating
 * timer, held in static fields, raises an unplugged popup while the screen is resumed, and the
 * back key or cross icon asks for confirmation before cancelling.
 */
package com.quavorio.jbl.portable.ui.debug;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.customviews.HMProgress;
import com.quavorio.jbl.portable.ui.fragments.PauseUpgradeDialogFragment;
import com.quavorio.jbl.portable.ui.fragments.UnPluggedDialogFragment;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UpgradingDebugActivity extends BaseActivity<UpgradingDebugActivityViewModel> implements View.OnClickListener {

    public static final String TAG = "UpgradingDebugActivity";
    private HMProgress upgradingCircleIndicator;
    private TextView mUpgradingDownloadTextView;
    private TextView mUpgradeMsg;
    private ImageView cancelImageView;
    private TextView remainTimeTextView;
    private TextView timeUnitTextView;
    private LinearLayout timeRemainingLayout;
    private TextView deviceErrorTextView;
    private TextView automationOtaCount;
    private UnPluggedDialogFragment unPluggedDialogFragment;
    /**
     * Static, so these are shared by every instance of this activity; cancelChargeTimer clears
     * both.
     */
    private static Timer chargeStateCheckTimer;
    private static TimerTask task;
    private final long DELAY_CHARGE_STATE_CHECK = 1 * 60 * 1000;
    /**
     * Set to true when the check timer is scheduled and never reset in this class; together with
     * isResume it gates the unplugged popup.
     */
    private boolean isSpeakerUnplugged;
    /**
     * True only between onResume and onPause, so a timer tick while paused shows nothing and the
     * next chance comes a minute later.
     */
    private boolean isResume = false;
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * activity. Delayed upgrade starts are posted here so that removeCallbacksAndMessages(null)
     * can drop them on destroy or on a confirmed cancel.
     */
    private final Handler upgradeStartHandler = new Handler();

    @Override
    protected UpgradingDebugActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(UpgradingDebugActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any layout is set, so a language change it makes is already in place when
        // views and strings load.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        showTitleBar(false);

        // With no main device the layout is never set, every view field stays null, and no upgrade
        // is started.
        if (mainDevice == null) {
            return;
        }
        setContentView(R.layout.activity_upgrading_debug);

        ScreenUtil.setStatusBarColor(getApplicationContext(), getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.dashboar_gradient_end_color), true);
        initView();

        // Starts the first cycle the same way a PAGE_NEW_FW_VER_APPLIED event starts each later
        // one.
        processNewFwVerApplied();
    }

    public void initView() {
        upgradingCircleIndicator = (HMProgress) findViewById(R.id.circle_filling_progress_bar);
        mUpgradingDownloadTextView = (TextView) findViewById(R.id.upgrade_download_textview);
        mUpgradeMsg = (TextView) findViewById(R.id.upgrade_msg);
        cancelImageView = (ImageView) findViewById(R.id.cross_image_view);
        remainTimeTextView = (TextView) findViewById(R.id.remain_time_txtview);
        timeUnitTextView = (TextView) findViewById(R.id.time_unit_txtview);
        timeRemainingLayout = (LinearLayout) findViewById(R.id.estmate_time_ll);
        deviceErrorTextView = (TextView) findViewById(R.id.device_error_tv);
        automationOtaCount = (TextView) findViewById(R.id.automation_ota_count_tv);

        mUpgradeMsg.setText(getString(R.string.transfering_msg));
        cancelImageView.setOnClickListener(this);
        initShowFillingCircle();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        showTitleBar(false);
        refreshErrorMessageVisibility();
        refreshAutomationCountText();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Builds three lines from persisted counters, each defaulting to 0. For example, 3 successes,
     * 1 failure and 0 reconnects give "Success:3\n Fail:1\n Reconnect:0". The text is set through
     * runOnUiThread, so callers on any thread work, and it is skipped when the view was never
     * created.
     */
    private void refreshAutomationCountText() {
        final String sentence = "Success:" + JBLConnectPreferences.getIntValueFromKey("automation_success_count", getApplicationContext(), 0)
                + "\n Fail:" + JBLConnectPreferences.getIntValueFromKey("automation_failed_count", getApplicationContext(), 0)
                + "\n Reconnect:" + JBLConnectPreferences.getIntValueFromKey("automation_retry_count", getApplicationContext(), 0);

        if (automationOtaCount != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    automationOtaCount.setText(sentence);
                    automationOtaCount.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void startUpgrading() {
        viewModel.startUpgrading();
    }

    private void initShowFillingCircle() {
        upgradingCircleIndicator.setMax(100);
        upgradingCircleIndicator.setProgress(0);
    }

    /**
     * Truncates to whole seconds under a minute, otherwise to whole minutes. 45000 ms shows "45"
     * sec, 150000 ms becomes 150 s and then "2" min, and anything under 1000 ms shows "0" sec.
     */
    private void updateRemainingTime(long remainingTimeMillis) {
        mUpgradingDownloadTextView.setText(getString(R.string.transfering));
        long remainingTime = remainingTimeMillis / 1000;
        if (remainingTime < 60) {
            timeUnitTextView.setText(R.string.time_unit_sec);
        } else {
            timeUnitTextView.setText(R.string.time_unit_min);
            remainingTime = remainingTime / 60;
        }

        timeRemainingLayout.setVisibility(View.VISIBLE);
        try {
            remainTimeTextView.setText(String.valueOf(remainingTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative input is clamped to 0, and larger values pass through unchanged against the
     * indicator's max of 100. Once progress passes 10, the label switches to the transferring
     * text.
     */
    public void updateProgressValue(int changedProgressvalue) {
        int currentProgress = 0;
        if (changedProgressvalue < 0) {
            currentProgress = 0;
        } else {
            currentProgress = changedProgressvalue;
        }
        upgradingCircleIndicator.setProgress(currentProgress);

        if (currentProgress > 10) {
            if (mUpgradingDownloadTextView != null) {
                mUpgradingDownloadTextView.setText(getString(R.string.transfering));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the cross icon registers this listener, and it goes through the same confirmation
        // dialog as the back key.
        switch (v.getId()) {
            case R.id.cross_image_view:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unPluggedDialogFragment != null && unPluggedDialogFragment.isVisible()) {
            unPluggedDialogFragment.dismiss();
        }
        cancelChargeTimer();
        // Drops a start still pending from processNewFwVerApplied so startUpgrading does not run
        // after destruction.
        upgradeStartHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call builds a new task but reuses an existing timer, so calling twice without
     * cancelChargeTimer schedules two tasks on the same timer.
     */
    private void startChargeStateCheckTimer() {
        task = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread; the popup is shown on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOtaInBackgroundPopup();
                    }
                });
            }
        };

        if (null == chargeStateCheckTimer) {
            chargeStateCheckTimer = new Timer();
        }
        if (null != chargeStateCheckTimer) {
            isSpeakerUnplugged = true;
            // First run comes after 60000 ms (1 * 60 * 1000), then every 60000 ms. A timer is
            // created first when none exists, so the task is always scheduled.
            chargeStateCheckTimer.scheduleAtFixedRate(task, DELAY_CHARGE_STATE_CHECK,
                    DELAY_CHARGE_STATE_CHECK);
        }
    }

    /**
     * Back never finishes the screen directly. Only the dialog's positive button removes any
     * pending start, cancels the upgrade in the view model, and opens the dashboard in a new task
     * with the device's connect address before finishing. Any other button leaves the upgrade
     * running.
     */
    @Override
    public void onBackPressed() {
        PauseUpgradeDialogFragment pauseUpgradeDialogFragment = new PauseUpgradeDialogFragment();
        pauseUpgradeDialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    upgradeStartHandler.removeCallbacksAndMessages(null);
                    viewModel.cancelUpgrading();
                    Intent intent = new Intent(getApplicationContext(), NewDashboardActivity.class);
                    intent.putExtra("key_partyboost_activity_show_panel", true);
                    intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        pauseUpgradeDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showOtaInBackgroundPopup() {
        // A popup that is already visible stops a second one from stacking on later ticks.
        if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
            return;
        }
        if (isSpeakerUnplugged && isResume) {
            unPluggedDialogFragment = new UnPluggedDialogFragment();
            unPluggedDialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any button restarts the countdown from scratch. The cancel clears both
                    // static fields, a new timer is created, and startChargeStateCheckTimer reuses
                    // that timer for a fresh task, so the popup can return a minute later unless a
                    // dismiss event cancels it.
                    cancelChargeTimer();
                    chargeStateCheckTimer = new Timer();
                    startChargeStateCheckTimer();
                }
            });
            unPluggedDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Cancels the task before the timer and nulls each one, so repeated calls simply skip the
     * already-null fields.
     */
    private void cancelChargeTimer() {
        if (null != task) {
            task.cancel();
            task = null;
        }
        if (null != chargeStateCheckTimer) {
            chargeStateCheckTimer.cancel();
            chargeStateCheckTimer = null;
        }
    }

    /**
     * Re-evaluated on each resume from viewModel.isShowOtaLog, and skipped when the layout was
     * never set.
     */
    private void refreshErrorMessageVisibility() {
        if (deviceErrorTextView == null) {
            return;
        }

        if (viewModel.isShowOtaLog()) {
            deviceErrorTextView.setVisibility(View.VISIBLE);
        } else {
            deviceErrorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Events are string constants compared with equals, so null or unknown objects match no branch
     * and are ignored. PAGE_NEW_FW_VER_NOT_MATCHED counts as an OTA failure, and
     * PAGE_NEW_FW_VER_APPLIED starts the next upgrade cycle.
     */
    @Override
    public void onChanged(Object o) {
        if ("PAGE_GO_PRODUCT_LIST".equals(o)) {
            MainTabActivity.backToMainTabActivity(this);
            finish();
        } else if ("PAGE_OTA_IN_BACKGROUND_POPUP".equals(o)) {
            startChargeStateCheckTimer();
        } else if ("PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS".equals(o)) {
            cancelChargeTimer();
        } else if ("PAGE_DEBUG_INFO".equals(o)) {
            deviceErrorTextView.setText(viewModel.getDebugInfo());
        } else if ("PAGE_PROGRESS_UPDATE".equals(o)) {
            // Progress and remaining time are both read from the view model when the event
            // arrives, not carried by the event.
            updateProgressValue(viewModel.getCurrentProgress());
            updateRemainingTime(viewModel.getRemainingTime());
        } else if ("PAGE_DOWNLOAD_FAILED".equals(o)) {
            processDownloadFailed();
        } else if ("PAGE_OTA_FAILED".equals(o)) {
            processOTAFailed();
        } else if ("PAGE_OTA_TRANSFER_COMPLETED".equals(o)) {
            processOTATransferCompleted();
        } else if ("PAGE_DOWNLOAD_PROGRESS_CHANGED".equals(o)) {
            updateProgressValue(viewModel.getDownloadProgress());
        } else if ("PAGE_DOWNLOAD_COMPLETE".equals(o)) {
            // Forces a full circle whatever download progress was last reported.
            updateProgressValue(100);
        } else if ("PAGE_NEW_FW_VER_APPLIED".equals(o)) {
            processNewFwVerApplied();
        } else if ("PAGE_NEW_FW_VER_NOT_MATCHED".equals(o)) {
            processOTAFailed();
        }
    }

    /**
     * preDfu runs at once, and the start follows 2000 ms later through upgradeStartHandler so
     * destroy or a confirmed cancel can still remove it.
     */
    private void processNewFwVerApplied() {
        viewModel.preDfu();
        upgradeStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpgrading();
                refreshAutomationCountText();
            }
        }, 2000L);
    }

    private void processOTATransferCompleted() {
        viewModel.applyNewFirmware();
        // Read, add one, write back: a stored 4 becomes 5.
        int successCount = JBLConnectPreferences.getIntValueFromKey("automation_success_count", this, 0) + 1;
        JBLConnectPreferences.setIntValueWithKey("automation_success_count", this, successCount);
        Logger.d("LOOP_OTA_DEBUG_TAG", "success count : " + successCount);

        // Only when the device has a remote OTA config and a non-empty config version. That
        // version is stored under the device's BLE address in the "verifying_ota_devices" map.
        if (null != mainDevice.getRemoteOTAConfig() &&
                !TextUtils.isEmpty(DeviceUtils.getConfigVersion(mainDevice))) {
            String verifyingVersion = DeviceUtils.getConfigVersion(mainDevice);
            JBLConnectPreferences.setMapIntoSP("verifying_ota_devices", mainDevice.getBleAddress(), verifyingVersion, JBLConnectBaseApplication.getAppContext());
        }

        upgradingCircleIndicator.setProgress(100);
        mUpgradingDownloadTextView.setText("Restarting");

        // Posted on a new Handler rather than upgradeStartHandler, so the
        // removeCallbacksAndMessages calls in this class do not reach this pending postDfu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewModel.postDfu();
            }
        }, 5000L);
    }

    private void processDownloadFailed() {
        // Shares the same persisted counter with OTA failures, so both kinds add to one failure
        // total.
        int failedCount = JBLConnectPreferences.getIntValueFromKey("automation_failed_count", this, 0) + 1;
        JBLConnectPreferences.setIntValueWithKey("automation_failed_count", this, failedCount);
        Logger.d("LOOP_OTA_DEBUG_TAG", "failed count : " + failedCount);

        // Dismisses the unplugged popup and drops the reference, but leaves the check timer
        // running.
        if (null != unPluggedDialogFragment && unPluggedDialogFragment.isVisible()) {
            unPluggedDialogFragment.dismiss();
            unPluggedDialogFragment = null;

        }
        mUpgradingDownloadTextView.setText("Download Failed");
    }

    /**
     * Raises the same failure counter as processDownloadFailed, but leaves any unplugged popup
     * open.
     */
    private void processOTAFailed() {
        int failedCount = JBLConnectPreferences.getIntValueFromKey("automation_failed_count", this, 0) + 1;
        JBLConnectPreferences.setIntValueWithKey("automation_failed_count", this, failedCount);
        Logger.d("LOOP_OTA_DEBUG_TAG", "failed count : " + failedCount);
        mUpgradingDownloadTextView.setText("OTA Failed");
    }
}
