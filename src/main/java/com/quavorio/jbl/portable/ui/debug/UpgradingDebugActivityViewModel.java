/*
 * Runs a firmware upgrade for the single device held in mainDevice and reports each stage by
 * posting page-status strings to pageStatus through smartPostValue. startUpgrading either starts a
 * transfer from a local file (loop test) or requests a remote config and downloads the file 4 s
 * later; otaStatusListener then starts the transfer once the download succeeds. The first STARTED
 * status begins a 250 ms polling chain on progressTimer that fills currentProgress, remainingTime,
 * velocity and debugInfo for the getters. Listeners are registered in onResume and removed in
 * onDestroy; preDfu and postDfu remove and re-add the scan listener that replaces mainDevice when
 * the device reappears.
 */
package com.quavorio.jbl.portable.ui.debug;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quavorio.jbl.portable.BaseViewModel;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.utils.VersionHelper;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.ota.OTADfuInfo;
import com.quavorio.sdk.ota.OTATask;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceProtocol;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.OTAStatus;
import com.quavorio.sdk.utils.StatusCode;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradingDebugActivityViewModel extends BaseViewModel {

    private static final String TAG = "UpgradingDebugActivityViewModel";

    /**
     * Page-status values posted to pageStatus by the listeners and methods below; each marks one
     * stage or event of the upgrade.
     */
    public static final String PAGE_GO_PRODUCT_LIST = "PAGE_GO_PRODUCT_LIST";
    public static final String PAGE_OTA_TRANSFER_COMPLETED = "PAGE_OTA_TRANSFER_COMPLETED";
    public static final String PAGE_PROGRESS_UPDATE = "PAGE_PROGRESS_UPDATE";
    public static final String PAGE_DEBUG_INFO = "PAGE_DEBUG_INFO";

    public static final String PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS = "PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS";
    public static final String PAGE_OTA_IN_BACKGROUND_POPUP = "PAGE_OTA_IN_BACKGROUND_POPUP";
    public static final String PAGE_OTA_FAILED = "PAGE_OTA_FAILED";
    public static final String PAGE_OTA_TRANSFER_CANCELED = "PAGE_OTA_TRANSFER_CANCELED";
    public static final String PAGE_DOWNLOAD_PROGRESS_CHANGED = "PAGE_DOWNLOAD_PROGRESS_CHANGED";
    public static final String PAGE_DOWNLOAD_FAILED = "PAGE_DOWNLOAD_FAILED";
    public static final String PAGE_DOWNLOAD_COMPLETE = "PAGE_DOWNLOAD_COMPLETE";
    public static final String PAGE_NEW_FW_VER_NOT_MATCHED = "PAGE_NEW_FW_VER_NOT_MATCHED";
    public static final String PAGE_NEW_FW_VER_APPLIED = "PAGE_NEW_FW_VER_APPLIED";



    /**
     * One Timer shared by every progress poll; onDestroy cancels it, and a cancelled
     * java.util.Timer throws IllegalStateException on schedule.
     */
    private Timer progressTimer = new Timer();

    /**
     * Created only on the remote-download path of startUpgrading, so it is null until then and
     * onDestroy checks for that.
     */
    private Handler downloadHandler;

    /**
     * Set when the first STARTED status arrives; every elapsed-time figure is measured from here.
     */
    private long startOTATime;

    /**
     * Last value read from getUpgradeProgress; reaching 100 ends the polling chain.
     */
    private int currentProgress = 0;

    /**
     * Milliseconds in both branches of processOTAProgress; left unchanged when a branch cannot
     * compute it.
     */
    private long remainingTime = 0;

    /**
     * Bytes per second, computed only on the non-protocol-4 path; otherwise it keeps its previous
     * value, initially 0.
     */
    private long velocity = 0;

    /**
     * Elapsed seconds, as text such as "2min 5s" and as a plain count.
     */
    private String costTimeStr = "";
    private long costTime = 0;

    /**
     * Last accepted OTA status; it blocks duplicate polling starts, keeps FAILED from overriding a
     * finished transfer, stops the polling chain and gates FIRMWARE_STATUS handling.
     */
    private OTAStatus currentStatus;

    /**
     * Rebuilt on each poll and published with PAGE_DEBUG_INFO.
     */
    private String debugInfo;

    /**
     * Positional arguments: current version, target version, total bytes, sent bytes, speed,
     * status, elapsed text.
     */
    private static final String OTA_MESSAGES_FORMAT = "[Current Ver: ]---->%1$s \n[To Ver: ]---->%2$s \n"
            + "[Total size]---->%3$s \n[Send length]---->%4$s \n[AVG]---->"
            + "%5$s \n[state code:%6$s]" + "\n[Total time]---->:%7$s";

    /**
     * Logged once under LOOP_OTA_DEBUG_TAG when progress reaches 100.
     */
    private static final String LOOP_OTA_MESSAGES_FORMAT = "[Total size]---->%1$s, [Send length]---->"
            + "%2$s, [AVG]---->%3$s bytes/s, [Total time]---->:%4$s seconds";
    public static final String LOOP_OTA_DEBUG_TAG = "LOOP_OTA_DEBUG_TAG";

    public String getDebugInfo() {
        return debugInfo;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Read live from the OTA task on each call rather than cached.
     */
    public int getDownloadProgress(){
        return DeviceMgr.INSTANCE.getOTATask(mainDevice).getDownloadProgress();
    }


    /**
     * Accepts only results whose address matches mainDevice; a different object for that address
     * replaces mainDevice, and a connect is requested when that object has A2DP but no data
     * connection.
     */
    ScanManager.ScanListener scanListener = new ScanManager.ScanListener() {
        @Override
        public void onScanResult(HmDevice device) {
            if (!mainDevice.hasSameAddressWith(device)) {
                return;
            }

            // Reference comparison, so repeated results for the same object trigger no further
            // connects.
            if(mainDevice != device){
                mainDevice = device;
                if (!mainDevice.isConnected() && mainDevice.isA2dpConnected()) {
                    DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).connect(mainDevice);
                }
            }
        }

        @Override
        public void onDeviceOffline(HmDevice device) {
        }

        @Override
        public void onScanFailed(int stateCode,String description) {

        }
    };

    private DeviceConnector.ConnectionListener connectionListener = new DeviceConnector.ConnectionListener() {
        @Override
        public void onStatusChanged(HmDevice device, int stateCode, DeviceProtocol protocol) {
            if (!mainDevice.hasSameAddressWith(device)) {
                return;
            }

            // 2 is the connected state
            if (stateCode == 2) {
                mainDevice.setConnected(true);
                Logger.d(TAG,"setConnected(true) ");

                // The version is requested only when the device object holds none; no callback is
                // passed.
                if (TextUtils.isEmpty(mainDevice.getFirmwareVer())) {
                    DeviceMgr.INSTANCE.getDeviceController(mainDevice).getFirmwareVer(mainDevice, null);
                }
            }
        }

        @Override
        public void onDataReceived(BaseMessage baseMessage) {

        }
    };

    /**
     * Maps OTA statuses to page values; every branch records the status except a FAILED that
     * arrives after a completed or succeeded transfer.
     */
    private OTATask.StatusListener otaStatusListener = new OTATask.StatusListener() {
        @Override
        public void onOTAStatusChanged(HmDevice device, OTAStatus status, int stateCode) {
            if (!mainDevice.hasSameAddressWith(device)) {
                return;
            }

            // Only a STARTED that changes the status starts polling; a repeated STARTED falls
            // through to the final branch, so only one poll chain runs.
            if (status == OTAStatus.STATUS_STARTED && currentStatus != status) {
                currentStatus = status;
                startOTATime = System.currentTimeMillis();
                achieveProgress();
            } else if (status == OTAStatus.STATUS_DOWNLOAD_FAILED) {
                currentStatus = status;
                smartPostValue(pageStatus, PAGE_DOWNLOAD_FAILED);
            } else if (status == OTAStatus.STATUS_CANCELED) {
                currentStatus = status;
                smartPostValue(pageStatus, PAGE_OTA_TRANSFER_CANCELED);
            } else if (status == OTAStatus.STATUS_DOWNLOAD_PROGRESS_CHANGED) {
                currentStatus = status;
                smartPostValue(pageStatus, PAGE_DOWNLOAD_PROGRESS_CHANGED);
            } else if (status == OTAStatus.STATUS_DOWNLOAD_SUCCEED) {
                currentStatus = status;
                smartPostValue(pageStatus, PAGE_DOWNLOAD_COMPLETE);
                // Download success starts the transfer straight away, using the remote config
                // stored on the device.
                DeviceMgr.INSTANCE.getOTATask(mainDevice).startFirmwareOta(mainDevice, mainDevice.getRemoteOTAConfig());
            } else if (status == OTAStatus.STATUS_FAILED) {
                if (currentStatus == OTAStatus.STATUS_TRANSFER_COMPLETED
                        || currentStatus == OTAStatus.STATUS_SUCCEED) {
                    // Transfer already finished; the failure is ignored.
                } else {
                    currentStatus = status;
                    smartPostValue(pageStatus, PAGE_OTA_FAILED);
                }
            } else if (status == OTAStatus.STATUS_TRANSFER_COMPLETED) {
                currentStatus = status;
                smartPostValue(pageStatus, PAGE_OTA_TRANSFER_COMPLETED);

            } else {
                // Remaining statuses such as SUCCEED are only recorded; processMsg reads them when
                // FIRMWARE_STATUS arrives.
                currentStatus = status;
            }
        }

        @Override
        public void onRemoteConfigRead(HmDevice device, RemoteOTAConfig remoteOTAConfig) {

        }

        @Override
        public void onFwWhatsNewRead(HmDevice device, RemoteOTAConfig remoteOTAConfig) {

        }

        @Override
        public void onDFUInfoRead(HmDevice device, OTADfuInfo otaDfuInfo) {

        }
    };

    /**
     * Reads and change notifications are handled the same way.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onRead(HmDevice device, StatusCode code, BaseMessage baseMessage) {
            processMsg(device, code, baseMessage);
        }

        @Override
        public void onChanged(HmDevice device, StatusCode code, BaseMessage baseMessage) {
            processMsg(device, code, baseMessage);
        }
    };

    /**
     * onPause leaves these three registrations in place, so callbacks keep arriving while paused;
     * they are removed only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).registerGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).registerConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.getOTATask(mainDevice).registerOTAStatusListener(otaStatusListener);
    }

    /**
     * Stops scan results from replacing mainDevice while the update is being applied.
     */
    public void preDfu(){
        removeScanListener(scanListener);
    }

    /**
     * Scans only on the device's preferred protocol so the restarted device can be matched by
     * address.
     */
    public void postDfu(){
        LinkedList<DeviceProtocol> protocols = new LinkedList<>();
        protocols.add(mainDevice.getPreferredProtocol());
        addScanListener(scanListener, protocols);
    }

    /**
     * The connection flags are cleared right after the apply request; the connection listener sets
     * connected again on state 2.
     */
    public void applyNewFirmware(){
        DeviceMgr.INSTANCE.getOTATask(mainDevice).applyNewFirmware(mainDevice);
        mainDevice.setConnected(false);
        mainDevice.setA2dpConnected(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting UNKNOWN under the same lock the poll task uses makes a running poll see a
        // non-STARTED status and not reschedule on the cancelled timer.
        synchronized (this) {
            currentStatus = OTAStatus.STATUS_UNKNOWN;
            progressTimer.cancel();
        }
        // Dropping pending callbacks keeps a delayed download from starting after destruction.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
        removeScanListener(scanListener);
        DeviceMgr.INSTANCE.unregisterObserver(this);
        DeviceMgr.INSTANCE.getDeviceController(mainDevice).unregisterGlobalListener(deviceListener);
        DeviceMgr.INSTANCE.getDeviceConnector(mainDevice).unregisterConnectionListener(connectionListener);
        DeviceMgr.INSTANCE.getOTATask(mainDevice).unregisterOTAStatusListener(otaStatusListener);
    }

    private Boolean isFileExists(String path){
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns without posting anything when the product ID has no product item.
     */
    public void startUpgrading() {
        Context context = JBLConnectBaseApplication.getAppContext();

        ProductConfig.ProductItem productItem = DeviceUtils.getProductItem(mainDevice.getDevicePid());
        if (productItem == null) {
            return;
        }

        // Loop test reads a local file instead of downloading.
        boolean isLoopTest = JBLConnectPreferences.getBoolean("loop_ota_with_local_firmware",context);
        Logger.d(TAG, "startUpgrading isLoopTest : " + isLoopTest);
        if (isLoopTest){
            RemoteOTAConfig remoteOTAConfig = new RemoteOTAConfig();
            remoteOTAConfig.setLocalOta(true);
            remoteOTAConfig.setVersion("8.8.8");
            remoteOTAConfig.setDynamicVersion("8.8.8");
            // Uses the first external files directory; mkdir creates only the last folder and its
            // result is ignored.
            File saveFilePath = new File(context.getExternalFilesDirs(null)[0].getAbsoluteFile()+"/Automation/");
            if (!saveFilePath.exists()){
                saveFilePath.mkdir();
            }
            boolean isExists = true;
            String mDeviceName = DeviceUtils.getDeviceNameOriginal(mainDevice.getDevicePid());
            // Name variants are tried in order and the first existing file wins; none found marks
            // the file as missing.
            if (mDeviceName.equals("JBL BoomBox 4")){
                String bin1 = saveFilePath.toString()+"/BoomBox4-v8.8.0-ota.bin";
                String bin2 = saveFilePath.toString()+"/boombox4-v8.8.0-ota.bin";
                String bin3 = saveFilePath.toString()+"/Boombox4-v8.8.0-ota.bin";
                if (isFileExists(bin1)){
                    remoteOTAConfig.setLocalPath(bin1);
                }else if (isFileExists(bin2)){
                    remoteOTAConfig.setLocalPath(bin2);
                }else if (isFileExists(bin3)){
                    remoteOTAConfig.setLocalPath(bin3);
                }else {
                    isExists = false;
                }
            }else if (mDeviceName.equals("JBL Grip")){
                String bin1 = saveFilePath.toString()+"/Grip-v8.8.0-ota.bin";
                String bin2 = saveFilePath.toString()+"/grip-v8.8.0-ota.bin";
                if (isFileExists(bin1)){
                    remoteOTAConfig.setLocalPath(bin1);
                }else if (isFileExists(bin2)){
                    remoteOTAConfig.setLocalPath(bin2);
                }else {
                    isExists = false;
                }
            }else {
                // Other devices get this path without an existence check, so isExists stays true
                // and the transfer starts either way.
                remoteOTAConfig.setLocalPath(saveFilePath.toString()+"/all_in_one_8.8.8.bin");
            }

            Logger.d(TAG, "startUpgrading startFirmwareOta");
            if (isExists){
                DeviceMgr.INSTANCE.getOTATask(mainDevice).startFirmwareOta(mainDevice, remoteOTAConfig);
            }else {
                currentStatus = OTAStatus.STATUS_DOWNLOAD_FAILED;
                smartPostValue(pageStatus, PAGE_DOWNLOAD_FAILED);
            }
        } else {

            String url = "";
            // All three assignments use the same getOtaUrl call, so the URL is the product's OTA
            // URL in every case.
            if (JBLConnectPreferences.getBoolean("auto_ota_test", activityWeakReference.get().getApplicationContext()) && mainDevice.getFirmwareVer().startsWith("8.8.8")) {
                url = productItem.getOtaUrl(productItem.getPid());
            } else {
                url = productItem.getOtaUrl(productItem.getPid());
            }
            if (TextUtils.isEmpty(url)) {
                url = productItem.getOtaUrl(productItem.getPid());
            }

            Logger.d(TAG, "startUpgrading requestRemoteConfig");

            // The download is tied to the config request only by the fixed 4000 ms delay; it uses
            // whatever getRemoteOTAConfig returns at that point. The no-argument Handler binds to
            // the calling thread's Looper, so this must run on a thread that has one.
            DeviceMgr.INSTANCE.getOTATask(mainDevice).requestRemoteConfig(mainDevice, url);
            downloadHandler = new Handler();
            downloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceMgr.INSTANCE.getOTATask(mainDevice)
                            .startDownloadOtaFile(mainDevice, mainDevice.getRemoteOTAConfig());
                    Logger.d(TAG, "startUpgrading startDownloadOtaFile");

                }
            }, 4000);
        }
    }

    /**
     * The result arrives as a CANCELED status through otaStatusListener.
     */
    public void cancelUpgrading() {
        DeviceMgr.INSTANCE.getOTATask(mainDevice).stopFirmwareOta(mainDevice);
    }

    /**
     * Schedules a one-shot task 250 ms ahead that schedules the next one while progress is below
     * 100 and the status is still STARTED, giving a poll about every 250 ms on the Timer thread.
     */
    private void achieveProgress() {

        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                int progress = DeviceMgr.INSTANCE.getOTATask(mainDevice).getUpgradeProgress();
                Logger.d("PROTOCOL_4", "current progress is " + progress);
                currentProgress = progress;

                processOTAProgress();

                synchronized (UpgradingDebugActivityViewModel.this) {
                    if (currentProgress < 100 && currentStatus == OTAStatus.STATUS_STARTED) {
                        achieveProgress();
                    }
                }

                // Logs the speed and elapsed time left by the processOTAProgress call just above.
                if (currentProgress == 100) {
                    Logger.d(LOOP_OTA_DEBUG_TAG, String.format(LOOP_OTA_MESSAGES_FORMAT, DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen(),
                            DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen(), velocity, costTime));
                }
            }
        }, 250);
    }


    private void processOTAProgress() {

        // Whole seconds since the transfer started.
        long time = (System.currentTimeMillis() - startOTATime) / 1000;
        // Remaining time is total times elapsed over transferred, minus elapsed: 1,000,000 bytes
        // total, 250,000 sent after 20,000 ms gives 80,000 − 20,000 = 60,000 ms. If nothing has
        // been sent yet, the long division throws ArithmeticException, which is logged and leaves
        // remainingTime unchanged.
        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.getDevicePid())) {

            try {
                long cost =  System.currentTimeMillis() - startOTATime;
                remainingTime = (DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen()
                        * cost / DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen()) - cost;
            } catch (Exception e) {
                Log.d(TAG, "Error : " + e.getMessage());
            }
        } else {
            // Speed counts only bytes sent since the breakpoint offset and is skipped in the first
            // second. Example: 600,000 sent, offset 100,000, 50 s gives 10,000 B/s; with 1,100,000
            // total, remaining is ((1,000,000 / 10,000) − 50) × 1000 = 50,000 ms.
            if (time != 0) {
                velocity = (DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen() - DeviceMgr.INSTANCE.getOTATask(mainDevice).getBreakPointOffset()) / time;
            }


            if (velocity != 0) {
                remainingTime = ((DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen() - DeviceMgr.INSTANCE.getOTATask(mainDevice).getBreakPointOffset()) / velocity - time)
                        * 1000;
            }
        }

        Logger.d("PROTOCOL_4", "sending update progesss.... " + remainingTime);

        // Progress updates are posted only once progress is above 0; debug info is posted on every
        // poll.
        if (currentProgress > 0) {
            smartPostValue(pageStatus, PAGE_PROGRESS_UPDATE);
        }

        // Example: 125 s becomes "2min 5s".
        costTimeStr = "" + (time / 60) + "min " + (time % 60) + "s";
        costTime = time;
        // The target version is the fixed string "8.8.8", and the status is printed with its
        // toString.
        debugInfo = String.format(OTA_MESSAGES_FORMAT, mainDevice.getFirmwareVer(),
                "8.8.8",
                DeviceMgr.INSTANCE.getOTATask(mainDevice).getTotalLen(),
                DeviceMgr.INSTANCE.getOTATask(mainDevice).getTransferredLen(),
                velocity, currentStatus,
                costTimeStr);

        smartPostValue(pageStatus, PAGE_DEBUG_INFO);
    }


    /**
     * Handles only messages for an object equal to mainDevice that carry a success code.
     */
    private void processMsg(HmDevice device, StatusCode code,BaseMessage baseMessage) {

        if (device.equals(mainDevice)) {
            if (code == StatusCode.STATUS_SUCCESS) {

                switch (baseMessage.getMsgID()) {

                    case DEVICE_INFO:

                        // A level below 30 while not charging shows the popup; charging or a level
                        // of 30 or more dismisses it. For example, 29 not charging shows it, and
                        // 29 charging dismisses it. Null battery info posts nothing.
                        if( device.getBatteryInfo() != null
                                && !device.getBatteryInfo().isMasterCharging()
                                && device.getBatteryInfo().getMasterLevel() < 30 ){

                            smartPostValue(pageStatus, PAGE_OTA_IN_BACKGROUND_POPUP);

                        } else if( device.getBatteryInfo() != null
                                && (device.getBatteryInfo().isMasterCharging()
                                || device.getBatteryInfo().getMasterLevel() >= 30 )){

                            smartPostValue(pageStatus, PAGE_OTA_IN_BACKGROUND_POPUP_DISMISS);
                        }

                        break;
                    case FIRMWARE_STATUS:


                        // Checked only after the transfer completed or succeeded. With local OTA
                        // testing enabled the result is always applied; otherwise it is a mismatch
                        // when there is no remote config or isNewVersion does not return 0.
                        if (currentStatus == OTAStatus.STATUS_TRANSFER_COMPLETED
                                || currentStatus == OTAStatus.STATUS_SUCCEED) {

                            if(!JBLConnectPreferences.isLocalOtaTestEnabled(JBLConnectBaseApplication.getAppContext())
                                    && (mainDevice.getRemoteOTAConfig() == null
                                    || VersionHelper.isNewVersion(DeviceUtils.getConfigVersion(mainDevice) , mainDevice.getFirmwareVer()) != 0)) {
                                smartPostValue(pageStatus, PAGE_NEW_FW_VER_NOT_MATCHED);
                            } else{
                                smartPostValue(pageStatus, PAGE_NEW_FW_VER_APPLIED);
                                Logger.d(TAG, "PAGE_NEW_FW_VER_APPLIED");
                            }

                        }

                        break;

                    default:

                        break;
                }
            }
        }
    }

    @Override
    public void onBtEnabled(boolean status) {
        super.onBtEnabled(status);
        // Turning Bluetooth off sends the screen back to the product list.
        if(!status){
            smartPostValue(pageStatus,PAGE_GO_PRODUCT_LIST);
        }
    }


    @Override
    public void onA2DPConnected(String address, boolean connected) {
    }
}
