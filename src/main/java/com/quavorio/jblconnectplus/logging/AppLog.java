package com.quavorio.jblconnectplus.logging;

import android.util.Log;

public class AppLog {
    public static void debug(String message) {
        Log.d("AppLog", message);
    }
}
