/*
 * Runs the firmware-update screen's logic: it starts and stops an update through the device
 * manager's OTA task. It turns OTA status, connection, device-message and Bluetooth events into
 * page-status strings posted to the view. When the task first reports STARTED, a polling chain
 * begins. achieveProgress hands doUpdateProgress to a background executor, which schedules one
 * Timer tick; that tick reads progress and bytes sent, moves the shown percentage and re-enters
 * achieveProgress while the status stays STARTED. Listeners are added in onResume and mostly
 * removed in onPause, and onDestroy clears the status and cancels the timer under the lock the
 * scheduler holds.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.concurrent.BackgroundWorker;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.MD5Util;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.OTAStatus;
import com.quavorio.sdk.utils.StatusCode;
import com.quavorio.utils.SharePreferenceHelper;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @func: View Model of OTA to notify the latest progress and estimated remaining time of OTA upgrade
 */
public class OTAActivityViewModel extends BaseViewModel {
    private static final String TAG = "OTAActivityViewModel";
    /**
     * Arguments in order are total length, bytes sent, velocity in bytes per second, current
     * status, and elapsed time as "Xmin Ys"; the string is only built when isShowOtaLog is true.
     */
    private static final String OTA_MESSAGES_FORMAT = "[Total size]---->%1$s \n[Send length]---->%2$s \n[AVG]---->%3$s \n[state code:%4$s]\n[Total time]---->:%5$s";

    /**
     * Page-status values posted to pageStatus through smartPostValue; the view chooses what to
     * show from the latest one.
     */
    public static final String PAGE_A2DP_DISCONNECTED = "PAGE_A2DP_DISCONNECTED";
    public static final String PAGE_BACK_TO_DASHBOARD = "PAGE_BACK_TO_DASHBOARD";
    public static final String PAGE_FINISH_SELF = "PAGE_FINISH_SELF";
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_OTA_FAILED = "PAGE_OTA_FAILED";
    public static final String PAGE_OTA_TRANSFER_CANCELED = "PAGE_OTA_TRANSFER_CANCELED";
    public static final String PAGE_OTA_TRANSFER_COMPLETED = "PAGE_OTA_TRANSFER_COMPLETED";
    public static final String PAGE_DEBUG_INFO = "PAGE_DEBUG_INFO";
    public static final String PAGE_PROGRESS_UPDATE = "PAGE_PROGRESS_UPDATE";
    public static final String PAGE_OTA_IN_BACKGROUND_POPUP = "PAGE_OTA_IN_BACKGROUND_POPUP";
    public static final String PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS = "PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS";


    /**
     * Percentage shown on the page, which can trail the task's own progress and catches up one
     * point per fast tick.
     */
    private int currentProgress;
    /**
     * Bytes-sent value stored on slow ticks only, and compared on every tick to detect a stalled
     * transfer.
     */
    private long currentTransferredLen;

    private String debugInfo;

    /**
     * Last status taken from the OTA listener; starts as null, and onDestroy sets STATUS_UNKNOWN
     * so the polling chain stops scheduling.
     */
    private OTAStatus currentStatus;

    /**
     * One Timer serves every tick; once it is cancelled, further schedule calls on it throw.
     */
    private Timer progressTimer = new Timer();

    private long startOTATime;

    /**
     * Delay in milliseconds before the next tick: 200 normally, 20 while the shown percentage is
     * catching up.
     */
    private int progressInterval = 200;
    /**
     * Lets only the first stopOta after a startOta log a cancel or interrupt result; startOta
     * resets it.
     */
    private AtomicBoolean otaStopping = new AtomicBoolean(false);
    private Boolean isResumeOTA = false;
    private Boolean isDisconnecting = false;

    /**
     * Estimated time left, in milliseconds.
     */
    private long remainingTime = 0;
    /**
     * Transfer rate in bytes per second, kept between ticks so the debug text can show it.
     */
    private long velocity = 0;


    public void startOta() {
        if (mainDevice == null || mainDevice.getRemoteOTAConfig() == null) {
            Logger.e(TAG, "Main Device/remote config is null!");
            return;
        }
        otaStopping.set(false);

        // Products from these chip families also store their connect address under
        // KEY_RESUME_OTA_MAC in shared preferences.
        DeviceMgr.INSTANCE.getOTATask(mainDevice).startFirmwareOta(mainDevice, mainDevice.getRemoteOTAConfig());

        if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            SharePreferenceHelper.INSTANCE.setString(activityWeakReference.get(), "KEY_RESUME_OTA_MAC", mainDevice.getConnectAddress());
        }
        logEventOtaStarted();
    }

    /**
     * Set when onPause interrupts an update; the next onResume consumes it once and leaves the
     * page.
     */
    private AtomicBoolean resumeExitOta = new AtomicBoolean(false);

    public void stopOta(boolean isResume) {
        Logger.d(TAG, "stopOta byOnPause=" + isResume);
        if (mainDevice == null) {
            return;
        }
        // The stop request goes out on every call; only the analytics event is limited to once.
        DeviceMgr.INSTANCE.getOTATask(mainDevice).stopFirmwareOta(mainDevice);
        // getAndSet returns the old value, so repeated calls skip logging; the pause path logs
        // "interrupt", any other caller logs "cancel".
        if (!otaStopping.getAndSet(true)) {
            if (isResume) {
                logEventOtaResult("interrupt", 0);
            } else {
                logEventOtaResult("cancel", 0);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainDevice != null) {
            // The OTA status listener is added here but removed only in onDestroy, so status
            // changes still arrive while the page is paused.
            DeviceMgr.INSTANCE.registerObserver(this);
            //stop all scan.
            DeviceMgr.INSTANCE.getScanManager().stopAllScan();
            DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);

            DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
            DeviceMgr.INSTANCE.getOTATask(mainDevice).registerOTAStatusListener(otaStatusListener);
        }


        // getAndSet(false) makes the navigation happen once per interruption; radio devices had
        // the switch flag cleared in onPause, so they always go to the dashboard.
        if (resumeExitOta.getAndSet(false)) {
            if (mainDevice.getSwitchBLEToBrEdr()) {
                smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
                Logger.d(TAG, "ota failed 2");
            } else {
                smartPostValue(pageStatus, PAGE_BACK_TO_DASHBOARD);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainDevice == null) {
            return;
        }

        DeviceMgr.INSTANCE.unregisterObserver(this);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);

        // Radio devices are interrupted on every pause, whatever the OTA status, and return
        // without reaching the protocol check below.
        if (DeviceUtils.isSupportedFeature(this.mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
            Logger.d(TAG, "stopOta onPause for radio device");
            this.mainDevice.setSwitchBLEToBrEdr(false);
            stopOta(true);
            resumeExitOta.set(true);
            return;
        }

        //Interrupt a running OTA over BR/EDR, or over BLE on LE audio devices, when the page goes to background.
        if ((this.mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_GATT_BR_EDR || (this.mainDevice.getPreferredProtocol() == DeviceProtocol.PROTOCOL_BLE && DeviceUtils.isSupportedFeature(this.mainDevice.getDevicePid(), "LE_AUDIO_CONNECTION_SUPPORT")))
                && DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus() == OTAStatus.STATUS_STARTED) {
            Logger.d(TAG, "stopOta onPause");
            stopOta(true);
            resumeExitOta.set(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the status stops the progress chain from scheduling again. Both happen under
        // the lock doUpdateProgress takes, as scheduling on a cancelled Timer throws.
        synchronized (this) {
            currentStatus = OTAStatus.STATUS_UNKNOWN;
            progressTimer.cancel();
        }
        if (mainDevice == null) {
            return;
        }
        // Matches the registration in onResume, which onPause leaves in place.
        DeviceMgr.INSTANCE.getOTATask(mainDevice).unregisterOTAStatusListener(otaStatusListener);

    }

    private long lastRemainingTime = 0;

    /**
     * Both reads and change notifications go to processMsg, which only acts on DEVICE_INFO.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode statusCode, BaseMessage msg) {
            processMsg(device, statusCode, msg);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode statusCode, BaseMessage msg) {
            processMsg(device, statusCode, msg);
        }
    };

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int state, DeviceProtocol protocol) {
            Log.d(TAG, "connection state: " + state + ", protocol: " + protocol);

            // A disconnect of this device stops the update and marks it disconnected. For products
            // outside those chip families, a disconnect after a completed transfer leaves the
            // completed page in place; otherwise the disconnected page is posted.
            if (mainDevice.hasSameAddressWith(device)) {
                // 0 means disconnected
                if (state == 0) {
                    Log.d(TAG, "state disconnected....");
                    cancelUpgrading();
                    mainDevice.setConnected(false);

                    if (DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus() == OTAStatus.STATUS_TRANSFER_COMPLETED && !DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                        return;
                    } else {
                        smartPostValue(pageStatus, PAGE_A2DP_DISCONNECTED);
                    }
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage response) {
        }
    };

    private OTATask.StatusListener otaStatusListener = new OTATask.StatusListener() {
        @Override
        public void onOTAStatusChanged(HmDevice device, OTAStatus ota, int i) {
            if (mainDevice.hasSameAddressWith(device)) {
                // Only the first STARTED sets the start time and begins polling, so a repeated
                // STARTED cannot start a second tick chain in parallel.
                if (ota == OTAStatus.STATUS_STARTED && currentStatus != ota) {
                    currentStatus = ota;
                    startOTATime = System.currentTimeMillis();
                    achieveProgress();

                } else if (ota == OTAStatus.STATUS_CANCELED) {
                    currentStatus = ota;
                    smartPostValue(pageStatus, PAGE_OTA_TRANSFER_CANCELED);
                } else if (ota == OTAStatus.STATUS_FAILED) {
                    // The failure is only logged to analytics when this view model had seen the
                    // update running.
                    if (OTAStatus.STATUS_STARTED == currentStatus) {
                        logEventOtaResult("fail", 0);
                        SADataAnalyticManager.getInstance().logOtaUnsuccessful();
                    }

                    // With A2DP still connected the failed page is shown; otherwise the timer is
                    // cancelled, currentStatus stays as it was, and the disconnected page is
                    // shown.
                    if (mainDevice.isA2dpConnected()) {
                        currentStatus = ota;
                        Logger.d(TAG, "OTA failed 3");
                        smartPostValue(pageStatus, PAGE_OTA_FAILED);
                    } else {
                        progressTimer.cancel();
                        smartPostValue(pageStatus, PAGE_A2DP_DISCONNECTED);
                    }
                } else if (ota == OTAStatus.STATUS_TRANSFER_COMPLETED) {
                    // The duration logged next is measured from startOTATime, which was set on the
                    // first STARTED.
                    currentStatus = ota;
                    smartPostValue(pageStatus, PAGE_OTA_TRANSFER_COMPLETED);
                    logOTADuration();
                    SADataAnalyticManager.getInstance().logOtaSuccessful();
                }
            }
        }

        @Override
        public void onDFUInfoRead(HmDevice hmDevice, OTADfuInfo otaDfuInfo) {

        }

        @Override
        public void onRemoteConfigRead(HmDevice hmDevice, RemoteOTAConfig remoteOTAConfig) {

        }

        @Override
        public void onFwWhatsNewRead(HmDevice hmDevice, RemoteOTAConfig remoteOTAConfig) {

        }
    };

    public String getDebugInfo() {
        return debugInfo;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void startUpgrading() {
        DeviceMgr.INSTANCE.getOTATask(mainDevice).startFirmwareOta(mainDevice, mainDevice.getRemoteOTAConfig());
    }

    public void cancelUpgrading() {
        Logger.d(TAG, "stopOta cancelUpgrading");
        DeviceMgr.INSTANCE.getOTATask(mainDevice).stopFirmwareOta(mainDevice);
    }

    /**
     * logOTADuration
     */
    private void logOTADuration() {
        // Whole seconds via integer division, so for example 95,500 ms is logged as 95 s.
        long durationLong = System.currentTimeMillis() - startOTATime;

        if (durationLong > 0) {
            durationLong = durationLong / 1000;

            Logger.d(TAG, "  OTA otaDuration time ------>" + durationLong + " second");
            logEventOtaResult("success", (int) durationLong);
            SADataAnalyticManager.getInstance().logOtaDuration((int) durationLong);
        } else {
            Logger.e(TAG, " logOTADurationSelectContent failed durationLong = " + durationLong);
        }
    }


    private void achieveProgress() {
        // Every tick ends by calling here again, so only one tick is pending at a time; the
        // synchronized doUpdateProgress runs on the executor, not on the timer thread.
        BackgroundWorker.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doUpdateProgress();
            }
        });
    }

    /**
     * Counts consecutive ticks whose bytes-sent value matches currentTransferredLen; it resets on
     * any change or on a catch-up step.
     */
    private int noTransferCount = 0;

    private synchronized void doUpdateProgress() {
        // After onDestroy no new tick is scheduled; holding the lock keeps this check and the
        // schedule call atomic with respect to the cancel.
        if (currentStatus == OTAStatus.STATUS_UNKNOWN) return;
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (mainDevice == null) {
                    Logger.d(TAG, "currentProgress = " + currentProgress + " , currentStatus = " + currentStatus + " , main device is null");
                    return;
                }

                int upgradeProgress = DeviceMgr.INSTANCE.getOTATask(mainDevice).getUpgradeProgress();
                long transferredLen = DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen();

                // Stall check: after 451 unchanged ticks (about 90 s at 200 ms each) the update is
                // stopped and marked failed; the timer is cancelled, so the chain ends here.
                if (transferredLen == currentTransferredLen) {
                    noTransferCount++;
                } else {
                    noTransferCount = 0;
                }
                if (noTransferCount > 450) {
                    noTransferCount = 0;
                    progressTimer.cancel();
                    cancelUpgrading();
                    Logger.d(TAG, "OTA failed 4");
                    smartPostValue(pageStatus, PAGE_OTA_FAILED);
                    return;
                }

                // Smoothing: if the task is 3 or more points ahead, the shown value moves up by
                // one on each 20 ms tick. For example, shown 40 and task 47 gives 41 to 45 on fast
                // ticks; at 45 the gap is 2, so the slow branch jumps to 47 and recomputes the
                // remaining time.
                if (upgradeProgress - currentProgress >= 3) {
                    currentProgress++;
                    smartPostValue(pageStatus, PAGE_PROGRESS_UPDATE);
                    progressInterval = 20;
                    noTransferCount = 0;
                } else {
                    progressInterval = 200;
                    currentTransferredLen = transferredLen;
                    if (currentProgress < upgradeProgress) {
                        currentProgress = upgradeProgress;
                        processOTAProgress();
                    }
                }

                smartPostValue(pageStatus, PAGE_PROGRESS_UPDATE);

                // The chain continues only while the status is STARTED; any other status ends it
                // after this tick.
                if (currentProgress <= 100 && currentStatus == OTAStatus.STATUS_STARTED) {
                    achieveProgress();
                }
            }
        }, progressInterval);
    }

    private void processOTAProgress() {
        // Elapsed whole seconds, used for the velocity and for the debug text.
        long durationSecond = (System.currentTimeMillis() - startOTATime) / 1000;

        // Protocol-4 devices scale elapsed time by the share of bytes sent. For example, total
        // 1,000,000, sent 250,000 and 60,000 ms elapsed gives 240,000 − 60,000 = 180,000 ms left.
        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.getDevicePid())) {
            long durationLong = System.currentTimeMillis() - startOTATime;
            remainingTime = (DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen() * durationLong) / DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen() - durationLong;
        } else {
            // Other devices count speed only from the breakpoint offset. For example, offset 0,
            // total 1,000,000, sent 250,000 at 50 s gives 5,000 B/s, then (200 − 50) × 1000 =
            // 150,000 ms left.
            if (durationSecond != 0) {
                velocity = (DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen() - DeviceMgr.INSTANCE.getOTATask(mainDevice).getBreakPointOffset()) / durationSecond;
            }
            if (velocity != 0) {
                remainingTime = (((DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen() - DeviceMgr.INSTANCE.getOTATask(mainDevice).getBreakPointOffset()) / velocity) - durationSecond) * 1000;
                // The estimate is never allowed to rise: a larger new value is replaced by the
                // last one, so the displayed countdown only decreases.
                if (lastRemainingTime > 0 && lastRemainingTime < remainingTime) {
                    remainingTime = lastRemainingTime;
                } else {
                    lastRemainingTime = remainingTime;
                }
            }
        }

        // Zero or negative estimates are not posted, and the page keeps its previous value.
        if (remainingTime > 0) {
            smartPostValue(pageStatus, PAGE_PROGRESS_UPDATE);
        }

        // Debug text is only built when OTA logging is on, and is posted as its own page status.
        if (isShowOtaLog()) {
            debugInfo = String.format(OTA_MESSAGES_FORMAT,
                    DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen(),
                    DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen(),
                    velocity, currentStatus, durationSecond / 60 + "min " + durationSecond % 60 + "s");
            smartPostValue(pageStatus, PAGE_DEBUG_INFO);
        }
    }

    private void processMsg(HmDevice device, StatusCode code, BaseMessage msg) {
        // Matched by equals here, while the other listeners use hasSameAddressWith.
        if (device.equals(mainDevice)) {
            if (code == StatusCode.STATUS_SUCCESS) {
                if (msg.getMsgID() == MessageID.DEVICE_INFO) {
                    // Below 30% and not charging shows the background popup; charging or at 30% or
                    // above dismisses it. Both branches need battery info, so a null battery does
                    // nothing.
                    if (device.getBatteryInfo() != null && !device.getBatteryInfo().isMasterCharging() && device.getBatteryInfo().getMasterLevel() < 30) {
                        smartPostValue(pageStatus, PAGE_OTA_IN_BACKGROUND_POPUP);
                        return;
                    }
                    if (device.getBatteryInfo() != null && (device.getBatteryInfo().isMasterCharging() || device.getBatteryInfo().getMasterLevel() >= 30)) {
                        smartPostValue(pageStatus, PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS);
                    }


                }
            }
        }
    }

    @Override
    public void onBtEnabled(boolean enabled) {
        super.onBtEnabled(enabled);
        // When Bluetooth is turned off, a running update is stopped and the page always goes to
        // the product list, whether or not an update was running.
        if (!enabled) {
            if (DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus() == OTAStatus.STATUS_STARTED) {
                Logger.d(TAG, "stopOta onBtEnabled");
                DeviceMgr.INSTANCE.getOTATask(mainDevice).stopFirmwareOta(mainDevice);
            }
            smartPostValue(pageStatus, PAGE_GO_PRODUCT_LIST);
        }
    }

    @Override
    public void onA2DPConnected(String address, boolean isConnected) {
        super.onA2DPConnected(address, isConnected);

        // Only an A2DP disconnect counts here. Its address must match the connect address and
        // either the MAC or the BLE address, and the device must be from those chip families.
        if (!isConnected && mainDevice != null && !TextUtils.isEmpty(mainDevice.getConnectAddress()) && !TextUtils.isEmpty(address) &&
                mainDevice.getConnectAddress().equalsIgnoreCase(address) && DeviceUtils.isVimicroOrActionsProduct(mainDevice) && (address.equalsIgnoreCase(mainDevice.getDeviceMAC()) || address.equalsIgnoreCase(mainDevice.getBleAddress()))) {
            if (DeviceMgr.INSTANCE.getOTATask(mainDevice).getOTAStatus() == OTAStatus.STATUS_STARTED) {
                Logger.d(TAG, "stopOta onA2DPConnected");
                DeviceMgr.INSTANCE.getOTATask(mainDevice).stopFirmwareOta(mainDevice);
            }
            // The timer is cancelled even when no update was running, which ends any pending tick
            // chain.
            progressTimer.cancel();
            smartPostValue(pageStatus, PAGE_A2DP_DISCONNECTED);
        }
    }

    private void logEventOtaStarted() {
        if (mainDevice == null) return;
        Bundle params = new Bundle();
        // The device id is an MD5 of the MAC, so the raw MAC is not put in the event.
        params.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
        params.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
        params.putString("di_firmware_version", mainDevice.getFirmwareVer());
        params.putString("di_target_firmware_version", DeviceUtils.getConfigVersion(mainDevice));
        logBundle("event_ota_started", params);
    }

    private void logEventOtaResult(String result, int duration) {
        if (mainDevice == null) return;
        Bundle params = new Bundle();
        params.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice.getDevicePid()));
        params.putString("di_device_uid", MD5Util.md5ForString(mainDevice.getDeviceMAC()));
        params.putString("di_firmware_version", mainDevice.getFirmwareVer());
        // Target version is only added when a remote config exists; the started event reads it
        // without this check.
        if (mainDevice.getRemoteOTAConfig() != null) {
            params.putString("di_target_firmware_version", DeviceUtils.getConfigVersion(mainDevice));
        }
        params.putString("di_ota_result", result);
        // Success-only fields: the duration is left out when it is 0. The resume flag comes from
        // the device's KEY_IS_RESUME_OTA extra and keeps its earlier value, false at first, when
        // that extra is absent.
        if ("success".equalsIgnoreCase(result)) {
            if (duration > 0)
                params.putInt("di_ota_duration", duration);
            Object isResumeOTAObject = mainDevice.getExtraInfo("KEY_IS_RESUME_OTA");
            Logger.d(TAG, "isResumeOTAObject: " + isResumeOTAObject);
            if (isResumeOTAObject != null)
                isResumeOTA = (Boolean) isResumeOTAObject;
            Logger.d(TAG, "isResumeOTA: " + isResumeOTA);
            if (isResumeOTA) {
                params.putString("di_is_resume_ota", "true");
            } else {
                params.putString("di_is_resume_ota", "false");
            }
        }
        logBundle("event_ota_result", params);
    }


}
