package com.ralteto.awsdataanalysisilib.api;

import android.content.Context;

/**
 * Call init once, then setCurDevice to choose the current device, then log events and call
 * uploadToServer. Each device address keeps its own pending payload.
 */
public interface IBaseDataAnalytics {

    /**
     * initialize the analytics client and storage
     */
    boolean init(Context context);

    /**
     * change current switch status
     */
    void setSupport(Boolean isSupport);

    /**
     * call this function when device connect/disconnect/aware/disaware
     * @return CUR_DEVICE_STATUS
     * create: device connected first time -> create
     * update: device connected again -> update
     * failed: params contain null or less than 0 -> failed
     *
     */
    public CUR_DEVICE_STATUS setCurDevice(String address, int productId, String productName
        , int colorId, String colorName, String firmwareVersion);

    /**
     * upload to server and check conditions automatically:
     * internet available/device only once upload/duration < 1 m/upload times > 50
     * @param listener IDataAnalyticsListener
     */
    void uploadToServer(Context context, IDataAnalyticsListener listener);

    /**
     * log a custom parameter
     * @param isContained:  is contained in EnumWordingKey
     */
    void logCustomParams(boolean isSuccess, String key, Object value, boolean isContained);

    /**
     * Result of setCurDevice. FAILED leaves the current device unchanged.
     */
    enum CUR_DEVICE_STATUS {
        FAILED, CREATED, UPDATED
    }

    /**
     * get last uploaded json
     */
    String getLastUploadedJson();
}
