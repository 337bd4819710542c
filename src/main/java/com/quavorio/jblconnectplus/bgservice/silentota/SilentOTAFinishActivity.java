/*
 * Drives the screen shown after a silent firmware transfer. It animates a progress ring to 100%,
 * tells SilentOtaController the transfer is complete, then switches to a restarting view and waits
 * up to three minutes for the device to come back. When a broadcast reports that the device with
 * the saved address has reconnected, it opens a GATT connection and asks for the firmware version.
 * It then compares that version with the server version of BackgroundServiceManager's current
 * device to choose the success or failure screen. Results reach the views through the mHandle
 * message handler, which also logs analytics events and cancels the timers. Leaving the screen, by
 * a button or through onDestroy, disconnects GATT and broadcasts "exist_service".
 */
package com.quavorio.jblconnectplus.bgservice.silentota;

import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.controls.CircleProgressBar;
import com.quavorio.jblconnectplus.bgservice.BackgroundServiceManager;
import com.quavorio.jblconnectplus.bgservice.CommonUtils;
import com.quavorio.jblconnectplus.bgservice.DeviceInfo;
import com.quavorio.jblconnectplus.bgservice.GattConnectionManager;
import com.quavorio.jblconnectplus.bgservice.GattConnectionManager.GattConnectionListener;
import com.quavorio.jblconnectplus.bgservice.command.DeviceCommandHandler.FwVersionCallback;
import com.quavorio.jblconnectplus.bgservice.command.FwVersionRequester;
import com.quavorio.jblconnectplus.engine.utils.VersionUtils;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.common.DensityUtils;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.customviews.HMRotatingStrokeCircle;
import com.quavorio.jbl.portable.ui.customviews.ShadowLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener itself, so the shadow layout and the retry button route their clicks
 * to onClick.
 */
public class SilentOTAFinishActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SilentOTAFinishActivity.class.getSimpleName();

    private CircleProgressBar mRoundProgressBar;
    private TextView mProcessText;
    private TextView mDownloadTextView;
    private TextView mUpgradeMsgTextView;
    private ImageView mCrossImageView;
    private ShadowLayout mBgShadowLayout;
    private TextView mRemainTimeTextView;
    private TextView mTimeUnitTextView;
    private LinearLayout mEstimateTimeLayout;
    private FrameLayout imageBookmark;
    private TextView mSuccessTextView;
    private TextView mRetryTextView;
    private ImageView mCircleAnimation;
    private TextView mUpgradeBtnTv;
    private View mRotateContainer;
    private HMPostfixThreeDotsAnimationTextView mProgressCenterTv;
    private HMRotatingStrokeCircle mRotateStrokeCircle;
    private FwVersionRequester mFwVersionRequester;
    private GattConnectionManager mGattConnectionManager;

    /**
     * Filled from the current device in initData. deviceAddress is also the filter for reconnect
     * broadcasts and the address passed to disconnect in clearData.
     */
    private String deviceName = "";
    private String deviceAddress = "";
    /**
     * Server firmware version that the device's reported version is compared against in
     * onFWVersion.
     */
    private String newFwVersion = "";
    private BluetoothDevice bluetoothDevice;
    /**
     * handler and runnable hold the pending three-minute connect timeout, so cancelTimers can
     * remove it.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Wall-clock start time set in onCreate; logOtaDuration measures from it.
     */
    private long ota_start = 0;

    private AnimationDrawable loadingAdr;
    /**
     * Shared with the progress runnable, which reads it and increments it every 10 ms. It is never
     * reset, so the ring animation runs once per activity instance.
     */
    private int progress = 0;

    /**
     * Timer that steps the displayed remaining minutes down once a minute while the screen waits
     * for reconnection.
     */
    private Timer timer;
    private TimerTask timerTask;
    private static final int MSG_UPGRADE_FAILED = 0;
    private static final int MSG_FAILED_OOPS = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_RESTARTING = 3;
    /**
     * Pause between the ring reaching 100% and the restarting view.
     */
    private static final long TIME_TO_STARTING_RESTART = 3 * 1000L;
    /**
     * Used both as the reconnect timeout and as the upper bound of the middle duration bucket in
     * logOtaDuration.
     */
    private static final long CONNECT_FAILED_TIME = 3 * 60 * 1000L;
    private static final long UPDATE_REMAIN_PERIOD = 60 * 1000L;


    /**
     * Created on the main thread when the activity is constructed, so its no-argument constructor
     * binds it to the main looper. Every view change below therefore runs there, even when the
     * message is sent from a GATT or worker thread.
     */
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message message) {
            DebugLog.debug(TAG + " msg what: " + message.what);
            switch (message.what) {
                // Sent three seconds after the ring completes; it moves the screen to the
                // restarting view and starts waiting.
                case MSG_RESTARTING:
                    finishUpgrade();
                    break;
                // Each end state cancels the countdown and removes the pending timeout, so the
                // three-minute failure cannot fire after a result is shown.
                case MSG_SUCCESS:
                    showSuccessViews();
                    logOtaSuccess();
                    logOtaDuration();
                    cancelTimers();
                    break;
                case MSG_FAILED_OOPS:
                    logOtaFailed();
                    showFailedViews(getString(R.string.got_it), R.string.new_uis_ota_oops, getString(R.string.reconnect_title));
                    cancelTimers();
                    break;
                case MSG_UPGRADE_FAILED:
                    if (deviceName == null) deviceName = "your device";
                    logOtaFailed();
                    showFailedViews(getString(R.string.OTA_Upgrade_Fail_ButtonTitle), R.string.new_uis_ota_oops, getString(R.string.reconnect_title));
                    cancelTimers();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Listens from onCreate until onDestroy. The intent carries the device under "bluetoothdevice"
     * and its address under "macaddress".
     */
    private BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac = intent.getStringExtra("macaddress");
            AppLogger.info(TAG + " ACTION, " + action + " mac: " + mac + " deviceAddress: " + deviceAddress);
            switch (action) {
                case "action_reconnected_after_upgrade":
                    // Broadcasts for other addresses are ignored, as are broadcasts without a mac.
                    // A match starts the GATT connection with the device taken from the intent.
                    if (mac != null && mac.equals(deviceAddress)) {
                        DebugLog.debug(TAG + " ACTION_RECONNECTED_AFTER_UPGRADE, mac: " + mac);
                        bluetoothDevice = intent.getParcelableExtra("bluetoothdevice");
                        deviceAddress = intent.getStringExtra("macaddress");
                        connectDevice(bluetoothDevice);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Receives responses from FwVersionRequester. Only onFWVersion affects the flow, and it posts
     * its result to mHandle instead of touching views directly.
     */
    private FwVersionCallback fwCallback = new FwVersionCallback() {
        @Override
        public void onChangedMtu(int mtu) {
            DebugLog.debug(TAG + " onChangedMtu, data: " + mtu);
        }

        @Override
        public void onCommandResponse(String data) {
        }

        @Override
        public void onFWVersion(String data) {
            DebugLog.debug(TAG + " onFWVersion enter.");
            // The failure message is chosen when parsing gives null or when
            // CommonUtils.isVersionUpToDate returns false for the device version against
            // newFwVersion. In both outcomes exitService then drops the GATT link, because the
            // check is over.
            String deviceFWVersion = parseFwVersion(data);
            if (deviceFWVersion == null || !CommonUtils.isVersionUpToDate(VersionUtils.parseVersion(deviceFWVersion), VersionUtils.parseVersion(newFwVersion))) {
                mHandle.sendEmptyMessage(MSG_FAILED_OOPS);
            } else {
                mHandle.sendEmptyMessage(MSG_SUCCESS);
            }
            exitService();
            DebugLog.debug(TAG + " deviceFWVersion: " + deviceFWVersion + " newFwVersion: " + newFwVersion);
        }

        @Override
        public void onNotificationData(String data) {
        }

        @Override
        public void onDeviceInfo(String data) {
            DebugLog.debug(TAG + " onDeviceInfo enter." + data);
        }

        @Override
        public void onDataAnalysis(String data) {
            DebugLog.debug(TAG + " onDataAnalysis enter.");
        }

        @Override
        public void onRawData(String data) {
        }
    };

    /**
     * Waits TIME_TO_STARTING_RESTART, 3 s, and then hands off to mHandle. The new Handler uses the
     * calling thread's looper, which is the main thread because this is called from the progress
     * runnable.
     */
    private void scheduleRestartPage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(TAG + " Schedule to show restarting page.");
                mHandle.sendEmptyMessage(MSG_RESTARTING);
            }
        }, TIME_TO_STARTING_RESTART);
    }

    /**
     * Sets up the ring and steps progress from 0 to 100. The first step runs after 300 ms and each
     * later step 10 ms after the previous one, so 100% is reached after roughly 300 + 100 × 10 =
     * 1300 ms. At 100 it reports the transfer complete to SilentOtaController, schedules the
     * restarting view and stops reposting.
     */
    private void startProgressAnimation() {

        // Ring stroke width, 20 dp converted to pixels.
        int progressBarWidth = StatusBarUtils.dpToPx(this, 20);
        mRoundProgressBar.initCircleProgressBar(Color.rgb(255, 255, 255),
                Color.rgb(239, 102, 35),
                Paint.Cap.ROUND,
                progressBarWidth);
        mRoundProgressBar.setMax(100);
        final Handler handler = new Handler(Looper.getMainLooper());
        mDownloadTextView.setText(getString(R.string.transfering));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRoundProgressBar.setProgress(progress);
                // The check comes before the increment. The value 100 is therefore drawn once, and
                // the branch below fires exactly once, after which the runnable is not posted
                // again.
                if (progress < 100) {
                    handler.postDelayed(this, 10L);
                } else if (progress >= 100) {
                    mProcessText.setText("100%");
                    SilentOtaController.getInstance().onTransferComplete();
                    scheduleRestartPage();
                    handler.removeCallbacks(this);
                }
                progress++;
            }
        }, 300L);
        // Initial estimate of 3 minutes, matching CONNECT_FAILED_TIME; the countdown task reads
        // this text and lowers it.
        mTimeUnitTextView.setText(R.string.time_unit_min);
        mEstimateTimeLayout.setVisibility(View.VISIBLE);
        try {
            mRemainTimeTextView.setText("3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUpgradeMsgTextView.setText(getString(R.string.ota_during_upgrading_show_msg));
    }


    /**
     * Looks up the views from activity_finish_upgrade. It must run after setContentView and before
     * any show method, which use these fields directly. The shadow layout starts hidden and is
     * only shown by the success view.
     */
    private void initViews() {
        mRoundProgressBar = (CircleProgressBar) findViewById(R.id.circle_filling_progress_bar);
        mProcessText = (TextView) findViewById(R.id.upgrading_progress_text_view_value);
        mDownloadTextView = (TextView) findViewById(R.id.upgrade_download_textview);
        mRemainTimeTextView = (TextView) findViewById(R.id.remain_time_txtview);
        mTimeUnitTextView = (TextView) findViewById(R.id.time_unit_txtview);
        mEstimateTimeLayout = (LinearLayout) findViewById(R.id.estmate_time_ll);
        mUpgradeMsgTextView = (TextView) findViewById(R.id.upgrade_msg);

        mCrossImageView = (ImageView) findViewById(R.id.cross_image_view);
        mCrossImageView.setOnClickListener(this);
        mBgShadowLayout = (ShadowLayout) findViewById(R.id.bg_shadowLayout);
        mBgShadowLayout.setOnClickListener(this);
        mBgShadowLayout.setVisibility(View.GONE);

        mRotateContainer = findViewById(R.id.rotate_container);
        mProgressCenterTv = (HMPostfixThreeDotsAnimationTextView) findViewById(R.id.progress_center_text);
        mRotateStrokeCircle = (HMRotatingStrokeCircle) findViewById(R.id.progress_rotate_circle);
        mUpgradeBtnTv = (TextView) findViewById(R.id.upgrade);
        imageBookmark = (FrameLayout) findViewById(R.id.downloading_framelayout);
        mCircleAnimation = (ImageView) findViewById(R.id.circle_image_view);
        mSuccessTextView = (TextView) findViewById(R.id.upgrade_success_text_view);
        mRetryTextView = (TextView) findViewById(R.id.retry_button);
    }


    /**
     * Reports the time since ota_start as a coarse bucket. Up to 2 minutes gives "2", up to 3
     * minutes gives "3", and anything longer gives "5" and is also logged as an error. For
     * example, 150000 ms exceeds 120000 but not 180000, so "3" is sent.
     */
    private void logOtaDuration() {
        long duration = System.currentTimeMillis() - ota_start;
        String ota_duration = null;
        if (duration <= 2 * 60 * 1000) {
            ota_duration = "2";
        } else if (duration <= CONNECT_FAILED_TIME) {
            ota_duration = "3";
        } else {
            DebugLog.error(TAG + " logContentOtaDurition error time, ota_start: " + ota_start + " otaDuration: " + duration);
            ota_duration = "5";
        }
        DebugLog.debug(TAG + " Start to logContentOtaDurition, ota_start: " + ota_start + " itemId: " + ota_duration);

        CommonUtils.logEvent(this, "ota_duration", ota_duration);
    }


    /**
     * Each OTA log method reads the current device from BackgroundServiceManager and returns
     * quietly when there is none. Success and failure each send a parameterised event and a plain
     * "ota" event.
     */
    private void logOtaFailed() {
        if (BackgroundServiceManager.getInstance().getCurrentDevice() == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("product_name", CommonUtils.getProductName(BackgroundServiceManager.getInstance().getCurrentDevice().getProductId()));
        data.put("firmware_version", BackgroundServiceManager.getInstance().getCurrentDevice().getFirmwareVersion());

        Context context = SilentOTAFinishActivity.this.getApplicationContext();
        CommonUtils.logEventWithParams(context, "ota_failed", data);
        CommonUtils.logEvent(context, "ota", "failed");
    }

    /**
     * Unlike the success and failure events, the start event also records the device's server
     * version.
     */
    private void logOtaStarted() {
        if (BackgroundServiceManager.getInstance().getCurrentDevice() == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("product_name", CommonUtils.getProductName(BackgroundServiceManager.getInstance().getCurrentDevice().getProductId()));
        data.put("firmware_version", BackgroundServiceManager.getInstance().getCurrentDevice().getFirmwareVersion());
        data.put("server_version", BackgroundServiceManager.getInstance().getCurrentDevice().getServerVersion());
        CommonUtils.logEventWithParams(SilentOTAFinishActivity.this, "ota_started", data);
        CommonUtils.logEvent(this, "ota", "started");
    }

    private void logOtaSuccess() {
        if (BackgroundServiceManager.getInstance().getCurrentDevice() == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("product_name", CommonUtils.getProductName(BackgroundServiceManager.getInstance().getCurrentDevice().getProductId()));
        data.put("firmware_version", BackgroundServiceManager.getInstance().getCurrentDevice().getFirmwareVersion());
        Context context = SilentOTAFinishActivity.this.getApplicationContext();
        CommonUtils.logEventWithParams(context, "ota_success", data);
        CommonUtils.logEvent(context, "ota", "success");
    }


    /**
     * Accepts only input that starts with "aa42" and passes CommonUtils.commandCheck(hex, 4);
     * anything else returns an empty string. It skips the first six hex characters and reads the
     * next three two-character pairs as base-16 numbers joined with dots. For example, a remainder
     * beginning "0a0b0c" yields "10.11.12". hex must be non-null, because startsWith is called on
     * it first.
     */
    private String parseFwVersion(String hex) {
        String str = "";
        DebugLog.debug(TAG + " parserFWVersion, version: " + hex + " version.startsWith: " + hex.startsWith("aa42") + " commandCheck(version, 4): " + CommonUtils.commandCheck(hex, 4));
        if (hex.startsWith("aa42") && CommonUtils.commandCheck(hex, 4)) {
            String unParserVer = hex.substring(6);
            int a = Integer.valueOf(unParserVer.substring(0, 2), 16).intValue();
            int b = Integer.valueOf(unParserVer.substring(2, 4), 16).intValue();
            int c = Integer.valueOf(unParserVer.substring(4, 6), 16).intValue();
            str = a + "." + b + "." + c;
            DebugLog.debug(TAG + "  all Command firmwareVer unParserVer: " + unParserVer + " deviceVersion: " + str);
        }
        return str;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so reconnect notices are handled only
     * while this activity exists.
     */
    private void registerReconnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_reconnected_after_upgrade");
        registerReceiver(reconnectReceiver, intentFilter);
    }

    /**
     * Reuses one FwVersionRequester and points it at the current GATT manager on each call. The
     * sequence runs on a new thread because it sleeps. MTU 200 is requested first, notifications
     * are enabled 500 ms later, and the version request goes out 1000 ms after that. The reply
     * therefore reaches fwCallback no sooner than about 1.5 s after service discovery.
     */
    private void requestFwVersion() {
        DebugLog.debug(TAG + " request FW version start.");
        if (mFwVersionRequester == null){
            mFwVersionRequester = new FwVersionRequester();
        }
        mFwVersionRequester.setGattManager(mGattConnectionManager);
        mFwVersionRequester.setCallback(fwCallback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFwVersionRequester.requestMtu(200);
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mFwVersionRequester.enableNotification();
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mFwVersionRequester.requestFirmwareVersion();
            }
        }).start();
    }


    /**
     * Arms two things. The first is a one-shot runnable that reports failure after
     * CONNECT_FAILED_TIME unless cancelTimers removes it first. The second is a Timer task that
     * first runs after one minute and then every minute.
     */
    private void startConnectTimeout() {
        // The Handler is created on the calling thread, which is the main thread via mHandle, so
        // the timeout runs there too.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(TAG + " show connect failed for timeout.");
                mHandle.sendEmptyMessage(MSG_UPGRADE_FAILED);
                cancelTimers();
            }
        };
        handler.postDelayed(runnable, CONNECT_FAILED_TIME);
        if (timer == null) {
            timer = new Timer();
        }
        // A task is created only when none is pending, so a repeated call does not schedule a
        // second countdown.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Rewrites the remaining-time text: "3" becomes "2", then "2" becomes "1".
                    // Once it shows "1" it is left unchanged until the timeout fires at three
                    // minutes.
                    String str_remain = mRemainTimeTextView.getText().toString();
                    if (str_remain.contains("3")) {
                        str_remain = str_remain.replace("3", "2");
                    } else if (str_remain.contains("2")) {
                        str_remain = str_remain.replace("2", "1");
                    }
                    DebugLog.debug(TAG + " update remain str: " + str_remain);
                    final String updateStr = str_remain;
                    // The Timer runs on its own thread, so the text update is posted back to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRemainTimeTextView != null) {
                                mRemainTimeTextView.setText(updateStr);
                                DebugLog.debug(TAG + " update remain time");
                            }
                        }
                    });
                }
            };
            timer.schedule(timerTask, UPDATE_REMAIN_PERIOD, UPDATE_REMAIN_PERIOD);
            DebugLog.debug(TAG + " scheduleTimeOut.");
        }
    }

    /**
     * failedType is a string resource id shown as the heading, btnTitle labels the retry button,
     * and failedMsg fills the detail line. The method hides the progress, success and restarting
     * elements. It starts the frame animation on the downloading layout's background, which must
     * be an AnimationDrawable for the cast to succeed.
     */
    private void showFailedViews(String btnTitle, int failedType, String failedMsg) {
        DebugLog.debug(TAG + " showFailedViews start. failedType: " + failedType + " failedMsg: " + failedMsg);
        mProcessText.setVisibility(View.GONE);
        mBgShadowLayout.setVisibility(View.GONE);
        mCrossImageView.setVisibility(View.GONE);
        mDownloadTextView.setVisibility(View.VISIBLE);
        mDownloadTextView.setText(failedType);
        mDownloadTextView.setTextColor(getResources().getColor(R.color.white));
        mUpgradeMsgTextView.setText(failedMsg);
        mRoundProgressBar.setVisibility(View.GONE);
        mEstimateTimeLayout.setVisibility(View.INVISIBLE);
        mSuccessTextView.setVisibility(View.GONE);
        mCircleAnimation.setVisibility(View.GONE);
        mRotateContainer.setVisibility(View.GONE);
        mProgressCenterTv.setVisibility(View.GONE);
        mRetryTextView.setText(btnTitle);
        mRetryTextView.setOnClickListener(this);
        mRetryTextView.setVisibility(View.VISIBLE);

        loadingAdr = (AnimationDrawable) imageBookmark.getBackground();
        loadingAdr.start();
    }

    /**
     * Replaces the ring with the rotating container. The estimate layout is left as it was, so the
     * minute countdown stays on screen while waiting.
     */
    private void showRestartingViews() {
        mProcessText.setVisibility(View.GONE);
        mBgShadowLayout.setVisibility(View.GONE);
        mCrossImageView.setVisibility(View.GONE);
        mDownloadTextView.setText(getString(R.string.restarting_after_upgrade));
        mUpgradeMsgTextView.setText(getString(R.string.ota_during_restarting_show_msg));
        mDownloadTextView.setVisibility(View.GONE);
        mRoundProgressBar.setVisibility(View.GONE);
        mRotateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the shadow layout, which closes the screen through onClick, along with the success
     * text and the upgrade button label. It plays the circle animation and, 1200 ms later, sets
     * the final done icon as the image.
     */
    private void showSuccessViews() {
        mProcessText.setVisibility(View.GONE);
        mCrossImageView.setVisibility(View.GONE);
        mDownloadTextView.setVisibility(View.GONE);
        mUpgradeMsgTextView.setText(getString(R.string.you_all_all_set));
        mRoundProgressBar.setVisibility(View.GONE);
        mEstimateTimeLayout.setVisibility(View.INVISIBLE);
        mBgShadowLayout.setVisibility(View.VISIBLE);
        mBgShadowLayout.setOnClickListener(this);
        mRotateContainer.setVisibility(View.GONE);
        mProgressCenterTv.setVisibility(View.GONE);
        mRotateStrokeCircle.setVisibility(View.GONE);

        mUpgradeBtnTv.setText(R.string.let_us_rock);
        mUpgradeBtnTv.setVisibility(View.VISIBLE);
        mSuccessTextView.setVisibility(View.VISIBLE);
        mCircleAnimation.setVisibility(View.VISIBLE);
        final AnimationDrawable ad = (AnimationDrawable) mCircleAnimation.getBackground();
        // If starting the animation throws, the animation is stopped instead, so the success views
        // still appear.
        try {
            ad.start();
        } catch (Exception e) {
            ad.stop();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCircleAnimation.setImageResource(R.drawable._11_upgrade_done_icon_3x);
            }
        }, 1200L);
    }


    /**
     * Does nothing for a null device. Otherwise it creates a fresh GattConnectionManager,
     * replacing any earlier one, and connects by address. A successful service discovery leads to
     * requestFwVersion, and a disconnect at any point logs a failed OTA and shows the failure
     * screen.
     */
    private void connectDevice(BluetoothDevice mBluetoothDevice) {
        DebugLog.debug(TAG + " init Start, bluetoothDevice: " + mBluetoothDevice);
        if (mBluetoothDevice == null) return;
        mGattConnectionManager = new GattConnectionManager(this);
        mGattConnectionManager.initialize();
        mGattConnectionManager.setListener(new GattConnectionListener() {

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int status, int newState) {
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                AppLogger.debug(TAG + " onConnect, status: " + status + " newStatus: " + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    DebugLog.debug(TAG + "Connected to GATT server.");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    DebugLog.debug(TAG + " DisConnected to GATT server.");
                    logOtaFailed();
                    // The view change is posted to the UI thread, while logging and cancelTimers
                    // run on the callback's own thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailedViews(getString(R.string.OTA_Upgrade_Fail_ButtonTitle), R.string.new_uis_ota_oops, getString(R.string.reconnect_title));
                        }
                    });
                    cancelTimers();
                }
            }

            @Override
            public void onServicesDiscovered(int status) {
                AppLogger.debug(TAG + " onServicesDiscovered, status: " + status);
                // Status 0 is BluetoothGatt.GATT_SUCCESS. Any other status leaves the screen
                // waiting until the connect timeout fires.
                if (status == 0) {
                    requestFwVersion();
                }
            }
        });
        mGattConnectionManager.connect(mBluetoothDevice.getAddress());
    }

    /**
     * Stops the minute countdown and removes the pending connect timeout. Each step is skipped
     * when its object was never created, so it can run from every end path and again in onDestroy.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Drops the GATT connection through clearData and broadcasts "exist_service". It runs after
     * the version check, on a button click and again in onDestroy, so receivers may see the
     * broadcast more than once.
     */
    private void exitService() {
        AppLogger.debug(TAG + " exitService.");
        clearData();
        Intent intent = new Intent("exist_service");
        sendBroadcast(intent);
    }

    /**
     * Entered on MSG_RESTARTING. From here the screen waits for either the reconnect broadcast or
     * the timeout.
     */
    private void finishUpgrade() {
        DebugLog.debug(TAG + " finishUpgrade start. ");
        showRestartingViews();
        startConnectTimeout();

    }

    /**
     * Copies the name, address and target version from the current device and stores the address
     * under "finished_upragede_device_address". With no current device the fields keep their empty
     * defaults, so no broadcast with a non-empty mac can match.
     */
    private void initData() {
        if (BackgroundServiceManager.getInstance() == null) return;
        DeviceInfo target = BackgroundServiceManager.getInstance().getCurrentDevice();
        if (target != null) {
            deviceName = target.getDeviceName();
            deviceAddress = target.getDeviceAddress();
            newFwVersion = target.getServerVersion();
            CommonUtils.saveString(this, "finished_upragede_device_address", deviceAddress);
        }
        AppLogger.info(TAG + " init data,  connectDeviceName: " + deviceName + " deviceAddress: " + deviceAddress + " newFwVersion: " + newFwVersion);
    }

    /**
     * The shadow layout, upgrade and retry ids all end the flow the same way: disconnect,
     * broadcast, then close the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_shadowLayout:
            case R.id.upgrade:
                exitService();
                finish();
                break;
            case R.id.retry_button:
                exitService();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. ota_start is taken first so the duration covers the whole screen, and
     * initData fills deviceAddress before the receiver filters on it. initViews must also come
     * before startProgressAnimation, which uses the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_upgrade);
        ota_start = System.currentTimeMillis();
        initData();
        initViews();
        startProgressAnimation();
        registerReconnectReceiver();
        logOtaStarted();
    }

    /**
     * Cancels the timers so neither the timeout nor the countdown touches a destroyed activity. It
     * then disconnects GATT and unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimers();
        clearData();
        unregisterReceiver(reconnectReceiver);
        exitService();
    }

    /**
     * mGattConnectionManager stays null until a matching reconnect broadcast arrives; until then
     * there is nothing to disconnect.
     */
    public void clearData() {
        AppLogger.debug(TAG + " clear Data.");
        if (mGattConnectionManager != null){
            mGattConnectionManager.disconnect(deviceAddress);
        }
    }

}
