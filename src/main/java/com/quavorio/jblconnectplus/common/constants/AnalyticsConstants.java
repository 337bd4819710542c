package com.quavorio.jblconnectplus.common.constants;

import com.ralteto.awsdataanalysisilib.utils.Constant;

/** The analytics stream the connect-plus payloads go to: the analytics library's stream. */
public class AnalyticsConstants {
    public static final String AVS_STREAM_NAME = Constant.streamName;
}
