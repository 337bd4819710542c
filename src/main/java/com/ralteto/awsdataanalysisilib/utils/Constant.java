/*
 * Holds three preference key names plus seven service settings fetched by index from the native
 * lookup during class initialization; each is then fixed for the process and is null if that
 * lookup threw an Error.
 */
package com.ralteto.awsdataanalysisilib.utils;

public class Constant {
    public static final String KEY_START_TIME_OF_DURATION = "key_start_time_of_duration";
    public static final String KEY_PREVIOUS_TIME = "key_previous_time";
    public static final String KEY_UPLOAD_TIMES = "key_upload_times";

    // AWS Gateway API associated attributes, decrypted by the native library
    public static final String AMAZON_HASH_KEY = AmazonUtil.getDecryptedString(ParamIndex.HASH_KEY.getIndex());
    public static final String AMAZON_API_KEY_PROD = AmazonUtil.getDecryptedString(ParamIndex.PRO_API_KEY.getIndex());
    public static final String AMAZON_API_KEY_TEST = AmazonUtil.getDecryptedString(ParamIndex.DEV_API_KEY.getIndex());
    public static final String AMAZON_URL_TEST = AmazonUtil.getDecryptedString(ParamIndex.DEV_URL.getIndex());
    public static final String AMAZON_URL_PROD = AmazonUtil.getDecryptedString(ParamIndex.PRO_URL.getIndex());
    public static final String AMAZON_STREAMNAME_TEST = AmazonUtil.getDecryptedString(ParamIndex.DEV_STREAM_NAME.getIndex());
    public static final String AMAZON_STREAMNAME_PROD = AmazonUtil.getDecryptedString(ParamIndex.PRO_STREAM_NAME.getIndex());
    /**
     * Aliases the production stream name, so code reading streamName targets production rather
     * than the test stream.
     */
    public static final String streamName = AMAZON_STREAMNAME_PROD;
}
