package com.ralteto.awsdataanalysisilib.imp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.google.gson.GsonBuilder;
import com.quavorio.log.Logger;
import com.ralteto.awsdataanalysisilib.api.IBaseDataAnalytics;
import com.ralteto.awsdataanalysisilib.api.IDataAnalyticsListener;
import com.ralteto.awsdataanalysisilib.utils.Constant;
import com.ralteto.awsdataanalysisilib.utils.NetworkUtil;
import com.quavorio.utils.SharePreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import telnodex.APIAWSVALSAudioProductionClient;
import telnodex.model.KinesisResponseResponse;
import telnodex.model.RequestPayload;

/**
 * Based Manager to initialize RequestData.
 * For HeadPhone, SoundBar, or Surround Specific analysis, just need to inherit
 * from this class, then init specific RequestData object.
 */
public abstract class BaseDataAnalyticManager implements IBaseDataAnalytics {
    private String TAG = "BaseDataAnalyticManager";
    private static final String SOURCE_HEADPHONE = "headphone";
    private static final String CMD_HEADPHONE = "UpdateHeadphoneAnalyticsReq"; //Request
    private static final String CMD_SMART_AUDIO = "UpdateSmartAudioAnalyticsReq"; //Request
    private static final int MAX_UPLOAD_TIMES = 50;
    private APIAWSVALSAudioProductionClient client; //Amazon SDK
    private String appVersion;  //from package info
    /**
     * Empty until setCurDevice succeeds. The upload thread compares stored addresses against it,
     * ignoring case.
     */
    String currentAddress = "";
    /**
     * One flag for the whole manager, not one per address. Only setCurDevice clears it, so each
     * device selection allows one upload attempt.
     */
    private boolean isUploadAlready; //upload to server once for each device
    private static final int DURATION_IN_MINUTES = 1; //duration >= 1 minute for uploading to server
    private static final int DURATION_IN_HOURS = 24; //duration > 24h, uploadTimes reset to 0
    /**
     * Holds only the current device's last accepted payload as pretty JSON. It is null until such
     * an upload succeeds.
     */
    private String lastUploadedJson = null;
    abstract RequestPayload getInitializedRequestPayload();
    /**
     * Set by the subclass; it decides the source field that setCurDevice writes.
     */
    Enum eSource;
    /**
     * Uploads are skipped until setSupport(true) is called.
     */
    Boolean isSupport = false;

    /**
     * initialize the analytics client and storage
     *
     * @param context
     */
    public boolean init(Context context) {
        try {
            // Only the first successful call builds the client and returns true. Later calls
            // return false even though the client exists.
            if (client == null) {
                Logger.d(TAG, "init isDebug: false");
                client = new ApiClientFactory()
                        .apiKey(Constant.AMAZON_API_KEY_PROD)
                        .endpoint(Constant.AMAZON_URL_PROD)
                        .build(APIAWSVALSAudioProductionClient.class);

                StorageManager.getInstance().init(context);
                // setCurDevice stamps this value into every payload, so init must run first;
                // before init it is null.
                appVersion = getAppVersion(context);
                return true;
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Exception:", ex);
        }
        return false;
    }

    @Override
    public void setSupport(Boolean isSupport) {
        this.isSupport = isSupport;
    }

    /**
     * call this function when device connect/disconnect/aware/disaware
     *
     * @param address         device address
     * @param productId       device id
     * @param productName     device name
     * @param colorId         device color id
     * @param colorName       device color name
     * @param firmwareVersion device firmware version
     * @return CUR_DEVICE_STATUS
     * create: device connected first time -> create
     * update: device connected again -> update
     * failed: params contain null or less than 0 -> failed
     */
    public CUR_DEVICE_STATUS setCurDevice(String address, int productId, String productName, int colorId,
                                          String colorName, String firmwareVersion) {
        CUR_DEVICE_STATUS  status = CUR_DEVICE_STATUS.UPDATED;
        // firmwareVersion is not checked and may be stored as null.
        if (address == null || productId < 0 || productName == null || colorId < 0 || colorName == null) {
            Logger.e(TAG, "setCurDevice params contain null or less than 0");
            return CUR_DEVICE_STATUS.FAILED;
        }

        currentAddress = address;
        Logger.d(TAG, "setCurDevice currentAddress: " + currentAddress);
        //obtain from map with address
        RequestPayload requestPayload = StorageManager.getInstance().getCurRequestPayload(currentAddress);
        // A missing payload, or one without data, is replaced by the subclass's fresh payload and
        // reported as CREATED.
        if (requestPayload == null || requestPayload.getData() == null) {
            Logger.d(TAG, "setCurDevice requestPayload is not exist, so init current device!");
            requestPayload = getInitializedRequestPayload();
            status = CUR_DEVICE_STATUS.CREATED;
        }
        isUploadAlready = false; //device set again, so allow upload again
        ///update data with address as key
        requestPayload.getData().getHarmanDevice().setMacAddress(currentAddress);
        requestPayload.getData().getHarmanDevice().setProductId(productId);
        requestPayload.getData().getHarmanDevice().setProductName(productName);
        requestPayload.getData().getHarmanDevice().setColorId(colorId);
        requestPayload.getData().getHarmanDevice().setColorName(colorName);
        requestPayload.getData().getHarmanDevice().setFirmwareVersion(firmwareVersion);
        requestPayload.getData().getHarmanDevice().setAppVersion(appVersion);
        // For any other eSource the stored source is left as it was.
        if (eSource == SOURCE.HEADPHONE) {
            requestPayload.getData().getHarmanDevice().setSource(SOURCE_HEADPHONE);
        } else if (eSource == SOURCE.SMART_AUDIO) {
            requestPayload.getData().getHarmanDevice().setSource(null); //make it as null deliberately
        }

        Logger.d(TAG, "setCurDevice macAddress: " + address + ",productId: " + productId + ","
                + "productName: " + productName + ",mac: " + requestPayload.getData().getHarmanDevice().getMacAddress() + ","
                + "colorId: " + colorId + ",colorName: " + colorName + ",fwVersion: " + firmwareVersion);
        //update to storage
        StorageManager.getInstance().updateCurRequestPayload(currentAddress, requestPayload);
        return status;
    }

    /**
     * upload stored payloads to server
     * upload to server and check conditions automatically:
     * internet available/device only once upload/duration < 1 m/upload times > 50
     * @param listener IDataAnalyticsListener
     */
    public void uploadToServer(Context context, IDataAnalyticsListener listener) {
        if (!isSupport) {
            Logger.d(TAG, "uploadToServer current device does not support aws");
            return;
        }

        // The count check runs first because it may reset the counter or record the start of a new
        // 24-hour window.
        if (!checkUploadTimes(context) || !checkUploadInterval(context)) {
            Logger.d(TAG, "uploadToServer checkUploadTimes true or checkUploadInterval false");
            return;
        }

        boolean isOnline = NetworkUtil.IsNetworkConnected(context);
        Logger.d(TAG, "uploadToServer isNetworkConnected: " + isOnline + ",isUploadAlready: " + isUploadAlready
                + ",currentAddress: " + currentAddress);
        if (!isOnline || isUploadAlready) {
            return;
        }
        // The flag and counter change before the thread starts. A failed or empty attempt
        // therefore still counts and blocks retries until setCurDevice.
        isUploadAlready = true; //don't care whether upload is successful or not
        // checkUploadTimes reads the value before this increment. A first upload reads 0, starts
        // the window, then stores 1.
        int uploadTimes = SharePreferenceHelper.INSTANCE.getInt(context, "key_upload_times", 0) + 1;
        Logger.d(TAG, "uploadToServer uploadTimes: " + uploadTimes);
        SharePreferenceHelper.INSTANCE.setInt(context, "key_upload_times", uploadTimes);
        // The network calls run off the caller's thread, and the listener is called on this
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConcurrentHashMap<String, RequestPayload> map = StorageManager.getInstance().getAnalyticDataModelMap();
                if (map == null) {
                    return; //no data to upload
                }
                boolean isCurrentUploaded = false;
                // ConcurrentHashMap iteration tolerates the deletes and replacements made inside
                // this loop without ConcurrentModificationException.
                for (Map.Entry<String, RequestPayload> entry : map.entrySet()) {
                    String mac = entry.getKey();
                    RequestPayload requestPayload = entry.getValue();
                    if (requestPayload == null || !checkPayloadData(requestPayload, listener != null && listener.isSupportDeviceDa()) || !checkFwVer(requestPayload.getData().getHarmanDevice().getFirmwareVersion())) {
                        Logger.e(TAG, "uploadToServer error, RequestPayload is null/check payload data failed/fw version >10 ");
                        continue; //skip this device if error happens
                    }
                    //set partitionKey,streamName,appUploadTime
                    requestPayload.setPartitionKey(getPartitionKey());
                    requestPayload.setStreamName(Constant.streamName);
                    String source = requestPayload.getData().getHarmanDevice().getSource();
                    // A null source maps to the smart-audio command. Any other non-headphone value
                    // keeps whatever command is already stored.
                    if (source == null) { //distinguish different source
                        requestPayload.getData().setCmd(CMD_SMART_AUDIO);
                    } else if (source.equalsIgnoreCase(SOURCE_HEADPHONE)) {
                        requestPayload.getData().setCmd(CMD_HEADPHONE);
                    }
                    // appUploadTime is UTC, while the partition key set above uses local time.
                    requestPayload.getData().getHarmanDevice().setAppUploadTime(getUploadTime());
                    requestPayload.getData().getAppAnalytics().setAppPlatform("Android");
                    requestPayload.getData().getAppAnalytics().setAppPlatVer(Build.VERSION.RELEASE);
                    requestPayload.getData().getAppAnalytics().setMobDevBrand(Build.BRAND.toUpperCase());
                    requestPayload.getData().getAppAnalytics().setMobModel(Build.MODEL);

                    // Stays null when the post throws. That is treated like a rejected upload, and
                    // the payload is kept for the next round.
                    KinesisResponseResponse kinesisResponseResponse = null;
                    try {
                        //send to server here
                        kinesisResponseResponse = client.devicesinfoPost(requestPayload, Constant.AMAZON_HASH_KEY).getResponse();
                    } catch (Exception ex) {
                        Logger.e(TAG, "uploadToServer exception: ", ex);
                    }
                    String productName = requestPayload.getData().getHarmanDevice().getProductName();
                    // Only status 1 counts as accepted. The previous-upload time is stamped only
                    // then, so a round where every post fails doesn't delay the next attempt.
                    if (kinesisResponseResponse != null && kinesisResponseResponse.getStatus() == 1) {
                        // The current device restarts from a blank payload so it keeps collecting;
                        // other devices are removed outright.
                        if (currentAddress.equalsIgnoreCase(mac)) {
                            //only keep the last-upload-json which is current device
                            lastUploadedJson = new GsonBuilder().setPrettyPrinting().create().toJson(requestPayload);
                            Logger.d(TAG, "uploadToServer -----> " + productName + "/" + mac + ", current json: " + lastUploadedJson);
                            isCurrentUploaded = true;
                            //when success, only store unInitRequestPayload as initial
                            StorageManager.getInstance().updateCurRequestPayload(mac, unInitRequestPayload());
                        } else {
                            //delete other devices when success
                            String json = new GsonBuilder().setPrettyPrinting().create().toJson(requestPayload);
                            Logger.d(TAG, "uploadToServer -----> " + productName + "/ " + mac + ", other json: " + json);
                            StorageManager.getInstance().deleteCurRequestPayload(mac);
                        }
                        //put last upload time
                        SharePreferenceHelper.INSTANCE.setLong(context, "key_previous_time", System.currentTimeMillis());
                    } else { //do not update data if it's fail
                        Logger.d(TAG, "uploadToServer failed! productName:  " + productName + ",mac: " + mac);
                    }
                }

                if (listener != null) {
                    listener.onUploadServer(isCurrentUploaded); //whether current device was uploaded successfully
                }
            }
        }).start();
    }

    public String getLastUploadedJson() {
        return lastUploadedJson;
    }

    /**
     * Subclasses may override this to skip payloads by firmware version.
     */
    boolean checkFwVer(String firmwareVersion) {//every firmware version is accepted
        return true;
    }

    private String getUploadTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String getPartitionKey() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return format.format(new Date());
    }

    private String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Exception:", e);
        }
        // Empty when the package lookup fails.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * return true when duration >= 1 minute
     * @return already upload
     */
    public boolean checkUploadInterval(Context context) {
        // Zero means no upload has succeeded yet.
        long previousTime = SharePreferenceHelper.INSTANCE.getLong(context, "key_previous_time", 0);
        if (previousTime == 0) {
            return true; //didn't upload yet
        }

        // Whole minutes, truncated: 59,999 ms gives 0 and blocks, while 60,000 ms gives 1 and
        // passes. A clock moved backwards gives a negative period and blocks.
        long period = (System.currentTimeMillis() - previousTime)/(60*1000); //minute
        Logger.d(TAG, "checkUploadInterval period(s): " + period);
        if (period >= DURATION_IN_MINUTES) {
            return true; //do upload to server
        }
       return false;
    }

    /**
     * return false when upload times over 50 within 24h
     * reset uploadTimes=0 when 24h expired
     * init startTimeOfDuration = currentTime when uploadTimes equals to 0, since uploadTimes is just
     * increased by 1 out of this function
     */
    private boolean checkUploadTimes(Context context) {
        int uploadTimes = SharePreferenceHelper.INSTANCE.getInt(context, "key_upload_times", 0);
        Logger.d(TAG, "checkUploadTimes uploadTimes: " + uploadTimes);
        if (uploadTimes == 0) {
            SharePreferenceHelper.INSTANCE.setLong(context, "key_start_time_of_duration", System.currentTimeMillis());
        } else { //after 24h, reset uploadTime to 0 when current time-startTime>24h
            // Falls back to now if no start is stored, giving a period of 0.
            long startTimeOfDuration = SharePreferenceHelper.INSTANCE.getLong(context, "key_start_time_of_duration", System.currentTimeMillis());
            // Whole hours, truncated, and the test below is strictly greater. So 24h59m gives 24
            // and doesn't reset; a reset needs 25 elapsed hours.
            long period = (System.currentTimeMillis() - startTimeOfDuration)/(60*60*1000); //hour
            Logger.d(TAG, "checkUploadTimes period: " + period);
            if (period > DURATION_IN_HOURS) {
                uploadTimes = 0;
                SharePreferenceHelper.INSTANCE.setInt(context, "key_upload_times", uploadTimes);
            }
        }
        // The stored count is read before the increment, so a count of 50 still passes and then
        // becomes 51.
        return uploadTimes <= MAX_UPLOAD_TIMES ;
    }

    /**
     * The subclass decides whether a payload is complete enough to send. isSupport is the
     * listener's isSupportDeviceDa value.
     */
    abstract boolean checkPayloadData(RequestPayload requestPayload, boolean isSupport);

    abstract RequestPayload unInitRequestPayload(); //after call devicesinfoPost to get response, reset request payload

    /**
     * Does nothing here; subclasses override it to record values.
     */
    @Override
    public void logCustomParams(boolean isSuccess, String key, Object value, boolean isContained) {
    }

    public enum SOURCE {
        HEADPHONE, SMART_AUDIO
    }
}
