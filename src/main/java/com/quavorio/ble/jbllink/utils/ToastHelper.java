/*
 * Shows toasts through one shared static instance, cancelling any toast still on screen so a new
 * message replaces it rather than waiting behind it.
 */
package com.quavorio.ble.jbllink.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Holds the last shown toast so the next call can cancel it.
     */
    static Toast toast;

    public static void showToast(Context context, String txt, int duration) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, txt, duration);
        toast.show();
    }

    public static void showShortToast(Context context, String txt) {
        showToast(context, txt, Toast.LENGTH_SHORT);
    }

    /**
     * Int overloads treat txt as a string resource id resolved through the context.
     */
    public static void showShortToast(Context context, int txt) {
        showToast(context, context.getString(txt), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String txt) {
        showToast(context, txt, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int txt) {
        showToast(context, context.getString(txt), Toast.LENGTH_LONG);
    }

}
