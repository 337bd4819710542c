package com.quavorio.ble.jbllink.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.quavorio.ble.jbllink.interfaces.ClickAction;

/** The app's two-button dialogs. */
public class DialogUtils {
    /** The rating prompt: title, text, and a positive and a negative button with their actions. */
    public static void showRatingDialog(Activity activity, String title, String message, String positive, String negative,
            ClickAction onPositive, ClickAction onNegative) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> onPositive.perform())
                .setNegativeButton(negative, (dialog, which) -> onNegative.perform())
                .show();
    }
}
