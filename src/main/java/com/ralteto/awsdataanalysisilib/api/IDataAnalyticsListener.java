package com.ralteto.awsdataanalysisilib.api;

/**
 * Both methods are called from the upload worker thread, not from the caller's thread.
 */
public interface IDataAnalyticsListener {
    /**
     * upload to server success or fail
     * @param isSuccess true/false
     */
    void onUploadServer(boolean isSuccess);

    /**
     * to check if device support data analyze or not.
     */
    boolean isSupportDeviceDa();

}
