/*
 * Returns the other NetworkUtil's isNetworkConnected result unchanged, under this package's name.
 */
package com.ralteto.awsdataanalysisilib.utils;

import android.content.Context;

public class NetworkUtil {
    public static boolean IsNetworkConnected(Context context) {
        return com.quavorio.sdk.utils.NetworkUtil.isNetworkConnected(context);
    }
}
